/*
 * Robolectric tests of the store list screen, ClientMainBaseActivity, against the data set named
 * by dataFile. Each test signs in and supplies a device location through the shadowed
 * LocationManager, either with fix or with a fix simulated later. It then launches the screen and
 * polls with waitUntil until the list adapter holds the expected rows, since the rows arrive
 * asynchronously. From there the tests open the range dialog, the city dialog, a store's details,
 * the e-shop or the map, and check the intents and the stored OfficialCity that result. The
 * IsPramotor extra switches what a row click and funBtn open, so the same screen is exercised in
 * both modes.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.dialog.Dialog_City;
import com.telvolia.yslpublicapp.entity.ClientInfo;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.http.HttpThread;
import com.telvolia.yslpublicapp.ui.eshop.EShopProductListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StoresTest extends AppTestBase {

	@Override
	protected String dataFile() {
		return "profile.json";
	}

	/** The device's fix near Tianhe, as Android's location service gives it. */
	private static void fix() {
		// The permission is granted and the GPS provider enabled here, and every test that calls
		// fix does so before launching the screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(23.1246);
		l.setLongitude(113.3612);
		l.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		// These three extras are what the header in the first test shows joined: 广东省 + 广州市 + 天河区 +
		// 附近门店.
		extras.putString("province", "广东省");
		extras.putString("city", "广州市");
		extras.putString("district", "天河区");
		l.setExtras(extras);
		// Set as the last known location so it is already there at launch; the test without a
		// known fix skips this and delivers a location afterwards.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/**
	 * Waits for exactly count rows, not at least: after the range widens, reaching 2 is what shows
	 * the reload has finished.
	 */
	private static ListView rows(final ClientMainBaseActivity screen, final int count) throws Exception {
		final ListView lv = (ListView) screen.findViewById(R.id.lv_Client);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
			}
		});
		return lv;
	}

	static void idle() throws Exception {
		// The condition is always true, so this returns after waitUntil's first check; it is
		// called once the areas have settled and before OK is pressed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/**
	 * The city dialog shows so many areas, laid out, with none of its requests still running and none of its
	 * selections waiting: each selection that reaches its listener asks the server again.
	 */
	private static Callable<Boolean> settled(final Spinner areas, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// All five must hold together: after province 1 is chosen the areas drop from 2 to
				// 1, but a selected view is not enough while an HttpThread is still alive or the
				// main looper still has queued work.
				return areas.getAdapter() != null && areas.getAdapter().getCount() == count && areas.getSelectedView() != null
						&& threadsIn(HttpThread.class.getName()).isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		};
	}

	private static String name(ListView lv, int position) {
		// Builds a fresh row from getView with no recycled view, so the name comes from the
		// adapter's data at that position.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_ClientName)).getText().toString();
	}

	@Test
	public void nearbyPromotersComeFromTheDevicesFixAndOpenTheStoreWithItsPromoters() throws Exception {
		signIn("liuna", "liuna2015");
		fix();
		ClientMainBaseActivity screen = launch(ClientMainBaseActivity.class,
				new Intent().putExtra("IsPramotor", true).putExtra("Title", "附近导购"));
		ListView lv = rows(screen, 1);
		assertEquals("天河门店", name(lv, 0));
		assertEquals("广东省广州市天河区附近门店", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());
		// Resolving the fix also stores the matching OfficialCity in prefs; with this data set its
		// ID is 110101.
		assertEquals(110101, ((OfficialCity) prefs().GetObjectValue("OfficialCity")).getID());

		// a wider range: the 12 km store joins, nearest first
		screen.findViewById(R.id.funBtn).performClick();
		// In promoter mode funBtn opens a dialog whose list holds the ranges; item 1 is the
		// second, wider one.
		ListView ranges = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst);
		ranges.performItemClick(null, 1, 1);
		lv = rows(screen, 2);
		assertEquals("西关门店", name(lv, 1));
		View row = lv.getAdapter().getView(1, null, lv);
		// The distance is shown with one decimal and "km", and this row's phone button is hidden.
		assertEquals("12.4km", ((TextView) row.findViewById(R.id.tv_Distance)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.ibtn_phone).getVisibility());

		// In promoter mode a row click opens the store's details with its promoters, not the
		// e-shop.
		lv.performItemClick(null, 0, 0);
		ClientInfoBaseActivity store = follow(screen, ClientInfoBaseActivity.class);
		assertEquals("天河门店", ((TextView) store.findViewById(R.id.ClientInfo_FullName)).getText().toString());
		assertEquals("门店", ((TextView) store.findViewById(R.id.ClientInfo_Type)).getText().toString());
		ListView promotors = (ListView) store.findViewById(R.id.lv_promotr);
		View promotor = promotors.getAdapter().getView(0, null, promotors);
		assertEquals("张敏", ((TextView) promotor.findViewById(R.id.tv_name)).getText().toString());
		// The promoter's phone button starts ACTION_DIAL with a tel: URI, so the dialer opens
		// instead of a call being placed.
		promotor.findViewById(R.id.ibtn_phone).performClick();
		Intent dial = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900139009", dial.getDataString());
	}

	@Test
	public void storesOfAChosenCityOpenTheEShopAndTheMap() throws Exception {
		signIn("liuna", "liuna2015");
		fix();
		ClientMainBaseActivity screen = launch(ClientMainBaseActivity.class, new Intent());
		rows(screen, 1);

		screen.findViewById(R.id.bt_alteraddress).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		Spinner areas = (Spinner) cities.findViewById(R.id.areaSpiner);
		// The dialog first loads 2 areas; changing the province before that settles would overlap
		// its still-running requests.
		waitUntil(settled(areas, 2));
		((Spinner) cities.findViewById(R.id.provinceSpiner)).setSelection(1);
		waitUntil(settled(areas, 1));
		idle();
		cities.findViewById(R.id.btn_OK).performClick();
		final ListView lv = rows(screen, 1);
		// The row count stays at 1 while the row changes from 天河门店 to 朝阳门店, so the count cannot
		// show that the reload finished; this waits on the name instead.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "朝阳门店".equals(name(lv, 0));
			}
		});
		// A chosen city's label is the province, city and district joined with spaces, unlike the
		// nearby header, which has no spaces.
		assertEquals("北京市 北京市 朝阳区", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());

		// Without IsPramotor a row click opens the e-shop for that store and passes the store as
		// the Client extra.
		lv.performItemClick(null, 0, 0);
		Intent eshop = nextStarted(screen);
		assertEquals(EShopProductListActivity.class.getName(), eshop.getComponent().getClassName());
		assertEquals("朝阳门店", ((ClientInfo) eshop.getSerializableExtra("Client")).getFullName());

		// In this mode funBtn opens the map of the listed stores instead of the range dialog.
		screen.findViewById(R.id.funBtn).performClick();
		ClientLocationInfo map = follow(screen, ClientLocationInfo.class);
		ListView places = (ListView) map.findViewById(R.id.lv_location);
		assertEquals(1, places.getAdapter().getCount());
		assertEquals("朝阳门店", ((TextView) places.getAdapter().getView(0, null, places).findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void theMapHandsAStoresCoordinatesToTheDevicesMapApp() throws Exception {
		signIn("liuna", "liuna2015");
		fix();
		ClientMainBaseActivity screen = launch(ClientMainBaseActivity.class, new Intent().putExtra("IsPramotor", true));
		ListView lv = rows(screen, 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_location).performClick();
		ClientLocationInfo map = follow(screen, ClientLocationInfo.class);
		ListView places = (ListView) map.findViewById(R.id.lv_location);
		assertEquals(1, places.getAdapter().getCount());
		places.performItemClick(null, 0, 0);
		Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// Only the prefix is checked: the same coordinates serve as both centre and query, and a
		// label in parentheses follows them.
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:23.13,113.35?q=23.13,113.35("));

	}

	@Test
	public void withoutAKnownFixTheStoresWaitForTheNextFix() throws Exception {
		signIn("liuna", "liuna2015");
		// The permission and provider are set up as in fix, but there is no last known location,
		// so the screen starts without a position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ClientMainBaseActivity screen = launch(ClientMainBaseActivity.class, new Intent());
		assertNull(prefs().GetObjectValue("OfficialCity"));
		// the city is asked for before it is known
		screen.findViewById(R.id.bt_alteraddress).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_City);
		ShadowDialog.getLatestDialog().dismiss();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(22.54);
		l.setLongitude(113.93);
		// simulateLocation hands the new location to the provider's listeners; this fix carries no
		// extras, yet the list and the stored city 110201 still follow from it.
		shadowOf(lm).simulateLocation(l);
		assertEquals("南山门店", name(rows(screen, 1), 0));
		assertEquals(110201, ((OfficialCity) prefs().GetObjectValue("OfficialCity")).getID());
	}

	@Test
	public void aKnownCityWithoutAFixTakesTheNextFixToItsStores() throws Exception {
		signIn("liuna", "liuna2015");
		// A city stored before launch does not replace the fix: the list still comes from the
		// device's position.
		OfficialCity city = new OfficialCity();
		city.setID(110101);
		prefs().setObjectValue("OfficialCity", city);
		fix();
		ClientMainBaseActivity screen = launch(ClientMainBaseActivity.class, new Intent().putExtra("IsPramotor", true));
		assertEquals("天河门店", name(rows(screen, 1), 0));
	}
}
