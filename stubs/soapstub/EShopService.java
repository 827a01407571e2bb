/*
 * Stand-in for the club's SOAP web service (not part of the app): the e-shop part of MemberService.
 * Data: "products" (entity.Product fields, plus Retailers [store IDs that sell it] and MinPrice, the
 * lowest price a line may carry), "salesOrders" (entity.SaleOrder fields, plus LoginName, the owner's
 * account), "salesOrderCancelReasons" [{ID, Name}]; the stores are the "retailers" (entity.ClientInfo).
 * Order states: 1 accepted (can be cancelled), 2 shipped (can be signed for), 3 signed for, 4 cancelled.
 * Codes follow what the app's screens test: -100 unknown AuthKey; SalesOrderApplyJson -2112 no member,
 * -2101 no store, -2102 unknown store, -2103 the store sells nothing, -2104/-2105 a delivery/payment mode
 * the store lacks, -2113 a bad discount, -2114 a product the store does not sell, -2115 a price below the
 * product's MinPrice; CancelSalesOrder -2141 another member's order, -2142 not cancellable now, -2143 failed.
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EShopService implements SoapServer.Service {
	static final String[] STATE_NAMES = { "", "已受理", "已发货", "已签收", "已取消" };

	@Override
	public void register(SoapServer s) {
		s.register("GetProductByRetailerJson", this::getProductByRetailerJson);
		s.register("SalesOrderApplyJson", this::salesOrderApplyJson);
		s.register("GetSalesOrderListJson", this::getSalesOrderListJson);
		s.register("GetSalesOrderCancelReasonDictJson", this::getSalesOrderCancelReasonDictJson);
		s.register("CancelSalesOrder", this::cancelSalesOrder);
		s.register("SignInSalesOrder", this::signInSalesOrder);
	}

	/** AES JSON list of the products that the store (Retailer) sells. */
	Object getProductByRetailerJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("products")) {
			if (sells(e.getAsJsonObject(), c.num("Retailer"))) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				p.remove("Retailers");
				p.remove("MinPrice");
				list.add(p);
			}
		}
		return c.encJson(list);
	}

	/** Order = AES JSON of a SaleOrder; the new order's ID (> 0) on success. */
	Object salesOrderApplyJson(Call c) throws Exception {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		if (s.isAnonymous() || State.member(s.account).get("CRMID").getAsInt() <= 0) {
			return -2112;
		}
		String json = c.aes("Order");
		if (json == null) {
			return -1;
		}
		JsonObject order = JsonParser.parseString(json).getAsJsonObject();
		String code = State.text(order, "DeliveryRetailerCode");
		if (code.isEmpty()) {
			return -2101;
		}
		JsonObject store = null;
		for (JsonElement e : c.state().array("retailers")) {
			if (code.equals(State.text(e.getAsJsonObject(), "ClientCode"))) {
				store = e.getAsJsonObject();
			}
		}
		if (store == null) {
			return -2102;
		}
		int storeId = store.get("ID").getAsInt();
		boolean sellsAny = false;
		for (JsonElement e : c.state().array("products")) {
			sellsAny |= sells(e.getAsJsonObject(), storeId);
		}
		if (!sellsAny) {
			return -2103;
		}
		String deliveryName = serviceName(store, order.get("DeliveryMode").getAsInt(), 10);
		String balanceName = serviceName(store, order.get("BalanceMode").getAsInt(), 20);
		if (deliveryName == null) {
			return -2104;
		}
		if (balanceName == null) {
			return -2105;
		}
		double total = 0;
		JsonArray items = order.has("Items") ? order.getAsJsonArray("Items") : new JsonArray();
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			JsonObject p = product(c.state(), item.get("ProductID").getAsInt());
			if (p == null || !sells(p, storeId) || item.get("BookQuantity").getAsInt() <= 0) {
				return -2114;
			}
			double price = item.get("Price").getAsDouble();
			if (p.has("MinPrice") && price < p.get("MinPrice").getAsDouble()) {
				return -2115;
			}
			total += price * item.get("BookQuantity").getAsInt();
			item.addProperty("ProductCode", State.text(p, "Code"));
			item.addProperty("ProductName", State.text(p, "Name"));
			item.addProperty("ImageGUID", State.text(p, "ImageGUID"));
		}
		if (items.size() == 0) {
			return -2114;
		}
		double discount = order.has("DiscountCost") ? order.get("DiscountCost").getAsDouble() : 0;
		if (discount < 0 || discount > total) {
			return -2113;
		}
		int id = c.state().nextId("salesOrder");
		order.addProperty("OrderID", id);
		order.addProperty("LoginName", State.text(s.account, "LoginName"));
		order.addProperty("ClientID", State.member(s.account).get("CRMID").getAsInt());
		order.addProperty("AcceptDate", now());
		order.addProperty("DeliveryModeName", deliveryName);
		order.addProperty("BalanceModeName", balanceName);
		order.addProperty("DeliveryRetailerID", storeId);
		order.addProperty("DeliveryRetailerName", State.text(store, "FullName"));
		order.add("Items", items);
		order.add("ProcessHistory", new JsonArray());
		setState(order, 1, "订单已提交");
		c.state().array("salesOrders").add(order);
		return id;
	}

	/** AES JSON list of the member's orders accepted between BeginDate and EndDate (yyyy-MM-dd, inclusive). */
	Object getSalesOrderListJson(Call c) throws Exception {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		String begin = c.str("BeginDate") == null ? "" : c.str("BeginDate");
		String end = c.str("EndDate") == null ? "" : c.str("EndDate");
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("salesOrders")) {
			JsonObject o = e.getAsJsonObject();
			String day = State.text(o, "AcceptDate");
			day = day.length() > 10 ? day.substring(0, 10) : day;
			if (owns(s, o) && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
				JsonObject copy = o.deepCopy();
				copy.remove("LoginName");
				list.add(copy);
			}
		}
		return c.encJson(list);
	}

	Object getSalesOrderCancelReasonDictJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		return c.encJson(c.state().array("salesOrderCancelReasons"));
	}

	/** OrderID, CancelReason (an ID of the cancel reasons), CancelRemark; 0 on success. */
	Object cancelSalesOrder(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject o = order(c.state(), c.num("OrderID"));
		JsonObject reason = State.byId(c.state().array("salesOrderCancelReasons"), c.num("CancelReason"), "ID");
		if (o == null || reason == null) {
			return -2143;
		} else if (!owns(s, o)) {
			return -2141;
		} else if (o.get("State").getAsInt() != 1) {
			return -2142;
		}
		String remark = c.str("CancelRemark") == null ? "" : c.str("CancelRemark").trim();
		setState(o, 4, "订单已取消：" + State.text(reason, "Name") + (remark.isEmpty() ? "" : "，" + remark));
		return 0;
	}

	/** The member confirms receipt of a shipped order; 0 on success. */
	Object signInSalesOrder(Call c) {
		State.Session s = c.session();
		if (s == null) {
			return -100;
		}
		JsonObject o = order(c.state(), c.num("OrderID"));
		if (o == null || !owns(s, o) || o.get("State").getAsInt() != 2) {
			return -1;
		}
		for (JsonElement e : o.getAsJsonArray("Items")) {
			e.getAsJsonObject().add("SignInQuantity", e.getAsJsonObject().get("BookQuantity"));
		}
		o.addProperty("SignInDate", now());
		o.addProperty("SignInMan", State.text(o, "ConsigneeName"));
		setState(o, 3, "订单已签收");
		return 0;
	}

	private static boolean sells(JsonObject product, int storeId) {
		for (JsonElement r : product.has("Retailers") ? product.getAsJsonArray("Retailers") : new JsonArray()) {
			if (r.getAsInt() == storeId) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject product(State state, int id) {
		return State.byId(state.array("products"), id, "ID");
	}

	private static JsonObject order(State state, int id) {
		return State.byId(state.array("salesOrders"), id, "OrderID");
	}

	private static boolean owns(State.Session s, JsonObject order) {
		return !s.isAnonymous() && State.text(s.account, "LoginName").equalsIgnoreCase(State.text(order, "LoginName"));
	}

	/** The name of the store's service item with this ID, if the ID is in the range from..from+9. */
	private static String serviceName(JsonObject store, int id, int from) {
		if (id < from || id > from + 9 || !store.has("ServiceItems")) {
			return null;
		}
		JsonObject item = State.byId(store.getAsJsonArray("ServiceItems"), id, "ID");
		return item == null ? null : State.text(item, "Name");
	}

	private static void setState(JsonObject order, int state, String description) {
		order.addProperty("State", state);
		order.addProperty("StateName", STATE_NAMES[state]);
		JsonObject h = new JsonObject();
		h.addProperty("ProcessTime", now());
		h.addProperty("Description", description);
		h.addProperty("ProcessStaff", "");
		order.getAsJsonArray("ProcessHistory").add(h);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
