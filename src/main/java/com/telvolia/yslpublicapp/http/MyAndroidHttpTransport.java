package com.telvolia.yslpublicapp.http;

import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP transport used by HttpThread: posts the request to url with the given timeout in
 * milliseconds.
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
