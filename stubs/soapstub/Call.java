/*
 * Stand-in for the club's SOAP web service (not part of the app): one incoming SOAP call as a
 * handler sees it. Parameters by name, the session of its AuthKey, the AES key of its device, and
 * the reply's named out-values (written after <MethodResult> in the order they are added).
 */
package soapstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
	static final Gson GSON = new Gson();

	public final String method;
	private final Map<String, String> params;
	private final State state;
	private final String baseUrl;
	final Map<String, Object> outs = new LinkedHashMap<String, Object>();

	Call(String method, Map<String, String> params, State state, String baseUrl) {
		this.method = method;
		this.params = params;
		this.state = state;
		this.baseUrl = baseUrl;
	}

	public State state() {
		return state;
	}

	/** "http://host:port" as the request addressed this server. */
	public String baseUrl() {
		return baseUrl;
	}

	/** The text of a parameter; null when it is missing or i:nil. */
	public String str(String name) {
		return params.get(name);
	}

	/** A parameter as an int; 0 when it is missing, nil or not a number. */
	public int num(String name) {
		String s = params.get(name);
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The session of the AuthKey parameter; null for a missing or unknown key. */
	public State.Session session() {
		return state.session(str("AuthKey"));
	}

	/** The AES key of this call: its session's device, else its DeviceCode parameter. */
	public String[] key() {
		State.Session s = session();
		return state.key(s != null ? s.device : str("DeviceCode"));
	}

	/** An AES-encrypted parameter, decrypted; null if it is missing or does not decrypt. */
	public String aes(String name) {
		return Crypto.aesDecrypt(key(), str(name));
	}

	/** Encrypts a text with this call's AES key. */
	public String enc(String plain) throws Exception {
		String[] k = key();
		if (k == null) {
			throw new IllegalStateException("no AES key for this device");
		}
		return Crypto.aesEncrypt(k, plain);
	}

	/** Encrypts the JSON of an object (a Gson tree or a plain object); an empty list gives "[]". */
	public String encJson(Object value) throws Exception {
		return enc(value instanceof JsonElement ? value.toString() : GSON.toJson(value));
	}

	/** Adds a named out-value to the reply. */
	public Call out(String name, Object value) {
		outs.put(name, value);
		return this;
	}
}
