/*
 * Plain holder for one SOAP call's endpoint, method name and named parameters.
 */
package com.telvolia.yslpublicapp.http;

import java.util.Map;

public class RemoteProcessCall {
	public String REMOTE;
	public String Method;
	public Map<String, Object> Params; 
}
