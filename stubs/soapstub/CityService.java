/*
 * Stand-in for the club's SOAP web service (not part of the app): OfficialCityService, the city
 * tree. The data file's "cities" are entity.OfficialCity {ID, SuperID, Name, Level}: provinces
 * (Level 1) under the root ID 1 that the app asks for, cities (2), areas (3); an entry may add
 * Latitude/Longitude for GetCurrentOfficialCityJsonByGPS.
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CityService implements SoapServer.Service {

	@Override
	public void register(SoapServer s) {
		s.register("GetCurrentOfficialCityJsonByGPS", this::getCurrentOfficialCityJsonByGPS);
		s.register("GetSubCitysBySuperJson", this::getSubCitysBySuperJson);
		s.register("GetSuperOfficialCityJson", this::getSuperOfficialCityJson);
		s.register("GetCityFullName", this::getCityFullName);
	}

	/** AES OfficialCity: the entry with coordinates nearest to the point. */
	Object getCurrentOfficialCityJsonByGPS(Call c) throws Exception {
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
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement e : c.state().array("cities")) {
			JsonObject city = e.getAsJsonObject();
			if (city.has("Latitude") && city.has("Longitude")) {
				double d = distance(lat, lng, city.get("Latitude").getAsDouble(), city.get("Longitude").getAsDouble());
				if (d < best) {
					best = d;
					nearest = city;
				}
			}
		}
		return nearest == null ? -1 : c.encJson(plain(nearest));
	}

	/** AES list of the cities under CityID. */
	Object getSubCitysBySuperJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : c.state().array("cities")) {
			if (e.getAsJsonObject().get("SuperID").getAsInt() == c.num("CityID")) {
				list.add(plain(e.getAsJsonObject()));
			}
		}
		return c.encJson(list);
	}

	/** The city's level (0 if unknown), and its province, city and area as named AES out-values. */
	Object getSuperOfficialCityJson(Call c) throws Exception {
		if (c.session() == null) {
			return -100;
		}
		List<JsonObject> chain = chain(c.state(), c.num("OfficialCity"));
		if (chain.isEmpty()) {
			return 0;
		}
		String[] names = { "Prov", "City", "Area" };
		for (int level = 1; level <= names.length; level++) {
			for (JsonObject city : chain) {
				if (city.get("Level").getAsInt() == level) {
					c.out(names[level - 1], c.encJson(plain(city)));
				}
			}
		}
		return chain.get(chain.size() - 1).get("Level").getAsInt();
	}

	/** Plain text "province city area", or "null" for an unknown city. */
	Object getCityFullName(Call c) {
		if (c.session() == null) {
			return -100;
		}
		List<JsonObject> chain = chain(c.state(), c.num("CityID"));
		if (chain.isEmpty()) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (JsonObject city : chain) {
			sb.append(sb.length() == 0 ? "" : " ").append(State.text(city, "Name"));
		}
		return sb.toString();
	}

	static JsonObject city(State state, int id) {
		return State.byId(state.array("cities"), id, "ID");
	}

	/** The city and its ancestors, top first; empty for an unknown city. */
	static List<JsonObject> chain(State state, int id) {
		List<JsonObject> chain = new ArrayList<JsonObject>();
		for (JsonObject city = city(state, id); city != null && !chain.contains(city); city = city(state,
				city.get("SuperID").getAsInt())) {
			chain.add(0, city);
		}
		return chain;
	}

	private static JsonObject plain(JsonObject city) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "ID", "SuperID", "Name", "Level" }) {
			o.add(k, city.get(k));
		}
		return o;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
