/*
 * Stand-in for the club's SOAP web service (not part of the app): the message centre
 * (NoticeService). Data: "notices" [{ID, Catalog (1, 20, 30, 40, 48), Topic, KeyWord, Content,
 * InsertTime, CanComment, ImageGUID, ReadBy [member IDs], Comments [{MemberID, Content,
 * CommentTime}]}], and "articles" [{ID, Title, KeyWord, Content}] (points products and help).
 * A notice goes out as the app's entity.Notice, with HasRead for the calling member; lists are
 * newest first. Codes: -100 unknown AuthKey, -1 no such notice, no member
 * (anonymous) or an empty comment, -2 the notice takes no comments.
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NoticeService implements SoapServer.Service {
	static final String NO_IMAGE = "00000000-0000-0000-0000-000000000000";

	@Override
	public void register(SoapServer s) {
		s.register("GetNewNoticeListByCatalog", this::getNewNoticeListByCatalog);
		s.register("GetNoticeListByCatalogJson", this::getNoticeListByCatalogJson);
		s.register("GetMyNoticeDetailJson", this::getMyNoticeDetailJson);
		s.register("SetHasRead", this::setHasRead);
		s.register("AddComment", this::addComment);
		s.register("GetArticleDetailJson", this::getArticleDetailJson);
	}

	/** The member ID of the session, or null for an anonymous one. */
	private static String reader(State.Session s) {
		return s.isAnonymous() ? null : State.text(State.member(s.account), "ID");
	}

	private static List<JsonObject> catalog(State state, int catalog) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.array("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("Catalog").getAsInt() == catalog) {
				list.add(n);
			}
		}
		list.sort(Comparator.comparing((JsonObject n) -> State.text(n, "InsertTime")).reversed());
		return list;
	}

	private static JsonObject notice(State state, int id) {
		return State.byId(state.array("notices"), id, "ID");
	}

	private static JsonArray section(JsonObject o, String name) {
		if (!o.has(name)) {
			o.add(name, new JsonArray());
		}
		return o.getAsJsonArray(name);
	}

	private static boolean hasRead(JsonObject notice, String reader) {
		return reader != null && section(notice, "ReadBy").contains(new JsonPrimitive(reader));
	}

	/** The notice as the app's entity.Notice for this reader. */
	private static JsonObject entity(JsonObject n, String reader) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "ID", "Topic", "KeyWord", "Content", "InsertTime", "CanComment" }) {
			if (n.has(k)) {
				o.add(k, n.get(k));
			}
		}
		o.addProperty("ImageGUID", n.has("ImageGUID") ? State.text(n, "ImageGUID") : NO_IMAGE);
		o.addProperty("HasRead", hasRead(n, reader));
		return o;
	}

	/** The number of the catalogue's notices that the member has not read. */
	Object getNewNoticeListByCatalog(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		int count = 0;
		for (JsonObject n : catalog(c.state(), c.num("Catalog"))) {
			count += hasRead(n, reader(s)) ? 0 : 1;
		}
		return count;
	}

	Object getNoticeListByCatalogJson(Call c) throws Exception {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonObject n : catalog(c.state(), c.num("Catalog"))) {
			list.add(entity(n, reader(s)));
		}
		return c.encJson(list);
	}

	Object getMyNoticeDetailJson(Call c) throws Exception {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject n = notice(c.state(), c.num("NoticeID"));
		return n == null ? -1 : c.encJson(entity(n, reader(s)));
	}

	Object setHasRead(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject n = notice(c.state(), c.num("NoticeID"));
		if (n == null || reader(s) == null) {
			return -1;
		}
		if (!hasRead(n, reader(s))) {
			section(n, "ReadBy").add(reader(s));
		}
		return 0;
	}

	Object addComment(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject n = notice(c.state(), c.num("NoticeID"));
		String content = c.str("CommentContent") == null ? "" : c.str("CommentContent").trim();
		if (n == null || reader(s) == null || content.isEmpty()) {
			return -1;
		} else if (!n.has("CanComment") || !n.get("CanComment").getAsBoolean()) {
			return -2;
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("MemberID", reader(s));
		comment.addProperty("Content", content);
		comment.addProperty("CommentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		section(n, "Comments").add(comment);
		return 0;
	}

	Object getArticleDetailJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonObject a = State.byId(c.state().array("articles"), c.num("ArticleID"), "ID");
		return a == null ? -1 : c.encJson(a);
	}
}
