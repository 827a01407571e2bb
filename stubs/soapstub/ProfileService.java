/*
 * Stand-in for the club's SOAP web service (not part of the app): the member's profile, points
 * summary, picture and e-mail (MemberService), the stores (MemberService retailers), Logout and the
 * about text (UserLogin), the app feedback (NoticeService, kept in "feedback"). Data: "vocations" and "homeRoles" [{ID, Name}], "retailers" (entity
 * ClientInfo with ServiceItems [{ID, Name}] and Promotors [{ID, Name, Mobile}]), "appAboutInfo"
 * (text), and on a member account an optional "PointsInfo" {TotalAddUpPoints, TotalExchangePoints,
 * WillExpirePoints, WillExpireDate} beside its "PointsBalance". Codes follow the app's screens:
 * -1201 not the session's member, -1202 e-mail taken, -1203 referrer not a member, -1204 unknown
 * promoter mobile, -4 bad referrer number; mail -1210 bad address, -1211 no address, -1216 already
 * verified. Mails are "sent" to stdout.
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Registers the profile, points, picture, mail, logout, about, feedback and store methods with the
 * SoapServer, and each one works on the shared State while the server holds its lock. member()
 * lets through only a session that is not anonymous. Most handlers answer -100 without a session,
 * -1 on unreadable input and 0 on success. Profile updates are checked in order (ID, e-mail clash,
 * referrer format, referrer account, promoter mobile) before any field is written, so a rejected
 * update changes nothing. An e-mail change clears EmailVerifyFlag, which sendUserRegisterMail
 * later reads, and store lists are copied or filtered from "retailers" and returned through
 * Call.encJson.
 */
public class ProfileService implements SoapServer.Service {
	/** The profile fields that UpdateMemberInfoJson takes from the app. */
	static final String[] EDITABLE = { "RealName", "Address", "BabyName", "Birthday", "UserBirthDay", "Sex",
			"OfficialCity", "HomeRole", "Vocation", "ReferrerMobile", "PromotorMobile", "Email", "Hobby",
			"FamilySize", "TotalIncome" };

	@Override
	public void register(SoapServer s) {
		s.register("UpdateMemberInfoJson", this::updateMemberInfoJson);
		s.register("GetVocationClassifyListJson", c -> list(c, "vocations"));
		s.register("GetHomeRoleClassifyListJson", c -> list(c, "homeRoles"));
		s.register("GetPointsInfoJson", this::getPointsInfoJson);
		s.register("UploadMemberPicture", this::uploadMemberPicture);
		s.register("SendUserRegisterMail", this::sendUserRegisterMail);
		s.register("Logout", this::logout);
		s.register("GetAppAboutInfo", this::getAppAboutInfo);
		s.register("FeedBackComment", this::feedBackComment);
		s.register("GetNearRetailerListJson", this::getNearRetailerListJson);
		s.register("GetRetailerListByOfficialCityJson", this::getRetailerListByOfficialCityJson);
	}

	private static State.Session member(Call c) {
		State.Session s = c.session();
		return s == null || s.isAnonymous() ? null : s;
	}

	Object updateMemberInfoJson(Call c) {
		State.Session s = member(c);
		if (s == null) {
			return -100;
		}
		JsonObject sent;
		try {
			sent = JsonParser.parseString(c.aes("Member")).getAsJsonObject();
		} catch (Exception e) {
			return -1;
		}
		JsonObject m = State.member(s.account);
		if (!State.text(m, "ID").equals(State.text(sent, "ID"))) {
			return -1201;
		}
		String email = State.text(sent, "Email").trim();
		for (JsonElement e : c.state().accounts()) {
			if (e != s.account && !email.isEmpty()
					&& email.equalsIgnoreCase(State.text(State.member(e.getAsJsonObject()), "Email"))) {
				return -1202;
			}
		}
		String referrer = State.text(sent, "ReferrerMobile").trim();
		if (!referrer.isEmpty() && !referrer.matches("1\\d{10}")) {
			return -4;
		}
		JsonObject referrerAccount = c.state().accountByMobile(referrer);
		if (!referrer.isEmpty() && (referrerAccount == null || referrerAccount == s.account)) {
			return -1203;
		}
		String promotor = State.text(sent, "PromotorMobile").trim();
		if (!promotor.isEmpty() && !isPromotor(c.state(), promotor)) {
			return -1204;
		}
		if (!email.equalsIgnoreCase(State.text(m, "Email"))) {
			m.addProperty("EmailVerifyFlag", false);
		}
		for (String k : EDITABLE) {
			if (sent.has(k)) {
				m.add(k, sent.get(k));
			}
		}
		if (m.get("CRMID").getAsInt() == 0) {
			m.addProperty("CRMID", 300000 + c.state().nextId("crm"));
		}
		return 0;
	}

	private static boolean isPromotor(State state, String mobile) {
		for (JsonElement r : state.array("retailers")) {
			JsonObject o = r.getAsJsonObject();
			for (JsonElement p : o.has("Promotors") ? o.getAsJsonArray("Promotors") : new JsonArray()) {
				if (mobile.equals(State.text(p.getAsJsonObject(), "Mobile"))) {
					return true;
				}
			}
		}
		return false;
	}

	Object list(Call c, String section) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		return c.encJson(c.state().array(section));
	}

	/** AES entity.MemberPointsInfo: the account's PointsInfo with BalancePoints = PointsBalance. */
	Object getPointsInfoJson(Call c) throws Exception {
		State.Session s = member(c);
		if (s == null) {
			return -100;
		}
		JsonObject info = s.account.has("PointsInfo") ? s.account.getAsJsonObject("PointsInfo").deepCopy()
				: new JsonObject();
		info.addProperty("BalancePoints",
				s.account.has("PointsBalance") ? s.account.get("PointsBalance").getAsBigDecimal() : java.math.BigDecimal.ZERO);
		return c.encJson(info);
	}

	/** PicData: Base64 image, kept as files/<new GUID>.jpg and made the member's ImageGUID. */
	Object uploadMemberPicture(Call c) throws Exception {
		State.Session s = member(c);
		if (s == null) {
			return -100;
		}
		byte[] pic;
		try {
			pic = Base64.getMimeDecoder().decode(c.str("PicData") == null ? "" : c.str("PicData").trim());
		} catch (IllegalArgumentException e) {
			return -1;
		}
		if (pic.length == 0) {
			return -1;
		}
		String guid = UUID.randomUUID().toString();
		Files.createDirectories(c.state().filesDir);
		Files.write(c.state().filesDir.resolve(guid + ".jpg"), pic);
		State.member(s.account).addProperty("ImageGUID", guid);
		return 0;
	}

	Object sendUserRegisterMail(Call c) {
		State.Session s = member(c);
		if (s == null) {
			return -100;
		}
		JsonObject m = State.member(s.account);
		String email = State.text(m, "Email").trim();
		if (email.isEmpty()) {
			return -1211;
		} else if (m.has("EmailVerifyFlag") && m.get("EmailVerifyFlag").getAsBoolean()) {
			return -1216;
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return -1210;
		}
		System.out.println("Mail to " + email + ": please verify the e-mail address of " + State.text(s.account, "LoginName"));
		return 0;
	}

	Object logout(Call c) {
		if (c.session() == null) {
			return -100;
		}
		c.state().endSession(c.str("AuthKey"));
		return 0;
	}

	Object feedBackComment(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("LoginName", State.text(s.account, "LoginName"));
		feedback.addProperty("Comment", c.str("Comment"));
		c.state().array("feedback").add(feedback);
		return 0;
	}

	Object getAppAboutInfo(Call c) {
		if (c.session() == null) {
			return -100;
		}
		return State.text(c.state().data, "appAboutInfo");
	}

	/** Stores within Distance metres of the point, nearest first, with their Distance set. */
	Object getNearRetailerListJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		double lat, lng;
		try {
			lat = Double.parseDouble(c.str("Latitude"));
			lng = Double.parseDouble(c.str("Longitude"));
		} catch (Exception e) {
			return -1;
		}
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonElement e : c.state().array("retailers")) {
			JsonObject r = e.getAsJsonObject();
			if (r.has("Latitude") && r.has("Longitude")) {
				JsonObject o = r.deepCopy();
				o.addProperty("Distance", Math.round(CityService.distance(lat, lng, r.get("Latitude").getAsDouble(),
						r.get("Longitude").getAsDouble())));
				if (o.get("Distance").getAsInt() <= c.num("Distance")) {
					near.add(o);
				}
			}
		}
		near.sort(Comparator.comparingInt(o -> o.get("Distance").getAsInt()));
		JsonArray list = new JsonArray();
		near.forEach(list::add);
		return c.encJson(list);
	}

	/** Stores in the city or in the areas under it. */
	Object getRetailerListByOfficialCityJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonObject city = CityService.city(c.state(), c.num("OfficialCity"));
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("retailers")) {
			int own = e.getAsJsonObject().has("OfficialCity") ? e.getAsJsonObject().get("OfficialCity").getAsInt() : 0;
			if (city != null && CityService.chain(c.state(), own).contains(city)) {
				list.add(e);
			}
		}
		return c.encJson(list);
	}
}
