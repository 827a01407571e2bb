/*
 * Runs one SOAP request on its own thread on behalf of an IJson owner. sendHttpRequest stores the
 * owner, a request type and an optional delay, then starts the thread. run prepares a Looper and
 * calls postJson, which waits, asks the owner for a RemoteProcessCall, builds a ksoap2 SOAP 1.1
 * envelope with dotNet set, sends it and hands the body back through onParseResponse. Any
 * Exception or OutOfMemoryError is reported through MobclickAgent and turned into a short message
 * for onHttpError.
 */
package com.telvolia.yslpublicapp.http;

import android.os.Looper;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.common.MCLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpThread extends Thread {
	public int getType() {
		return mType;
	}

	IJson mJson = null;
	private int mType = 0;
	private static final String TAG = "HttpThread";
	private long sleepTime = 0;

	/**
	 * Works once per instance, because Thread.start throws IllegalThreadStateException on a second
	 * start. The fields are written before start(), so run sees them.
	 */
	public void sendHttpRequest(IJson json, int type, long sleeptime) {
		this.sleepTime = sleeptime;
		mJson = json;
		mType = type;
		this.start();
	}

	public void run() {
		// Gives this worker thread a Looper, which a Handler constructed on it (for example inside
		// the IJson callbacks) needs in order not to throw.
		Looper.prepare();
		if (mJson != null) {
			postJson();
		}
	}

	private void postJson() {
		if (mJson != null) {
			try {
				if (this.sleepTime > 0) {
					Thread.sleep(this.sleepTime);
					this.sleepTime = 0;
				}
				// http.keepAlive is a JVM-wide system property, so this turns off connection reuse
				// for every HTTP client in the process, not just this request.
				System.setProperty("http.keepAlive", "false");
				RemoteProcessCall rpc = mJson.getRequestContent(this.mType);
				if (rpc == null) {
					throw new NullPointerException("request remoteProcessCall null");
				}
				SoapObject request = new SoapObject("http://mmp.telvolia.com/DataInterface/", rpc.Method);
				MCLog.v(TAG, "request addr:" + rpc.REMOTE + ":" + rpc.Method);
				if (rpc.Params != null && !rpc.Params.isEmpty()) {
					Iterator<Map.Entry<String, Object>> _params = rpc.Params.entrySet().iterator();
					while (_params.hasNext()) {
						Map.Entry<String, Object> e = _params.next();
						MCLog.v(TAG, "request param:" + e.getKey().toString() + ":" + e.getValue());
						request.addProperty(e.getKey().toString(), e.getValue());
					}
				}
				// The setting mclub.server (e.g. http://127.0.0.1:8080) takes the place of the URL's scheme and host.
				String server = System.getProperty("mclub.server");
				String remote = server == null ? rpc.REMOTE : rpc.REMOTE.replaceFirst("^[a-zA-Z]+://[^/]+", server);
				MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(remote, 1000 * 15);
				androidHttpTransport.debug = true;
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "UTF-8";
				// The SOAP action is the namespace followed by the method name, so it matches the
				// element name given to the SoapObject above.
				androidHttpTransport.call("http://mmp.telvolia.com/DataInterface/" + rpc.Method, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				if (response != null) {
					MCLog.v(TAG, response.toString());
				} else {
					MCLog.v(TAG, "envelope.getResponse() is null ");
				}
				// Called even when response is null. An exception thrown inside the owner's
				// handler is caught below, so one request can reach both onParseResponse and
				// onHttpError.
				mJson.onParseResponse(this.mType, response);
			} catch (Exception ex) {
				ex.printStackTrace();
				MobclickAgent.reportError(MCApplication.getInstance(), ex);
				handleException(ex);
			} catch (OutOfMemoryError ome) {
				MobclickAgent.reportError(MCApplication.getInstance(), ome);
				System.gc();
				handleException(ome);
			}
		}
	}

	private void handleException(OutOfMemoryError ex) {
		if (mJson != null) {
			mJson.onHttpError("OutOfMemoryError");
		}
	}

	private void handleException(Exception ex) {
		if (mJson != null) {
			// SoapFault must be tested before IOException because ksoap2's SoapFault extends
			// IOException and would otherwise get the generic message.
			if (ex instanceof SoapFault) {
				mJson.onHttpError("soap fault!");
			} else if (ex instanceof InterruptedException) {
				mJson.onHttpError("InterruptedException");
			} else if (ex instanceof IOException) {
				mJson.onHttpError("与服务器通讯失败");
			} else if (ex instanceof XmlPullParserException) {
				mJson.onHttpError("XmlPullParserException");
			} else {
				mJson.onHttpError("与服务器通讯失败");
			}
		}
	}
}
