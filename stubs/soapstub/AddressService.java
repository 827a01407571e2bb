/*
 * Stand-in for the club's SOAP web service (not part of the app): the member's delivery addresses
 * (the address part of MemberService). Data: "deliveryAddresses" [{LoginName, ID, OfficialCity,
 * Address, Mobile, TeleNumber, LinkmanName, Email, PostCode, IsDefault}]; the app looks up the
 * city's full name itself. Addr is the AES-encrypted JSON of entity.DeliveryAddress. Codes follow
 * what the screens test: -100 unknown AuthKey, -1240 not saved, -1241 the same address twice,
 * -1245 not set as default, -1246 not deleted.
 */
package soapstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class AddressService implements SoapServer.Service {
	static final String[] FIELDS = { "OfficialCity", "Address", "Mobile", "TeleNumber", "LinkmanName", "Email",
			"PostCode", "IsDefault" };

	@Override
	public void register(SoapServer s) {
		s.register("GetDeliveryAddressJson", this::getDeliveryAddressJson);
		s.register("DeliveryAddressAddJson", c -> save(c, false));
		s.register("DeliveryAddressUpdateJson", c -> save(c, true));
		s.register("DeliveryAddressDel", this::deliveryAddressDel);
		s.register("DeliveryAddressSetDefault", this::deliveryAddressSetDefault);
	}

	Object getDeliveryAddressJson(Call c) throws Exception {
		JsonObject account = PointsService.account(c);
		if (account == null) {
			return -100;
		}
		List<JsonObject> list = PointsService.mine(c.state(), "deliveryAddresses", account);
		for (int i = 0; i < list.size(); i++) {
			JsonObject a = list.get(i).deepCopy();
			a.remove("LoginName");
			list.set(i, a);
		}
		return c.encJson(list);
	}

	/** Adds the address, or with update replaces the one with its ID; a default one clears the others. */
	Object save(Call c, boolean update) {
		JsonObject account = PointsService.account(c);
		if (account == null) {
			return -100;
		}
		JsonObject in;
		try {
			in = JsonParser.parseString(c.aes("Addr")).getAsJsonObject();
		} catch (Exception e) {
			return -1240;
		}
		List<JsonObject> mine = PointsService.mine(c.state(), "deliveryAddresses", account);
		JsonObject target = null;
		for (JsonObject a : mine) {
			if (State.text(a, "ID").equals(State.text(in, "ID"))) {
				target = a;
			} else if (same(a, in)) {
				return -1241;
			}
		}
		if (update ? target == null : State.text(in, "Address").trim().isEmpty()) {
			return -1240;
		} else if (!update) {
			target = new JsonObject();
			target.addProperty("LoginName", State.text(account, "LoginName"));
			target.addProperty("ID", String.valueOf(c.state().nextId("deliveryAddress")));
			c.state().array("deliveryAddresses").add(target);
		}
		for (String f : FIELDS) {
			target.add(f, in.has(f) ? in.get(f) : null);
		}
		if (target.get("IsDefault").getAsBoolean()) {
			setDefault(mine, target);
		}
		return 0;
	}

	static boolean same(JsonObject a, JsonObject b) {
		return a.get("OfficialCity").getAsInt() == b.get("OfficialCity").getAsInt()
				&& State.text(a, "Address").trim().equals(State.text(b, "Address").trim())
				&& State.text(a, "LinkmanName").trim().equals(State.text(b, "LinkmanName").trim())
				&& State.text(a, "Mobile").trim().equals(State.text(b, "Mobile").trim());
	}

	static void setDefault(List<JsonObject> mine, JsonObject address) {
		for (JsonObject a : mine) {
			a.addProperty("IsDefault", a == address);
		}
		address.addProperty("IsDefault", true);
	}

	static JsonObject find(Call c, List<JsonObject> mine) {
		for (JsonObject a : mine) {
			if (State.text(a, "ID").equals(c.str("AddrID"))) {
				return a;
			}
		}
		return null;
	}

	Object deliveryAddressDel(Call c) {
		JsonObject account = PointsService.account(c);
		if (account == null) {
			return -100;
		}
		JsonObject a = find(c, PointsService.mine(c.state(), "deliveryAddresses", account));
		if (a == null) {
			return -1246;
		}
		c.state().array("deliveryAddresses").remove(a);
		return 0;
	}

	Object deliveryAddressSetDefault(Call c) {
		JsonObject account = PointsService.account(c);
		if (account == null) {
			return -100;
		}
		List<JsonObject> mine = PointsService.mine(c.state(), "deliveryAddresses", account);
		JsonObject a = find(c, mine);
		if (a == null) {
			return -1245;
		}
		setDefault(mine, a);
		return 0;
	}
}
