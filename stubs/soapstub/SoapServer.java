/*
 * Stand-in for the club's SOAP web service (not part of the app; the real one can't be had).
 * An HTTP server on 127.0.0.1 that answers SOAP 1.1 (.NET style) POSTs to any path ending in
 * .asmx, by the method named in the SOAPAction header (or the Body's first element), with
 * parameters read by name. Replies are <MethodResponse><MethodResult/>out-values...</..>.
 * GET /files/<name> serves files from the data file's "files" folder (?GUID=<guid> finds
 * <guid>.png / .jpg). Handlers come from every class in this package that implements Service.
 *
 * Run: java -cp <classes>:gson.jar soapstub.SoapServer <port|0> <data file>
 */
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * start loads the State and creates every Service class found beside this one, sorted by name with
 * nested classes skipped, so that each registers its handlers; it then serves HTTP on a cached
 * thread pool. Each POST is parsed down to its Body element, routed by SOAPAction or by that
 * element's name, and run with its parameters while the State's lock is held, so no two handlers
 * ever run at once. The result and each Call.outs entry are written as one element apiece, with
 * every value turned to text by text() and escaped. A failure before the headers are sent becomes
 * a soap:Server fault with status 500.
 */
public class SoapServer {
	public static final String NS = "http://mmp.telvolia.com/DataInterface/";

	/** One SOAP method: returns the <MethodResult> value (out-values go through Call.out). */
	public interface Handler {
		Object call(Call c) throws Exception;
	}

	/** An area of the service: a class in this package that registers its methods. */
	public interface Service {
		void register(SoapServer server);
	}

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final State state;
	private HttpServer http;
	private ExecutorService executor;

	SoapServer(State state) {
		this.state = state;
	}

	public static SoapServer start(int port, String dataFile) throws Exception {
		SoapServer server = new SoapServer(State.load(dataFile));
		server.registerServices();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.executor = Executors.newCachedThreadPool();
		server.http.setExecutor(server.executor);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public State state() {
		return state;
	}

	/** The last SMS code sent to this mobile, or null. */
	public String lastCode(String mobile) {
		synchronized (state) {
			return state.lastCode(mobile);
		}
	}

	public void register(String method, Handler handler) {
		if (handlers.put(method, handler) != null) {
			System.out.println("soapstub: " + method + " registered twice, the last one wins");
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: SoapServer <port|0> <data file>");
			System.exit(2);
		}
		SoapServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("SOAP stand-in at http://127.0.0.1:" + server.getPort() + "/MClubIF3/ ("
				+ server.handlers.size() + " methods)");
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.toLowerCase().endsWith(".asmx")) {
				soap(ex);
			} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
				file(ex);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// After the headers went out, a failure only means the client stopped reading.
			if (ex.getResponseCode() == -1) {
				e.printStackTrace();
				send(ex, 500, "text/xml; charset=utf-8", fault("soap:Server", String.valueOf(e)));
			}
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws Exception {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		Element method;
		try {
			method = bodyElement(body);
		} catch (Exception e) {
			send(ex, 500, "text/xml; charset=utf-8", fault("soap:Client", "bad request: " + e.getMessage()));
			return;
		}
		String name = ex.getRequestHeaders().getFirst("SOAPAction");
		name = name == null ? "" : name.replace("\"", "").trim();
		// Only the part after the last slash is kept, so the namespace in SOAPAction is never
		// checked, and an empty header falls back to the Body element's name. ASP.NET .asmx
		// services route on the full SOAPAction value by default.
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.isEmpty() && method != null) {
			name = method.getLocalName();
		}
		Handler handler = handlers.get(name);
		if (handler == null) {
			send(ex, 500, "text/xml; charset=utf-8", fault("soap:Client", "unknown method " + name));
			return;
		}
		Call call = new Call(name, params(method), state, baseUrl(ex));
		Object result;
		synchronized (state) {
			result = handler.call(call);
		}
		String shown = text(result);
		System.out.println(name + " -> " + (shown.length() > 60 ? shown.substring(0, 60) + "..." : shown));
		send(ex, 200, "text/xml; charset=utf-8", response(name, result, call.outs));
	}

	/** GET /files/<name>, or /files/<anything>?GUID=<guid> for <guid>.png, .jpg or <guid>. */
	private void file(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String guid = query(uri.getRawQuery()).get("GUID");
		List<String> names = new ArrayList<String>();
		if (guid != null && !guid.isEmpty()) {
			names.add(guid + ".png");
			names.add(guid + ".jpg");
			names.add(guid);
		} else {
			names.add(uri.getPath().substring("/files/".length()));
		}
		for (String n : names) {
			Path p = state.filesDir.resolve(n).normalize();
			if (!n.isEmpty() && p.startsWith(state.filesDir) && Files.isRegularFile(p)) {
				send(ex, 200, contentType(n), Files.readAllBytes(p));
				return;
			}
		}
		send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String baseUrl(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---- SOAP

	/** The Body's first element (the method element). */
	private static Element bodyElement(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Element body = firstChild(doc.getDocumentElement(), "Body");
		if (body == null) {
			throw new IllegalArgumentException("no soap Body");
		}
		return firstChild(body, null);
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The method element's children by local name; i:nil="true" gives null. */
	private static Map<String, String> params(Element method) {
		Map<String, String> params = new HashMap<String, String>();
		if (method == null) {
			return params;
		}
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
				for (int i = 0; !nil && i < e.getAttributes().getLength(); i++) {
					Node a = e.getAttributes().item(i);
					nil = "nil".equals(a.getLocalName()) && "true".equals(a.getNodeValue());
				}
				params.put(e.getLocalName(), nil ? null : e.getTextContent());
			}
		}
		return params;
	}

	private static byte[] response(String method, Object result, Map<String, Object> outs) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
				.append('<').append(method).append("Response xmlns=\"").append(NS).append("\">");
		element(sb, method + "Result", result);
		for (Map.Entry<String, Object> e : outs.entrySet()) {
			element(sb, e.getKey(), e.getValue());
		}
		sb.append("</").append(method).append("Response></soap:Body></soap:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void element(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(escape(text(value))).append("</").append(name).append('>');
	}

	private static byte[] fault(String code, String message) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/** A reply value as text: numbers without exponent or trailing zeros. */
	static String text(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
			BigDecimal d = new BigDecimal(value.toString()).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		return value.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- handler classes

	/** Instantiates every class of this package that implements Service and lets it register. */
	private void registerServices() throws Exception {
		URL self = SoapServer.class.getResource("SoapServer.class");
		String pkg = SoapServer.class.getPackage().getName();
		List<String> classes = new ArrayList<String>();
		if ("jar".equals(self.getProtocol())) {
			JarFile jar = ((JarURLConnection) self.openConnection()).getJarFile();
			String prefix = pkg.replace('.', '/') + "/";
			for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
				String n = en.nextElement().getName();
				if (n.startsWith(prefix) && n.endsWith(".class") && n.indexOf('/', prefix.length()) < 0) {
					classes.add(pkg + "." + n.substring(prefix.length()));
				}
			}
		} else {
			String[] files = new File(self.toURI()).getParentFile().list();
			for (String f : files == null ? new String[0] : files) {
				if (f.endsWith(".class")) {
					classes.add(pkg + "." + f);
				}
			}
		}
		Collections.sort(classes);
		for (String file : classes) {
			String name = file.substring(0, file.length() - ".class".length());
			if (name.indexOf('$') >= 0) {
				continue;
			}
			Class<?> c = Class.forName(name, true, SoapServer.class.getClassLoader());
			if (Service.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
				((Service) c.getDeclaredConstructor().newInstance()).register(this);
			}
		}
	}
}
