/*
 * Stand-in for the club's SOAP web service (not part of the app): child-care tips. The babies of a
 * member (MemberService) and the tips, baby articles, growth tasks, favourites and comments of the
 * KBArticleService. Data: "babies" {LoginName: [{BabyID, BabyName, NickName, Sex 1/2, Birthday,
 * IsPrimary, Remark, ImageGUID, DoneTasks [task IDs]}]}, "babyTips" [{ID, Title, Content, Month}],
 * "babyArticles" [{ID, Title, Abstract, ImageGUID, Content, ShareURL, FromMonth, ToMonth}],
 * "specialArticles" (the special topics, in the order shown) [{ID, Title, KeyWord, Abstract, ImageGUID,
 * Content, ShareURL}], "growthTasks" [{ID, Title, Month}], "kbFavourites" {LoginName: [article IDs]},
 * "kbComments" [{ID, ArticleID, LoginName, CommentUser, CommentUserImageGUID, Content, CommentTime}].
 * Article IDs are unique over both article sections: a favourite's catalogue is its article's section,
 * 171 for "babyArticles", 172 for "specialArticles". Month is
 * the baby's age in full months: tips and tasks are those of the latest Month the primary baby
 * has reached. Codes: -100 unknown AuthKey, -1 no such item, -2 another member's, -3 an empty
 * picture, -10 the last baby (delete) or too many babies (add).
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChildCareService implements SoapServer.Service {
	static final String NO_IMAGE = "00000000-0000-0000-0000-000000000000";
	static final int MAX_BABIES = 5;

	@Override
	public void register(SoapServer s) {
		s.register("GetMemberBabyListJson", this::getMemberBabyListJson);
		s.register("MemberSetPrimaryBaby", this::memberSetPrimaryBaby);
		s.register("MemberAddBabyInfoJson", this::memberAddBabyInfoJson);
		s.register("MemberUpdateBabyInfoJson", this::memberUpdateBabyInfoJson);
		s.register("MemberDeleteBabyInfo", this::memberDeleteBabyInfo);
		s.register("MemberUploadBabyPicture", this::memberUploadBabyPicture);
		s.register("GetBabyTipsJson", this::getBabyTipsJson);
		s.register("GetBabyArticleJson", this::getBabyArticleJson);
		s.register("GrowingGetTaskJson", this::growingGetTaskJson);
		s.register("GrowingSetComplete", this::growingSetComplete);
		s.register("GrowingGetCompleteTaskJson", this::growingGetCompleteTaskJson);
		s.register("GetSpecialArticleJson", this::getSpecialArticleJson);
		s.register("GetOnlineArticleByKeywordJson", this::getOnlineArticleByKeywordJson);
		s.register("GetKBArticleByArticleIDJson", this::getKBArticleByArticleIDJson);
		s.register("KBArticleAddToFavourites", this::kbArticleAddToFavourites);
		s.register("GetKBArticleFromFavouritesJson", this::getKBArticleFromFavouritesJson);
		s.register("KBArticleRemoveFromFavourites", this::kbArticleRemoveFromFavourites);
		s.register("KBArticleGetCommentListJson", this::kbArticleGetCommentListJson);
		s.register("KBArticleAddComment", this::kbArticleAddComment);
		s.register("KBArticleDelComment", this::kbArticleDelComment);
	}

	// ---- babies

	Object getMemberBabyListJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : babies(c)) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.remove("DoneTasks");
			b.addProperty("BirthInfo", birthInfo(State.text(b, "Birthday")));
			list.add(b);
		}
		return c.encJson(list);
	}

	Object memberSetPrimaryBaby(Call c) {
		Object found = ownBaby(c, c.num("BabyID"));
		if (!(found instanceof JsonObject)) {
			return found;
		}
		for (JsonElement e : babies(c)) {
			e.getAsJsonObject().addProperty("IsPrimary", e == found);
		}
		return 0;
	}

	/** BabyInfo = AES(Baby); answers the new BabyID. The first baby is the primary one. */
	Object memberAddBabyInfoJson(Call c) {
		if (c.session() == null || c.session().isAnonymous()) {
			return -100;
		}
		JsonObject in = babyInfo(c);
		if (in == null || State.text(in, "BabyName").trim().isEmpty() || date(State.text(in, "Birthday")) == null) {
			return -1;
		}
		JsonArray list = babies(c);
		if (list.size() >= MAX_BABIES) {
			return -10;
		}
		int id = 0;
		for (Map.Entry<String, JsonElement> accountBabies : c.state().object("babies").entrySet()) {
			for (JsonElement e : accountBabies.getValue().getAsJsonArray()) {
				id = Math.max(id, e.getAsJsonObject().get("BabyID").getAsInt());
			}
		}
		JsonObject b = new JsonObject();
		b.addProperty("BabyID", id + 1);
		b.addProperty("IsPrimary", list.size() == 0);
		b.addProperty("ImageGUID", NO_IMAGE);
		b.add("DoneTasks", new JsonArray());
		copyInfo(in, b);
		list.add(b);
		return id + 1;
	}

	Object memberUpdateBabyInfoJson(Call c) {
		JsonObject in = babyInfo(c);
		Object found = ownBaby(c, in == null || !in.has("BabyID") ? 0 : in.get("BabyID").getAsInt());
		if (!(found instanceof JsonObject)) {
			return found;
		}
		copyInfo(in, (JsonObject) found);
		return 0;
	}

	Object memberDeleteBabyInfo(Call c) {
		Object found = ownBaby(c, c.num("BabyID"));
		if (!(found instanceof JsonObject)) {
			return found;
		}
		JsonArray list = babies(c);
		if (list.size() == 1) {
			return -10;
		}
		list.remove((JsonObject) found);
		if (((JsonObject) found).get("IsPrimary").getAsBoolean()) {
			list.get(0).getAsJsonObject().addProperty("IsPrimary", true);
		}
		return 0;
	}

	/** PicData = Base64 image; kept as <new GUID>.jpg in the files folder, served by GUID. */
	Object memberUploadBabyPicture(Call c) throws Exception {
		Object found = ownBaby(c, c.num("BabyID"));
		if (!(found instanceof JsonObject)) {
			return found;
		}
		byte[] pic;
		try {
			pic = Base64.getMimeDecoder().decode(c.str("PicData") == null ? "" : c.str("PicData"));
		} catch (IllegalArgumentException e) {
			pic = new byte[0];
		}
		if (pic.length == 0) {
			return -3;
		}
		String guid = UUID.randomUUID().toString();
		Files.createDirectories(c.state().filesDir);
		Files.write(c.state().filesDir.resolve(guid + ".jpg"), pic);
		((JsonObject) found).addProperty("ImageGUID", guid);
		return 0;
	}

	// ---- tips, articles and growth tasks

	Object getBabyTipsJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		return c.encJson(ofStage(c.state().array("babyTips"), babyMonth(c)));
	}

	Object getBabyArticleJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		int month = babyMonth(c);
		JsonArray favourites = favourites(c);
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("babyArticles")) {
			JsonObject a = e.getAsJsonObject();
			if ((!a.has("FromMonth") || a.get("FromMonth").getAsInt() <= month)
					&& (!a.has("ToMonth") || month <= a.get("ToMonth").getAsInt())) {
				a = a.deepCopy();
				a.addProperty("HasCollected", favourites.contains(a.get("ID")));
				list.add(a);
			}
		}
		return c.encJson(list);
	}

	/** The special topics in their order (the app features the first three). */
	Object getSpecialArticleJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		return c.encJson(collected(c, c.state().array("specialArticles")));
	}

	/** ID and Title of the articles whose title, keywords or text (without tags) hold the keyword. */
	Object getOnlineArticleByKeywordJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		String keyword = c.str("Keyword") == null ? "" : c.str("Keyword").trim().toLowerCase();
		JsonArray list = new JsonArray();
		for (String section : new String[] { "babyArticles", "specialArticles" }) {
			for (JsonElement e : c.state().array(section)) {
				JsonObject a = e.getAsJsonObject();
				String text = State.text(a, "Title") + " " + State.text(a, "KeyWord") + " "
						+ State.text(a, "Content").replaceAll("<[^>]*>", " ");
				if (!keyword.isEmpty() && text.toLowerCase().contains(keyword)) {
					JsonObject hit = new JsonObject();
					hit.add("ID", a.get("ID"));
					hit.addProperty("Title", State.text(a, "Title"));
					list.add(hit);
				}
			}
		}
		return c.encJson(list);
	}

	Object getKBArticleByArticleIDJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonObject a = article(c.state(), c.num("ArticleID"));
		return a == null ? -1 : c.encJson(collected(c, List.<JsonElement>of(a)).get(0));
	}

	/** A header row (ID 0, the month's name), then the tasks of the primary baby's stage. */
	Object growingGetTaskJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray tasks = ofStage(c.state().array("growthTasks"), babyMonth(c));
		JsonArray list = new JsonArray();
		if (tasks.size() > 0) {
			JsonObject header = new JsonObject();
			header.addProperty("ID", 0);
			header.addProperty("FitBabyMonthName", monthName(tasks.get(0).getAsJsonObject().get("Month").getAsInt()));
			header.addProperty("IsCommented", true);
			list.add(header);
		}
		JsonArray done = doneTasks(c);
		for (JsonElement e : tasks) {
			list.add(task(e.getAsJsonObject(), done.contains(e.getAsJsonObject().get("ID"))));
		}
		return c.encJson(list);
	}

	Object growingSetComplete(Call c) {
		if (c.session() == null || c.session().isAnonymous()) {
			return -100;
		}
		JsonObject baby = primary(c);
		if (baby == null || byId(c.state().array("growthTasks"), c.num("TaskID")) == null) {
			return -1;
		}
		JsonArray done = doneTasks(c);
		if (!done.contains(new JsonPrimitive(c.num("TaskID")))) {
			done.add(c.num("TaskID"));
		}
		return 0;
	}

	/** The primary baby's completed tasks by month (the app puts in the month headers). */
	Object growingGetCompleteTaskJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray done = doneTasks(c);
		List<JsonObject> tasks = new ArrayList<JsonObject>();
		for (JsonElement e : c.state().array("growthTasks")) {
			if (done.contains(e.getAsJsonObject().get("ID"))) {
				tasks.add(e.getAsJsonObject());
			}
		}
		tasks.sort((a, b) -> a.get("Month").getAsInt() != b.get("Month").getAsInt()
				? a.get("Month").getAsInt() - b.get("Month").getAsInt() : a.get("ID").getAsInt() - b.get("ID").getAsInt());
		JsonArray list = new JsonArray();
		for (JsonObject t : tasks) {
			list.add(task(t, true));
		}
		return c.encJson(list);
	}

	// ---- favourites and comments

	Object kbArticleAddToFavourites(Call c) {
		if (c.session() == null || c.session().isAnonymous()) {
			return -100;
		}
		if (article(c.state(), c.num("ArticleID")) == null) {
			return -1;
		}
		JsonArray favourites = favourites(c);
		if (!favourites.contains(new JsonPrimitive(c.num("ArticleID")))) {
			favourites.add(c.num("ArticleID"));
		}
		return 0;
	}

	/** The member's favourites of a catalogue (171 baby articles, 172 special topics), oldest first. */
	Object getKBArticleFromFavouritesJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement id : favourites(c)) {
			JsonObject a = byId(catalog(c), id.getAsInt());
			if (a != null) {
				list.add(a);
			}
		}
		return c.encJson(collected(c, list));
	}

	Object kbArticleRemoveFromFavourites(Call c) {
		if (c.session() == null || c.session().isAnonymous()) {
			return -100;
		}
		if (byId(catalog(c), c.num("ArticleID")) == null || !favourites(c).remove(new JsonPrimitive(c.num("ArticleID")))) {
			return -1;
		}
		return 0;
	}

	/** Newest first. */
	Object kbArticleGetCommentListJson(Call c) throws Exception {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("kbComments")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("ArticleID").getAsInt() == c.num("ArticleID")) {
				m = m.deepCopy();
				m.addProperty("IsMyComment", !s.isAnonymous()
						&& State.text(m, "LoginName").equals(State.text(s.account, "LoginName")));
				list.add(m);
			}
		}
		JsonArray newest = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			newest.add(list.get(i));
		}
		return c.encJson(newest);
	}

	/** Answers the new comment's ID. */
	Object kbArticleAddComment(Call c) {
		State.Session s = c.session();
		if (s == null || s.isAnonymous()) {
			return -100;
		}
		String content = c.str("Content") == null ? "" : c.str("Content").trim();
		if (content.isEmpty() || article(c.state(), c.num("ArticleID")) == null) {
			return -1;
		}
		JsonArray comments = c.state().array("kbComments");
		int id = 0;
		for (JsonElement e : comments) {
			id = Math.max(id, e.getAsJsonObject().get("ID").getAsInt());
		}
		JsonObject member = State.member(s.account);
		String name = State.text(member, "RealName");
		JsonObject m = new JsonObject();
		m.addProperty("ID", id + 1);
		m.addProperty("ArticleID", c.num("ArticleID"));
		m.addProperty("LoginName", State.text(s.account, "LoginName"));
		m.addProperty("CommentUser", name.isEmpty() ? State.text(s.account, "LoginName") : name);
		m.addProperty("CommentUserImageGUID", State.text(member, "ImageGUID"));
		m.addProperty("Content", content);
		m.addProperty("CommentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		comments.add(m);
		return id + 1;
	}

	/** Only one's own comment goes. */
	Object kbArticleDelComment(Call c) {
		State.Session s = c.session();
		if (s == null || s.isAnonymous()) {
			return -100;
		}
		JsonArray comments = c.state().array("kbComments");
		JsonObject m = byId(comments, c.num("CommentID"));
		if (m == null) {
			return -1;
		} else if (!State.text(m, "LoginName").equals(State.text(s.account, "LoginName"))) {
			return -2;
		}
		comments.remove(m);
		return 0;
	}

	// ---- helpers

	/** The babies of the session's member (empty for an anonymous one). */
	static JsonArray babies(Call c) {
		State.Session s = c.session();
		if (s == null || s.isAnonymous()) {
			return new JsonArray();
		}
		JsonObject all = c.state().object("babies");
		String login = State.text(s.account, "LoginName");
		if (!all.has(login)) {
			all.add(login, new JsonArray());
		}
		return all.getAsJsonArray(login);
	}

	/** The baby with this ID if it is the session member's, else -100, -1 or -2. */
	static Object ownBaby(Call c, int babyId) {
		if (c.session() == null || c.session().isAnonymous()) {
			return -100;
		}
		JsonObject own = State.byId(babies(c), babyId, "BabyID");
		if (own != null) {
			return own;
		}
		for (Map.Entry<String, JsonElement> e : c.state().object("babies").entrySet()) {
			if (State.byId(e.getValue().getAsJsonArray(), babyId, "BabyID") != null) {
				return -2;
			}
		}
		return -1;
	}

	static JsonObject primary(Call c) {
		JsonArray list = babies(c);
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get("IsPrimary").getAsBoolean()) {
				return e.getAsJsonObject();
			}
		}
		return list.size() > 0 ? list.get(0).getAsJsonObject() : null;
	}

	/** The primary baby's age in full months; 0 without one. */
	static int babyMonth(Call c) {
		JsonObject b = primary(c);
		LocalDate birthday = b == null ? null : date(State.text(b, "Birthday"));
		return birthday == null || birthday.isAfter(LocalDate.now()) ? 0
				: (int) Period.between(birthday, LocalDate.now()).toTotalMonths();
	}

	static JsonArray doneTasks(Call c) {
		JsonObject b = primary(c);
		if (b == null) {
			return new JsonArray();
		}
		if (!b.has("DoneTasks")) {
			b.add("DoneTasks", new JsonArray());
		}
		return b.getAsJsonArray("DoneTasks");
	}

	static JsonArray favourites(Call c) {
		State.Session s = c.session();
		if (s == null || s.isAnonymous()) {
			return new JsonArray();
		}
		JsonObject all = c.state().object("kbFavourites");
		String login = State.text(s.account, "LoginName");
		if (!all.has(login)) {
			all.add(login, new JsonArray());
		}
		return all.getAsJsonArray(login);
	}

	/** The articles of the Catalog parameter's catalogue (none for an unknown one). */
	static JsonArray catalog(Call c) {
		int catalog = c.num("Catalog");
		return catalog == 171 ? c.state().array("babyArticles")
				: catalog == 172 ? c.state().array("specialArticles") : new JsonArray();
	}

	/** Copies of the articles, each with HasCollected for the session's member. */
	static JsonArray collected(Call c, Iterable<JsonElement> articles) {
		JsonArray favourites = favourites(c);
		JsonArray list = new JsonArray();
		for (JsonElement e : articles) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("HasCollected", favourites.contains(a.get("ID")));
			list.add(a);
		}
		return list;
	}

	/** The items of the latest "Month" not above the baby's month (else of the first month). */
	static JsonArray ofStage(JsonArray items, int month) {
		int stage = -1;
		int first = Integer.MAX_VALUE;
		for (JsonElement e : items) {
			int m = e.getAsJsonObject().get("Month").getAsInt();
			first = Math.min(first, m);
			if (m <= month && m > stage) {
				stage = m;
			}
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : items) {
			if (e.getAsJsonObject().get("Month").getAsInt() == (stage >= 0 ? stage : first)) {
				list.add(e);
			}
		}
		return list;
	}

	static JsonObject task(JsonObject t, boolean done) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", t.get("ID").getAsInt());
		o.addProperty("Title", State.text(t, "Title"));
		o.addProperty("FitBabyMonthName", monthName(t.get("Month").getAsInt()));
		o.addProperty("IsCommented", done);
		return o;
	}

	/** An article of any "...Articles" section of the data. */
	static JsonObject article(State state, int id) {
		for (Map.Entry<String, JsonElement> e : state.data.entrySet()) {
			if (e.getKey().endsWith("Articles") && e.getValue().isJsonArray()) {
				JsonObject a = byId(e.getValue().getAsJsonArray(), id);
				if (a != null) {
					return a;
				}
			}
		}
		return null;
	}

	static JsonObject byId(JsonArray list, int id) {
		return State.byId(list, id, "ID");
	}

	static JsonObject babyInfo(Call c) {
		String json = c.aes("BabyInfo");
		try {
			return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	static void copyInfo(JsonObject from, JsonObject to) {
		to.addProperty("BabyName", State.text(from, "BabyName").trim());
		to.addProperty("NickName", State.text(from, "NickName").trim());
		to.addProperty("Sex", from.has("Sex") ? from.get("Sex").getAsInt() : 1);
		if (date(State.text(from, "Birthday")) != null) {
			to.addProperty("Birthday", State.text(from, "Birthday").substring(0, 10));
		}
		to.addProperty("Remark", State.text(from, "Remark"));
	}

	/** A date "yyyy-MM-dd..." or null. */
	static LocalDate date(String s) {
		try {
			return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The baby's age as the app shows it, e.g. "3个月5天" or "1岁2个月". */
	static String birthInfo(String birthday) {
		LocalDate b = date(birthday);
		if (b == null || b.isAfter(LocalDate.now())) {
			return "";
		}
		Period p = Period.between(b, LocalDate.now());
		return p.getYears() > 0 ? p.getYears() + "岁" + p.getMonths() + "个月" : p.getMonths() + "个月" + p.getDays() + "天";
	}

	static String monthName(int month) {
		return month < 12 ? month + "个月" : month / 12 + "岁" + (month % 12 > 0 ? month % 12 + "个月" : "");
	}
}
