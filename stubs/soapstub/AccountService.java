/*
 * Stand-in for the club's SOAP web service (not part of the app): start-up, login and account
 * methods (APKAutoUpdate, UserLogin, VCIFService and the member-info part of MemberService).
 * Accounts are the data file's "members": LoginName, Password, aspnetUserId, AccountType,
 * PointsBalance, UnreadMsgCount, ThirdAccounts [{AccountClassify, ThirdUserID}], Member {...}.
 * Codes follow what the app's screens test: -100 unknown AuthKey, -1001 bad login, -1002 no AES
 * key for the device, -1007 wrong quick-login code, -1010..-1014 registration, -1020..-1023
 * password reset, -1025 wrong old password, -1100 SMS not sent, -1115 wrong code.
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

public class AccountService implements SoapServer.Service {
	static final String ANONYMOUS = "anonymity";

	@Override
	public void register(SoapServer s) {
		s.register("GetMClubAPKVersion", this::getMClubAPKVersion);
		s.register("GetMClubAPKUpdateURL", this::getMClubAPKUpdateURL);
		s.register("ApplyAESEncryptKey", this::applyAESEncryptKey);
		s.register("LoginEx2", this::loginEx2);
		s.register("QuickLogin", this::quickLogin);
		s.register("ThirdOpenAccountLogin", this::thirdOpenAccountLogin);
		s.register("UserBindThirdAccount", this::userBindThirdAccount);
		s.register("Login_GetCurrentUserJson", this::loginGetCurrentUserJson);
		s.register("GetMyMemberInfoJson", this::getMyMemberInfoJson);
		s.register("Login_GetNewMsg", this::loginGetNewMsg);
		s.register("CheckMobile", this::checkMobile);
		s.register("SendVerifyCode", this::sendVerifyCode);
		s.register("SendQuickLoginVerifyCode", this::sendVerifyCode);
		s.register("SendVerifyCodeWithParam", this::sendVerifyCode);
		s.register("ReSendVerifyCode", this::reSendVerifyCode);
		s.register("VerifyCode", this::verifyCode);
		s.register("UserRegister", this::userRegister);
		s.register("ResetPassword", this::resetPassword);
		s.register("ChangePassword", this::changePassword);
		s.register("GetAttachmentDownloadURL", this::getAttachmentDownloadURL);
		s.register("GetServerSyncTimeStr", this::getServerSyncTimeStr);
		s.register("GetPointsBalance", this::getPointsBalance);
	}

	// ---- version and files

	Object getMClubAPKVersion(Call c) {
		return c.state().object("version").get("versionCode").getAsInt();
	}

	Object getMClubAPKUpdateURL(Call c) {
		return c.baseUrl() + "/files/" + State.text(c.state().object("version"), "apk");
	}

	/** An URL to which the app appends a GUID (and sometimes "&PreViewImage=Y"). */
	Object getAttachmentDownloadURL(Call c) {
		String guid = c.str("Guid");
		return c.baseUrl() + "/files/attachment?GUID=" + (guid == null ? "" : guid);
	}

	Object getServerSyncTimeStr(Call c) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- keys and logins

	/** Result "0", then the RSA-encrypted AES key and IV (Base64) as out-values 2 and 3. */
	Object applyAESEncryptKey(Call c) {
		String[] keyIv = c.state().makeKey();
		try {
			c.out("AESKey", Crypto.rsaEncrypt(c.str("Modulus"), c.str("Exponent"), keyIv[0]));
			c.out("AESIV", Crypto.rsaEncrypt(c.str("Modulus"), c.str("Exponent"), keyIv[1]));
		} catch (Exception e) {
			return -1;
		}
		c.state().setKey(c.str("DeviceCode"), keyIv);
		return "0";
	}

	/** UserName is the login name or the mobile; "anonymity" gives an anonymous session. */
	Object loginEx2(Call c) {
		if (c.key() == null) {
			return -1002;
		}
		String password = c.aes("EncryptPassword");
		if (password == null) {
			return -1002;
		}
		String user = c.str("UserName");
		if (ANONYMOUS.equals(user)) {
			return ANONYMOUS.equals(password) ? login(c, null) : -1001;
		}
		JsonObject account = c.state().accountByLogin(user);
		if (account == null || password.isEmpty() || !password.equals(State.text(account, "Password"))) {
			return -1001;
		}
		return login(c, account);
	}

	/** Logs in with an SMS code; a mobile with no account gets a new one. */
	Object quickLogin(Call c) {
		if (c.key() == null) {
			return -1002;
		}
		String mobile = c.str("Mobile");
		if (c.state().check(c.num("VerifyID"), mobile, c.str("VerifyCode")) == null) {
			return -1007;
		}
		JsonObject account = c.state().accountByMobile(mobile);
		if (account == null) {
			account = newAccount(c.state(), mobile, mobile, "", "");
		}
		c.state().forgetCodes(mobile);
		return login(c, account);
	}

	/** A bound third-party account logs in as its member, any other one as anonymous. */
	Object thirdOpenAccountLogin(Call c) {
		if (c.key() == null) {
			return -1002;
		}
		String thirdId = c.str("ThirdUserID");
		if (thirdId == null || thirdId.isEmpty()) {
			return -1005;
		}
		return login(c, accountByThird(c.state(), c.num("AccountClassify"), thirdId));
	}

	/** Binds a third-party account to the session's member (one per AccountClassify). */
	Object userBindThirdAccount(Call c) {
		State.Session s = c.session();
		if (s == null || s.isAnonymous()) {
			return -100;
		}
		int classify = c.num("AccountClassify");
		String thirdId = c.str("ThirdUserID");
		if (classify <= 0 || thirdId == null || thirdId.isEmpty()) {
			return -1;
		}
		JsonObject owner = accountByThird(c.state(), classify, thirdId);
		if (owner == s.account) {
			return 0;
		} else if (owner != null) {
			return -1;
		}
		if (!s.account.has("ThirdAccounts")) {
			s.account.add("ThirdAccounts", new JsonArray());
		}
		JsonArray thirds = s.account.getAsJsonArray("ThirdAccounts");
		for (Iterator<JsonElement> it = thirds.iterator(); it.hasNext();) {
			if (it.next().getAsJsonObject().get("AccountClassify").getAsInt() == classify) {
				it.remove();
			}
		}
		JsonObject third = new JsonObject();
		third.addProperty("AccountClassify", classify);
		third.addProperty("ThirdUserID", thirdId);
		thirds.add(third);
		return 0;
	}

	private Object login(Call c, JsonObject account) {
		State.Session s = c.state().newSession(c.str("DeviceCode"), account);
		c.out("AuthKey", s.authKey);
		return 0;
	}

	private static JsonObject accountByThird(State state, int classify, String thirdId) {
		for (JsonElement e : state.accounts()) {
			JsonObject a = e.getAsJsonObject();
			JsonArray thirds = a.has("ThirdAccounts") ? a.getAsJsonArray("ThirdAccounts") : new JsonArray();
			for (JsonElement t : thirds) {
				JsonObject o = t.getAsJsonObject();
				if (o.get("AccountClassify").getAsInt() == classify && thirdId.equals(State.text(o, "ThirdUserID"))) {
					return a;
				}
			}
		}
		return null;
	}

	// ---- the session's user and member

	/** AES JSON of entity.UserInfo. */
	Object loginGetCurrentUserJson(Call c) throws Exception {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject u = new JsonObject();
		JsonObject m = State.member(s.account);
		u.addProperty("aspnetUserId", State.text(s.account, "aspnetUserId"));
		u.addProperty("UserName", s.isAnonymous() ? ANONYMOUS : State.text(s.account, "LoginName"));
		u.addProperty("AccountType", s.isAnonymous() ? 0 : s.account.get("AccountType").getAsInt());
		u.addProperty("CRMID", s.isAnonymous() ? 0 : m.get("CRMID").getAsInt());
		u.addProperty("MemberName", State.text(m, "RealName"));
		u.addProperty("IsAnonymous", s.isAnonymous());
		return c.encJson(u);
	}

	/** AES JSON of entity.Member; an anonymous session gets an empty member. */
	Object getMyMemberInfoJson(Call c) throws Exception {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject m = s.isAnonymous() ? new JsonObject() : State.member(s.account).deepCopy();
		if (State.text(m, "ActiveDate").isEmpty()) {
			m.addProperty("ActiveDate", today());
		}
		return c.encJson(m);
	}

	Object loginGetNewMsg(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		return s.isAnonymous() || !s.account.has("UnreadMsgCount") ? 0 : s.account.get("UnreadMsgCount").getAsInt();
	}

	Object getPointsBalance(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		return s.isAnonymous() || !s.account.has("PointsBalance") ? 0 : s.account.get("PointsBalance").getAsBigDecimal();
	}

	// ---- SMS codes, registration and passwords

	/** "true" when no account uses the mobile (as mobile or login name). */
	Object checkMobile(Call c) {
		if (c.session() == null) {
			return -100;
		}
		String mobile = c.str("mobile");
		return mobile != null && !mobile.isEmpty() && c.state().accountByLogin(mobile) == null ? "true" : "false";
	}

	/** SendVerifyCode, SendQuickLoginVerifyCode, SendVerifyCodeWithParam: the VerifyID (> 0). */
	Object sendVerifyCode(Call c) {
		if (c.session() == null) {
			return -100;
		}
		String mobile = c.str("Mobile");
		if (mobile == null || mobile.trim().isEmpty()) {
			return -1100;
		}
		String classify = c.str("Classify") == null ? "quick" : c.str("Classify");
		String note = c.str("MessageParam") == null ? "" : "(MessageParam " + c.str("MessageParam") + ")";
		return c.state().sendCode(mobile.trim(), classify, note).id;
	}

	Object reSendVerifyCode(Call c) {
		if (c.session() == null) {
			return -100;
		}
		State.Verification v = c.state().verification(c.num("VerifyID"));
		if (v == null) {
			return -1100;
		}
		c.state().resend(v);
		return 0;
	}

	Object verifyCode(Call c) {
		if (c.session() == null) {
			return -100;
		}
		State.Verification v = c.state().check(c.num("VerifyID"), c.str("Mobile"), c.str("Code"));
		if (v == null) {
			return -1115;
		}
		v.verified = true;
		return 0;
	}

	/** Needs a code verified for the mobile (the app verifies it just before). */
	Object userRegister(Call c) {
		if (c.session() == null) {
			return -100;
		}
		State state = c.state();
		String mobile = c.str("mobile");
		String username = c.str("username");
		String email = c.str("email") == null ? "" : c.str("email").trim();
		String pwd = c.aes("pwd");
		if (mobile == null || mobile.isEmpty() || pwd == null) {
			return -1010;
		}
		if (username == null || username.isEmpty()) {
			username = mobile;
		}
		if (state.accountByLogin(mobile) != null) {
			return -1013;
		} else if (state.accountByLogin(username) != null) {
			return -1011;
		} else if (!email.isEmpty() && accountByEmail(state, email) != null) {
			return -1012;
		} else if (pwd.length() < 6) {
			return -1014;
		} else if (!state.isVerified(mobile)) {
			return -1010;
		}
		newAccount(state, username, mobile, pwd, email);
		state.forgetCodes(mobile);
		return 0;
	}

	/** Out-value 1 is the login name. */
	Object resetPassword(Call c) {
		if (c.session() == null) {
			return -100;
		}
		String mobile = c.str("mobile");
		JsonObject account = c.state().accountByMobile(mobile);
		if (account == null) {
			return -1020;
		}
		if (c.state().check(c.num("VerifyID"), mobile, c.str("VerifyCode")) == null) {
			return -1023;
		}
		String pwd = c.aes("newpwd");
		if (pwd == null || pwd.length() < 6) {
			return -1021;
		}
		account.addProperty("Password", pwd);
		c.state().forgetCodes(mobile);
		c.out("LoginName", State.text(account, "LoginName"));
		return 0;
	}

	Object changePassword(Call c) {
		State.Session s = c.session();
		if (s == null || s.isAnonymous()) {
			return -100;
		}
		String oldPwd = c.aes("OldPassword");
		String newPwd = c.aes("NewPassword");
		if (oldPwd == null || !oldPwd.equals(State.text(s.account, "Password")) || newPwd == null
				|| newPwd.length() < 6) {
			return -1025;
		}
		s.account.addProperty("Password", newPwd);
		return 0;
	}

	private static JsonObject accountByEmail(State state, String email) {
		for (JsonElement e : state.accounts()) {
			if (email.equalsIgnoreCase(State.text(State.member(e.getAsJsonObject()), "Email"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A new account; its CRMID stays 0 until the member completes the profile. */
	static JsonObject newAccount(State state, String loginName, String mobile, String password, String email) {
		JsonObject m = new JsonObject();
		m.addProperty("ID", String.valueOf(state.nextId("member")));
		m.addProperty("CRMID", 0);
		m.addProperty("RealName", "");
		m.addProperty("MemberType", 1);
		m.addProperty("Mobile", mobile);
		m.addProperty("Email", email);
		m.addProperty("EmailVerifyFlag", false);
		m.addProperty("ActiveDate", today());
		m.addProperty("Birthday", "1900-01-01");
		m.addProperty("UserBirthDay", "");
		m.addProperty("Sex", "");
		m.addProperty("OfficialCity", 0);
		m.addProperty("Address", "");
		m.addProperty("BabyName", "");
		m.addProperty("HomeRole", "0");
		m.addProperty("Vocation", "0");
		m.addProperty("ReferrerMobile", "");
		m.addProperty("PromotorMobile", "");
		m.addProperty("ImageGUID", "00000000-0000-0000-0000-000000000000");
		JsonObject a = new JsonObject();
		a.addProperty("LoginName", loginName);
		a.addProperty("Password", password);
		a.addProperty("aspnetUserId", UUID.randomUUID().toString());
		a.addProperty("AccountType", 1);
		a.addProperty("PointsBalance", 0);
		a.addProperty("UnreadMsgCount", 0);
		a.add("ThirdAccounts", new JsonArray());
		a.add("Member", m);
		state.accounts().add(a);
		return a;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
