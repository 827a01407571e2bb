/*
 * Stand-in for the club's SOAP web service (not part of the app): the service's data. The data
 * file (JSON) is loaded once into a Gson tree and changed in memory by the calls; it is never
 * written back. Also holds what the service keeps between calls: the AES key per device, the
 * sessions (AuthKey) and the SMS verification codes. Calls run one at a time (SoapServer locks
 * this object around each handler).
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class State {
	static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** The whole data file; areas keep their own sections in it. */
	public final JsonObject data;
	/** The folder served under /files/ ("files" in the data file, relative to it). */
	public final Path filesDir;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> keys = new HashMap<String, String[]>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<Integer, Verification> verifications = new HashMap<Integer, Verification>();
	private final Map<String, Verification> lastByMobile = new HashMap<String, Verification>();
	private int nextVerifyId = 1000 + new SecureRandom().nextInt(9000);

	/** A logged-in session; account is null for an anonymous one. */
	public static class Session {
		public final String authKey;
		public final String device;
		public final JsonObject account;

		Session(String authKey, String device, JsonObject account) {
			this.authKey = authKey;
			this.device = device;
			this.account = account;
		}

		public boolean isAnonymous() {
			return account == null;
		}
	}

	/** One SMS code sent to a mobile; verified once VerifyCode accepted it. */
	public static class Verification {
		public final int id;
		public final String mobile;
		public final String classify;
		public final String code;
		public boolean verified;

		Verification(int id, String mobile, String classify, String code) {
			this.id = id;
			this.mobile = mobile;
			this.classify = classify;
			this.code = code;
		}
	}

	State(JsonObject data, Path filesDir) {
		this.data = data;
		this.filesDir = filesDir;
	}

	static State load(String dataFile) throws IOException {
		Path file = Paths.get(dataFile).toAbsolutePath();
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
				.getAsJsonObject();
		String files = data.has("files") ? data.get("files").getAsString() : "files";
		return new State(data, file.getParent().resolve(files).normalize());
	}

	// ---- data helpers

	/** The object section of the data with this name, created empty if missing. */
	public JsonObject object(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonObject());
		}
		return data.getAsJsonObject(name);
	}

	/** The array section of the data with this name, created empty if missing. */
	public JsonArray array(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** Next value of the counter data.next.<name> (starting at 1). */
	public int nextId(String name) {
		JsonObject next = object("next");
		int id = next.has(name) ? next.get(name).getAsInt() : 1;
		next.addProperty(name, id + 1);
		return id;
	}

	/** The string value of a property, or "" if it is missing or null. */
	public static String text(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The item of the list whose int property field is id, or null. */
	public static JsonObject byId(JsonArray list, int id, String field) {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get(field).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- accounts (data "members": LoginName, Password, ..., Member)

	public JsonArray accounts() {
		return array("members");
	}

	/** The account whose login name or mobile is this name. */
	public JsonObject accountByLogin(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (JsonElement e : accounts()) {
			JsonObject a = e.getAsJsonObject();
			if (name.equalsIgnoreCase(text(a, "LoginName")) || name.equals(text(member(a), "Mobile"))) {
				return a;
			}
		}
		return null;
	}

	public JsonObject accountByMobile(String mobile) {
		if (mobile == null || mobile.isEmpty()) {
			return null;
		}
		for (JsonElement e : accounts()) {
			if (mobile.equals(text(member(e.getAsJsonObject()), "Mobile"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The account's Member object (the app's entity.Member fields). */
	public static JsonObject member(JsonObject account) {
		return account == null ? null : account.getAsJsonObject("Member");
	}

	// ---- keys and sessions

	/** The {key, iv} of a device, or null if it has none yet. A null device is "". */
	public String[] key(String device) {
		return keys.get(device == null ? "" : device);
	}

	/** A new random AES key and IV, {key, iv}: 16 ASCII characters each. */
	public String[] makeKey() {
		return new String[] { random(16, LETTERS), random(16, LETTERS) };
	}

	/** Keeps the key of a device, replacing its old one. */
	public void setKey(String device, String[] keyIv) {
		keys.put(device == null ? "" : device, keyIv);
	}

	public Session newSession(String device, JsonObject account) {
		Session s = new Session(UUID.randomUUID().toString(), device == null ? "" : device, account);
		sessions.put(s.authKey, s);
		return s;
	}

	/** The session of this AuthKey, or null for an unknown one. */
	public Session session(String authKey) {
		return authKey == null ? null : sessions.get(authKey);
	}

	/** Ends the session of this AuthKey (Logout). */
	public void endSession(String authKey) {
		sessions.remove(authKey);
	}

	// ---- SMS gateway

	/** Makes a 6-digit code for the mobile and "sends" it: the SMS is printed to stdout. */
	public Verification sendCode(String mobile, String classify, String note) {
		Verification v = new Verification(nextVerifyId++, mobile, classify, random(6, "0123456789"));
		verifications.put(v.id, v);
		lastByMobile.put(mobile, v);
		printSms(v, note);
		return v;
	}

	/** Sends the code of a verification again. */
	public void resend(Verification v) {
		lastByMobile.put(v.mobile, v);
		printSms(v, "(resent)");
	}

	private void printSms(Verification v, String note) {
		System.out.println("SMS to " + v.mobile + ": " + v.code + " (VerifyID " + v.id + ")"
				+ (note == null || note.isEmpty() ? "" : " " + note));
	}

	public Verification verification(int id) {
		return verifications.get(id);
	}

	/** The verification with this id if it was sent to this mobile with this code. */
	public Verification check(int id, String mobile, String code) {
		Verification v = verifications.get(id);
		if (v == null || !v.mobile.equals(mobile) || code == null || !v.code.equals(code.trim())) {
			return null;
		}
		return v;
	}

	/** Whether a code sent to this mobile was verified. */
	public boolean isVerified(String mobile) {
		for (Verification v : verifications.values()) {
			if (v.verified && v.mobile.equals(mobile)) {
				return true;
			}
		}
		return false;
	}

	/** Forgets the codes of a mobile once they have served. */
	public void forgetCodes(String mobile) {
		verifications.values().removeIf(v -> v.mobile.equals(mobile));
	}

	public String lastCode(String mobile) {
		Verification v = lastByMobile.get(mobile);
		return v == null ? null : v.code;
	}

	String random(int length, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}
}
