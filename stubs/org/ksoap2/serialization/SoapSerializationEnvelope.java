// Stand-in for the ksoap2 library: writes the SOAP 1.1 request for bodyOut and reads a reply
// into bodyIn (a soap:Fault in the reply is thrown as SoapFault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the request's children are unqualified in the method's default namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The request envelope for bodyOut, UTF-8 encoded. */
	public byte[] createRequestData() throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><soap:Body>");
		if (request != null) {
			String tag = dotNet ? request.name : "n0:" + request.name;
			sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"");
			escape(sb, request.namespace);
			sb.append("\">");
			writeProperties(sb, request);
			sb.append("</").append(tag).append('>');
		}
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	private static void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.values.size(); i++) {
			String name = object.names.get(i);
			Object value = object.values.get(i);
			sb.append('<').append(name);
			if (value == null) {
				sb.append(" i:nil=\"true\" />");
				continue;
			}
			String type = xsdType(value);
			if (type != null) {
				sb.append(" i:type=\"d:").append(type).append('"');
			}
			sb.append('>');
			if (value instanceof SoapObject) {
				writeProperties(sb, (SoapObject) value);
			} else {
				escape(sb, value.toString());
			}
			sb.append("</").append(name).append('>');
		}
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer) return "int";
		if (value instanceof Long) return "long";
		if (value instanceof Boolean) return "boolean";
		if (value instanceof Double) return "double";
		if (value instanceof Float) return "float";
		// Strings get no i:type here, while ksoap2 by default writes i:type="d:string" for them.
		return null;
	}

	private static void escape(StringBuilder sb, String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
	}

	/**
	 * Reads a reply envelope. bodyIn becomes the Body's first element as a SoapObject, or null
	 * when the Body is empty.
	 */
	public void parseBody(InputStream in) throws IOException, XmlPullParserException {
		// ksoap2's parseBody takes an XmlPullParser already inside the envelope; this one takes
		// the raw stream and reads the Envelope and Header itself.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
			readContent(parser, new SoapObject(ENV, "Header"));
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
		readContent(parser, body);
		if (ENV.equals(body.namespace) && "Fault".equals(body.name)) {
			// ksoap2 keeps a fault in bodyIn and raises it from getResponse; this stub throws it
			// while parsing, so bodyIn stays null.
			throw new SoapFault(child(body, "faultcode"), child(body, "faultstring"));
		}
		bodyIn = body;
	}

	private static String child(SoapObject object, String name) {
		int index = object.names.indexOf(name);
		return index < 0 || object.values.get(index) == null ? null : object.values.get(index).toString();
	}

	/** Adds the child elements of the current element to into; returns its text. */
	private static String readContent(XmlPullParser parser, SoapObject into)
			throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				into.addProperty(parser.getName(), readValue(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return text.toString();
	}

	/** Text only: a String; child elements: a SoapObject; empty: anyType{}; i:nil: null. */
	private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		String text = readContent(parser, object);
		if (object.getPropertyCount() > 0) {
			return object;
		}
		if (nil) {
			return null;
		}
		// ksoap2 returns text values as SoapPrimitive, not String; callers that use toString see
		// the same text.
		return text.length() > 0 ? text : new SoapObject(XSD, "anyType");
	}
}
