/*
 * Stand-in for the club's SOAP web service (not part of the app): points, the gift shop, gift
 * favourites and gift exchange orders (the points part of MemberService).
 * Data: "pointsChanges" [{LoginName, ChangeTime, Points, Balance, SourceName, Product, ProductCode,
 * Remark, ExpiryDate}], "productCodes" [{Code, Product, Points, UsedBy}], "giftCatalogs" [{ID,
 * SuperID, Name, Description, ImageGUID}] (SuperID 1 = the top level), "gifts" [entity.Gift fields
 * plus Stock and Series], "giftSeries" [{ID, Name}], "favourites" [{ID, LoginName, GiftID}],
 * "exchangeStartPoint", "exchangeOrders" [entity.ExchangeOrder fields plus LoginName; Items carry
 * GiftID]. An account's "PointsBalance" and "PointsInfo" {TotalAddUpPoints, TotalExchangePoints}
 * follow the recharges and orders. Codes follow what the screens test: -100 unknown AuthKey,
 * -1222 unknown product code, -1223 a code without points, -1224 a used code; orders: -1571/-1572
 * bad or no lines, -1573 too few points, -1574 too little stock, -1576 no verified SMS code, -1577
 * below the exchange start point; -1271/-1272 cancel, -1581/-1582 address change.
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PointsService implements SoapServer.Service {
	static final int STATE_ACCEPTED = 1, STATE_CANCELLED = 13;

	@Override
	public void register(SoapServer s) {
		s.register("GetPointsChangeDetailJson", this::getPointsChangeDetailJson);
		s.register("AddProductPoints", this::addProductPoints);
		s.register("GetGiftCatalogsJson", this::getGiftCatalogsJson);
		s.register("GetGiftsByCatalogJson", this::getGiftsByCatalogJson);
		s.register("GetRecommendHotGiftsJson", this::getRecommendHotGiftsJson);
		s.register("GetGiftSeriesJson", c -> c.session() == null ? -100 : c.encJson(c.state().array("giftSeries")));
		s.register("GetGiftsBySeriesJson", this::getGiftsBySeriesJson);
		s.register("GetGiftInventory", this::getGiftInventory);
		s.register("FavouritesAddGift", this::favouritesAddGift);
		s.register("GetGiftsFromFavouritesJson", this::getGiftsFromFavouritesJson);
		s.register("FavouritesRemoveGift", this::favouritesRemoveGift);
		s.register("GetExchangeStartPoint", this::getExchangeStartPoint);
		s.register("CustomerExchangeOrderApply", this::customerExchangeOrderApply);
		s.register("GetMyExchangeOrderListJson", this::getMyExchangeOrderListJson);
		s.register("CancelExchangeOrder", this::cancelExchangeOrder);
		s.register("ChangeExchangeOrderAddress", this::changeExchangeOrderAddress);
	}

	/** The session's member account; null for an unknown AuthKey or an anonymous session. */
	static JsonObject account(Call c) {
		State.Session s = c.session();
		return s == null ? null : s.account;
	}

	/** The items of a data section that belong to the account (by LoginName). */
	static List<JsonObject> mine(State state, String section, JsonObject account) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.array(section)) {
			if (State.text(account, "LoginName").equals(State.text(e.getAsJsonObject(), "LoginName"))) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	static JsonObject byId(JsonArray array, String name, String id) {
		for (JsonElement e : array) {
			if (State.text(e.getAsJsonObject(), name).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static BigDecimal num(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsBigDecimal() : BigDecimal.ZERO;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** Adds points (negative to take them) to the balance and one of the PointsInfo totals. */
	static BigDecimal addPoints(JsonObject account, BigDecimal points, String total, BigDecimal toTotal) {
		BigDecimal balance = num(account, "PointsBalance").add(points);
		account.addProperty("PointsBalance", balance);
		if (!account.has("PointsInfo")) {
			account.add("PointsInfo", new JsonObject());
		}
		JsonObject info = account.getAsJsonObject("PointsInfo");
		info.addProperty(total, num(info, total).add(toTotal));
		return balance;
	}

	static void logChange(State state, JsonObject account, BigDecimal points, BigDecimal balance, String source,
			String product, String code, String remark) {
		JsonObject d = new JsonObject();
		d.addProperty("LoginName", State.text(account, "LoginName"));
		d.addProperty("ChangeTime", now());
		d.addProperty("Points", points);
		d.addProperty("Balance", balance);
		d.addProperty("SourceName", source);
		d.addProperty("Product", product);
		d.addProperty("ProductCode", code);
		d.addProperty("Remark", remark);
		d.addProperty("ExpiryDate", "1900-01-01T00:00:00");
		state.array("pointsChanges").add(d);
	}

	// ---- points

	/** The member's changes whose day lies between BeginDate and EndDate (yyyy-MM-dd), newest first. */
	Object getPointsChangeDetailJson(Call c) throws Exception {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		String begin = c.str("BeginDate") == null ? "" : c.str("BeginDate");
		String end = c.str("EndDate") == null ? "9999" : c.str("EndDate");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : mine(c.state(), "pointsChanges", account)) {
			String day = State.text(d, "ChangeTime").substring(0, 10);
			if (day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
				list.add(d);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return State.text(b, "ChangeTime").compareTo(State.text(a, "ChangeTime"));
			}
		});
		return c.encJson(list);
	}

	/** A product code adds its points once: the new balance (whole points), and AddPoints. */
	Object addProductPoints(Call c) {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		String code = c.str("ProductCode") == null ? "" : c.str("ProductCode").trim();
		JsonObject pc = byId(c.state().array("productCodes"), "Code", code);
		if (pc == null || code.isEmpty()) {
			return -1222;
		} else if (!State.text(pc, "UsedBy").isEmpty()) {
			return -1224;
		} else if (num(pc, "Points").signum() <= 0) {
			return -1223;
		}
		BigDecimal points = num(pc, "Points");
		pc.addProperty("UsedBy", State.text(account, "LoginName"));
		BigDecimal balance = addPoints(account, points, "TotalAddUpPoints", points);
		logChange(c.state(), account, points, balance, "产品积分", State.text(pc, "Product"), code, "");
		c.out("AddPoints", points);
		return balance.intValue();
	}

	// ---- catalogues and gifts

	/** Whether the catalogue lies in the tree under this one (0 = all; 1 is the top). */
	static boolean inCatalog(State state, int catalog, int under) {
		for (int i = 0; i < 20; i++) {
			if (under == 0 || catalog == under) {
				return true;
			}
			JsonObject cat = byId(state.array("giftCatalogs"), "ID", String.valueOf(catalog));
			if (cat == null) {
				return false;
			}
			catalog = cat.get("SuperID").getAsInt();
		}
		return false;
	}

	/** The gift as entity.Gift JSON: HasCollected for this member, without the stand-in's fields. */
	static JsonObject gift(State state, JsonObject g, JsonObject account) {
		JsonObject o = g.deepCopy();
		o.remove("Stock");
		o.remove("Series");
		boolean fav = false;
		for (JsonObject f : account == null ? new ArrayList<JsonObject>() : mine(state, "favourites", account)) {
			fav |= f.get("GiftID").getAsInt() == g.get("ID").getAsInt();
		}
		o.addProperty("HasCollected", fav);
		return o;
	}

	Object getGiftCatalogsJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("giftCatalogs")) {
			if (e.getAsJsonObject().get("SuperID").getAsInt() == c.num("SuperID")) {
				JsonObject cat = e.getAsJsonObject().deepCopy();
				cat.remove("SuperID");
				list.add(cat);
			}
		}
		return c.encJson(list);
	}

	Object getGiftsByCatalogJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("gifts")) {
			if (inCatalog(c.state(), e.getAsJsonObject().get("Catalog").getAsInt(), c.num("Catalog"))) {
				list.add(gift(c.state(), e.getAsJsonObject(), account(c)));
			}
		}
		return c.encJson(list);
	}

	/** The recommended gifts under Catalog, most exchanged first, at most TopCount. */
	Object getRecommendHotGiftsJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		List<JsonObject> hot = new ArrayList<JsonObject>();
		for (JsonElement e : c.state().array("gifts")) {
			JsonObject g = e.getAsJsonObject();
			if (g.has("Recommend") && g.get("Recommend").getAsBoolean()
					&& inCatalog(c.state(), g.get("Catalog").getAsInt(), c.num("Catalog"))) {
				hot.add(gift(c.state(), g, account(c)));
			}
		}
		Collections.sort(hot, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return num(b, "BuyCounts").compareTo(num(a, "BuyCounts"));
			}
		});
		return c.encJson(hot.subList(0, Math.min(hot.size(), Math.max(0, c.num("TopCount")))));
	}

	Object getGiftsBySeriesJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("gifts")) {
			JsonObject g = e.getAsJsonObject();
			if (g.has("Series") && g.get("Series").getAsInt() == c.num("Series")) {
				list.add(gift(c.state(), g, account(c)));
			}
		}
		return c.encJson(list);
	}

	/** The stock of the gift; 0 for an unknown one. */
	Object getGiftInventory(Call c) {
		if (c.session() == null) {
			return -100;
		}
		JsonObject g = byId(c.state().array("gifts"), "ID", String.valueOf(c.num("GiftID")));
		return g == null ? 0 : num(g, "Stock");
	}

	// ---- favourites

	/** The favourite's ID (>= 0); an unknown gift gives -1. */
	Object favouritesAddGift(Call c) {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		int giftId = c.num("GiftID");
		if (byId(c.state().array("gifts"), "ID", String.valueOf(giftId)) == null) {
			return -1;
		}
		for (JsonObject f : mine(c.state(), "favourites", account)) {
			if (f.get("GiftID").getAsInt() == giftId) {
				return f.get("ID").getAsInt();
			}
		}
		JsonObject f = new JsonObject();
		f.addProperty("ID", c.state().nextId("favourite"));
		f.addProperty("LoginName", State.text(account, "LoginName"));
		f.addProperty("GiftID", giftId);
		c.state().array("favourites").add(f);
		return f.get("ID").getAsInt();
	}

	Object getGiftsFromFavouritesJson(Call c) throws Exception {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonObject f : mine(c.state(), "favourites", account)) {
			JsonObject g = byId(c.state().array("gifts"), "ID", State.text(f, "GiftID"));
			if (g != null) {
				list.add(gift(c.state(), g, account));
			}
		}
		return c.encJson(list);
	}

	/** 0 when removed; -1 when the gift was not a favourite. */
	Object favouritesRemoveGift(Call c) {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		for (JsonObject f : mine(c.state(), "favourites", account)) {
			if (f.get("GiftID").getAsInt() == c.num("GiftID")) {
				c.state().array("favourites").remove(f);
				return 0;
			}
		}
		return -1;
	}

	// ---- exchange orders

	Object getExchangeStartPoint(Call c) {
		return c.session() == null ? -100 : startPoint(c.state());
	}

	static int startPoint(State state) {
		JsonElement p = state.data.get("exchangeStartPoint");
		return p == null ? 0 : p.getAsInt();
	}

	/**
	 * Needs the SMS code that the app verified for the member's mobile. Takes the points and the
	 * stock; the new order (state 1) gets the next OrderID, which is the result.
	 */
	Object customerExchangeOrderApply(Call c) {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		State state = c.state();
		String[] ids = c.str("ProductIDs") == null ? new String[0] : c.str("ProductIDs").split(",");
		String[] counts = c.str("Quantitys") == null ? new String[0] : c.str("Quantitys").split(",");
		if (ids.length == 1 && ids[0].trim().isEmpty()) {
			return -1572;
		} else if (ids.length != counts.length) {
			return -1571;
		}
		JsonArray items = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		int quantity = 0;
		for (int i = 0; i < ids.length; i++) {
			JsonObject g = byId(state.array("gifts"), "ID", ids[i].trim());
			int n;
			try {
				n = Integer.parseInt(counts[i].trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (g == null || n <= 0) {
				return -1571;
			} else if (num(g, "Stock").intValue() < n) {
				return -1574;
			}
			JsonObject item = new JsonObject();
			item.addProperty("GiftID", g.get("ID").getAsInt());
			item.addProperty("ProductName", State.text(g, "Name"));
			item.addProperty("Points", num(g, "ActPoints"));
			item.addProperty("Quantity", n);
			item.addProperty("ImageGUID", State.text(g, "ImageGUID"));
			items.add(item);
			total = total.add(num(g, "ActPoints").multiply(BigDecimal.valueOf(n)));
			quantity += n;
		}
		String mobile = State.text(State.member(account), "Mobile");
		if (total.compareTo(BigDecimal.valueOf(startPoint(state))) < 0) {
			return -1577;
		} else if (!state.isVerified(mobile)) {
			return -1576;
		} else if (num(account, "PointsBalance").compareTo(total) < 0) {
			return -1573;
		}
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			JsonObject g = byId(state.array("gifts"), "ID", State.text(item, "GiftID"));
			g.addProperty("Stock", num(g, "Stock").intValue() - item.get("Quantity").getAsInt());
			g.addProperty("BuyCounts", num(g, "BuyCounts").intValue() + item.get("Quantity").getAsInt());
		}
		BigDecimal balance = addPoints(account, total.negate(), "TotalExchangePoints", total);
		state.forgetCodes(mobile);
		JsonObject o = new JsonObject();
		int id = state.nextId("exchangeOrder");
		o.addProperty("LoginName", State.text(account, "LoginName"));
		o.addProperty("OrderID", id);
		o.addProperty("AcceptDate", now());
		o.addProperty("TotalPoints", total);
		o.addProperty("TotalQuantity", quantity);
		o.add("Items", items);
		o.add("ProcessHistory", new JsonArray());
		setAddress(state, o, c);
		setState(o, STATE_ACCEPTED, "已受理", "订单已受理");
		state.array("exchangeOrders").add(o);
		logChange(state, account, total.negate(), balance, "积分兑换", "", "", "兑换订单" + id);
		return id;
	}

	static void setAddress(State state, JsonObject order, Call c) {
		order.addProperty("OfficialCity", c.num("OfficialCity"));
		JsonObject city = byId(state.array("cities"), "ID", String.valueOf(c.num("OfficialCity")));
		order.addProperty("OfficialCityName", city == null ? "" : State.text(city, "Name"));
		order.addProperty("Consignee", c.str("Consignee"));
		order.addProperty("Address", c.str("Address"));
		order.addProperty("Mobile", c.str("Mobile"));
		order.addProperty("AcceptRemark", c.str("AcceptRemark"));
	}

	static void setState(JsonObject order, int state, String name, String history) {
		order.addProperty("State", state);
		order.addProperty("StateName", name);
		JsonObject h = new JsonObject();
		h.addProperty("Description", history);
		h.addProperty("ProcessStaff", "");
		h.addProperty("ProcessTime", now().replace('T', ' '));
		order.getAsJsonArray("ProcessHistory").add(h);
	}

	/** The member's orders, newest first. */
	Object getMyExchangeOrderListJson(Call c) throws Exception {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		List<JsonObject> list = mine(c.state(), "exchangeOrders", account);
		Collections.reverse(list);
		return c.encJson(list);
	}

	static JsonObject order(Call c, JsonObject account) {
		for (JsonObject o : mine(c.state(), "exchangeOrders", account)) {
			if (o.get("OrderID").getAsInt() == c.num("OrderID")) {
				return o;
			}
		}
		return null;
	}

	/** An order in state 1 or 12 is cancelled: the points and the stock go back. */
	Object cancelExchangeOrder(Call c) {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		JsonObject o = order(c, account);
		if (o == null) {
			return -1271;
		} else if (o.get("State").getAsInt() != STATE_ACCEPTED && o.get("State").getAsInt() != 12) {
			return -1272;
		}
		for (JsonElement e : o.getAsJsonArray("Items")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject g = byId(c.state().array("gifts"), "ID", State.text(item, "GiftID"));
			if (g != null) {
				g.addProperty("Stock", num(g, "Stock").intValue() + item.get("Quantity").getAsInt());
				g.addProperty("BuyCounts", num(g, "BuyCounts").intValue() - item.get("Quantity").getAsInt());
			}
		}
		BigDecimal total = num(o, "TotalPoints");
		BigDecimal balance = addPoints(account, total, "TotalExchangePoints", total.negate());
		setState(o, STATE_CANCELLED, "已取消", "订单已取消");
		logChange(c.state(), account, total, balance, "取消兑换", "", "", "取消兑换订单" + State.text(o, "OrderID"));
		return 0;
	}

	/** Only an order in state 1 takes a new address. */
	Object changeExchangeOrderAddress(Call c) {
		JsonObject account = account(c);
		if (account == null) {
			return -100;
		}
		JsonObject o = order(c, account);
		if (o == null) {
			return -1581;
		} else if (o.get("State").getAsInt() != STATE_ACCEPTED) {
			return -1582;
		}
		setAddress(c.state(), o, c);
		setState(o, STATE_ACCEPTED, State.text(o, "StateName"), "收货信息已修改");
		return 0;
	}
}
