/*
 * Downloads a file by HTTP GET on a background thread into a directory and reports progress and
 * the result to a MODCallback through a Handler. DownLoadFile (by GUID or by Attachment) fills a
 * RemoteProcessCallObject and starts a new DownLoadTransport, which streams the body to
 * dir/GUID.ExtName. The thread posts WebServiceReturn messages: what 2 carries a progress
 * percentage, and what 1 carries the final code and file path. The Handler is built in the
 * constructor, so callbacks run on the Looper of the thread that first calls getInstatince.
 */
package com.telvolia.yslpublicapp.model.provider;

import android.os.Handler;
import android.os.Message;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MCSWebDownLoadProvider {
	public static MCSWebDownLoadProvider getInstatince() {
		if (null == _this) {
			_this = new MCSWebDownLoadProvider();
		}
		return _this;
	}
	
	private DownLoadTransport transport;
	private static MCSWebDownLoadProvider _this = null;
	private Handler UIHandler = null;
	
	public MCSWebDownLoadProvider(){
		if (null == UIHandler) {
			// what 1 delivers the final result through execute(Errcode, OValue); what 2 delivers
			// progress through onDownloadSize(downSize). Any other value is ignored.
			UIHandler = new Handler() {
				public void handleMessage(Message msg) {
					WebServiceReturn wsr = (WebServiceReturn) msg.obj;
					switch (msg.what) {
					case 1:
						wsr.callback.execute(wsr.Errcode, wsr.OValue);
						break;
					case 2:
						
						wsr.callback.onDownloadSize(wsr.downSize);
						break;
					default:
						break;
					}
				}
			};
		}
	}
	public void Deinit() {
		
	}
	public void DownLoadFile(String dir, Attachment att,MODCallback callback) {
		RemoteProcessCallObject rpcObj = new RemoteProcessCallObject();
		// For a directory containing "LOWImage", a picture name without "PreViewImage" gets
		// "&PreViewImage=Y" appended and its extension forced to png. AttName is the request URL.
		// The "PreViewImage" check stops the suffix being added twice when the GUID overload has
		// already added it.
		if (dir.indexOf("LOWImage") >= 0 && att.getAttName().indexOf("PreViewImage") < 0 && Tools.isPicture(att.getAttName())) {
			att.setExtName("png");
			att.setAttName(att.getAttName() + "&PreViewImage=Y");
		}
		rpcObj.att = att;
		rpcObj.callback = callback;
		rpcObj.Dir = dir;
		// Every call starts its own thread, so several downloads can run at once; the field keeps
		// only the most recent one.
		transport = new DownLoadTransport(rpcObj);
		transport.start();
	}

	public void DownLoadFile(String dir, String guidStr,MODCallback callback) {

		Attachment att = new Attachment();
		// The URL is DownLoadUrl followed by the GUID. ExtName is always png, so the file is saved
		// as GUID.png.
		att.setAttName(MCApplication.getInstance().DownLoadUrl + guidStr);
		if (dir.indexOf("LOWImage") >= 0) {
			att.setAttName(MCApplication.getInstance().DownLoadUrl + guidStr + "&PreViewImage=Y");
		}
		att.setExtName("png");
		att.setGUID(guidStr);
		DownLoadFile(dir,att, callback);
	}
	
	private class DownLoadTransport extends Thread {
		public DownLoadTransport(){
			
		}
		RemoteProcessCallObject rpcObj;
		public DownLoadTransport(RemoteProcessCallObject rpcObj) {
			this.rpcObj = rpcObj;
		}
		
		@Override
		public void run() {
			if (rpcObj != null) {
				Attachment matt = rpcObj.att;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(matt.getAttName());
				try {
					HttpResponse response = client.execute(get);
					// Any status other than 200 goes on as an IOException, which is reported with
					// FAILED_UPDATEAPP and a null value; an OutOfMemoryError ends the thread without
					// calling the callback.
					if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
						WebServiceReturn wsr = new WebServiceReturn();
						HttpEntity entity = response.getEntity();
						String filename =  matt.getGUID() + "." + matt.getExtName();
						String dir= rpcObj.Dir;
						File filepath = new File(dir);
						if (!filepath.exists()) {
							filepath.mkdirs();
						}
						long length = entity.getContentLength();
						// When the server sends no Content-Length, getContentLength returns a
						// negative value and FileSize is treated as kilobytes. For example, 500
						// gives 512000 bytes. If this is still 0, no progress is posted.
						if(length<=0)
							length = matt.getFileSize()*1024;
						InputStream is = entity.getContent();
						if (is != null) {
							File file = new File(dir, filename);
							FileOutputStream fileOutputStream = new FileOutputStream(file, false);
							byte[] buf = new byte[1024];

							int ch = -1;
							long count = 0;
							int updateCount = 0;// 用来标记刷新进度的值
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								if (length > 0) {
									// 每少于2%则更新进度
									if (updateCount == 0
											|| ((count * 100 / length - 2) >= updateCount)) {
										updateCount += 2;
										wsr.callback = rpcObj.callback;
										wsr.downSize = updateCount;
										Message toUI = UIHandler.obtainMessage();
										toUI.obj = wsr;
										toUI.what = 2;
										UIHandler.sendMessage(toUI);
									}

								}
							}

							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
								wsr.callback = rpcObj.callback;
								wsr.Errcode = DONERESULT.ERRORCODE.SUCCESS;
								wsr.OValue = file.getPath();
								Message toUI = UIHandler.obtainMessage();
								toUI.obj = wsr;
								toUI.what = 1;
								UIHandler.sendMessage(toUI);

							}
						} else {
							wsr.callback = rpcObj.callback;
							wsr.Errcode = DONERESULT.ERRORCODE.FAILED_UPDATEAPP;
							wsr.OValue = null;
							
							Message toUI = UIHandler.obtainMessage();
							toUI.obj = wsr;
							toUI.what = 1;
							UIHandler.sendMessage(toUI);
						}
					} else {
						throw new IOException(response.getStatusLine().toString());
					}
				} catch (IOException e) {
					// File.delete removes the directory only if it is empty, so a directory that
					// already holds files stays. OValue is left null in this failure message.
					String dir = rpcObj.Dir;
					File filepath = new File(dir);
					if (filepath.exists()) {
						filepath.delete();
					}
					e.printStackTrace();
					WebServiceReturn wsr = new WebServiceReturn();
					wsr.callback = rpcObj.callback;
					wsr.Errcode = DONERESULT.ERRORCODE.FAILED_UPDATEAPP;
					Message toUI = UIHandler.obtainMessage();
					toUI.obj = wsr;
					toUI.what = 1;
					UIHandler.sendMessage(toUI);
				}catch (OutOfMemoryError oue) {
					System.gc();
					MobclickAgent.reportError(MCApplication.getInstance(), oue);
				}
			}
		}
	}
	
	private class RemoteProcessCallObject {
		Attachment att;
		String Dir;
		MODCallback callback;
	}

	private class WebServiceReturn {
		int downSize;
		DONERESULT.ERRORCODE Errcode;
		MODCallback callback;
		Object OValue;
	}
}
