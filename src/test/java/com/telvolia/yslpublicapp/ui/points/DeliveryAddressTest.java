/*
 * Tests of the delivery address screens: listing, adding with field checks, editing, making an
 * address the default and deleting, all against the fake server of PointsTestBase. addresses signs
 * in and waits for the list, edit opens a row's modify screen once its city has loaded, and
 * pickCity accepts the first entry of each city spinner. Every change is checked both on screen
 * and in server state through find, so each test depends on the two addresses of the starting
 * data.
 */
package com.telvolia.yslpublicapp.ui.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.DeliveryAddress;
import com.telvolia.yslpublicapp.ui.AddAddressActivity;
import com.telvolia.yslpublicapp.ui.DeliveryAddressActivity;
import com.telvolia.yslpublicapp.ui.ModifyAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeliveryAddressTest extends PointsTestBase {

	/**
	 * The list fills asynchronously, so callers get it only after count rows have arrived.
	 */
	private DeliveryAddressActivity addresses(int count) throws Exception {
		signIn("liuna", "liuna2015");
		DeliveryAddressActivity list = launch(DeliveryAddressActivity.class, new Intent());
		waitForRows((ListView) list.findViewById(R.id.address_list), count);
		return list;
	}

	private ModifyAddressActivity edit(DeliveryAddressActivity addresses, int position) throws Exception {
		ListView list = (ListView) addresses.findViewById(R.id.address_list);
		// No row view is passed; the position doubles as the item id.
		list.performItemClick(null, position, position);
		ModifyAddressActivity modify = follow(addresses, ModifyAddressActivity.class);
		// The modify screen fills its city by a later lookup; waiting for the province prefix
		// keeps reads and saves from seeing an empty city.
		waitUntil(() -> text(modify, R.id.tv_city).startsWith("广东省"));
		return modify;
	}

	private static String city(ListView list, int position) {
		// The full city name is set on the row's entity by its own lookup and stays empty until
		// that answer arrives.
		return ((DeliveryAddress) list.getAdapter().getItem(position)).getCityFullName();
	}

	private static void set(AddAddressActivity screen, int field, String value) {
		((EditText) screen.findViewById(field)).setText(value);
	}

	/** Picks the first entry of each spinner of the city dialog, then OK. */
	private static void pickCity() throws Exception {
		// The latest dialog is the city picker opened by the tv_city click just before.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.provinceSpiner, R.id.citySpiner, R.id.areaSpiner }) {
			Spinner spinner = (Spinner) dialog.findViewById(id);
			// Each spinner is filled by its own load; a loaded spinner selects position 0 by
			// default, which is what "first entry" means here.
			waitUntil(() -> spinner.getAdapter() != null && spinner.getSelectedView() != null);
		}
		dialog.findViewById(R.id.btn_OK).performClick();
	}

	@Test
	public void theAddressesShowTheirOwnCityNamesAndAnEditKeepsTheDefault() throws Exception {
		DeliveryAddressActivity addresses = addresses(2);
		ListView list = (ListView) addresses.findViewById(R.id.address_list);
		// Both lookups must have finished before the row texts can be compared.
		waitUntil(() -> !city(list, 0).isEmpty() && !city(list, 1).isEmpty());
		assertEquals("广东省 广州市 天河区", text(row(list, 0), R.id.deliveryCity));
		assertEquals("广东省 深圳市 南山区", text(row(list, 1), R.id.deliveryCity));
		// each row's city lookup asks for the row's own city, whichever row was drawn last
		assertEquals(110101, addresses.getRequestContent(0).Params.get("CityID"));
		assertEquals(110201, addresses.getRequestContent(1).Params.get("CityID"));
		// Row 0 (ID 1) is the default address and shows the xuanzhong marker.
		assertEquals(R.drawable.xuanzhong,
				shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_setDefault)).getDrawable()).getCreatedFromResId());
		ModifyAddressActivity modify = edit(addresses, 0);
		assertEquals("广东省广州市天河区", text(modify, R.id.tv_city));
		((EditText) modify.findViewById(R.id.detailAddress)).setText("示例路 18 号 3 单元 502");
		modify.findViewById(R.id.funBtn).performClick();
		waitForToast("地址修改成功!");
		// Row 0 is the record with ID 1; editing the address must not clear its default flag.
		JsonObject saved = find("deliveryAddresses", "ID", 1);
		assertEquals("示例路 18 号 3 单元 502", saved.get("Address").getAsString());
		assertTrue(saved.get("IsDefault").getAsBoolean());
	}

	@Test
	public void aNewAddressNeedsACityAnAddressAPhoneANameAndAValidEmail() throws Exception {
		DeliveryAddressActivity addresses = addresses(2);
		addresses.findViewById(R.id.funBtn).performClick();
		AddAddressActivity add = follow(addresses, AddAddressActivity.class);
		// Submitting an empty form shows that the city is checked first; the checks below come in
		// the order city, detail address, phone, name, email.
		add.findViewById(R.id.funBtn).performClick();
		waitForToast("请输入收货城市!");
		add.findViewById(R.id.tv_city).performClick();
		// OK before the areas have come changes nothing
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_OK).performClick();
		// The city field stays empty because the premature OK was ignored.
		assertEquals("", text(add, R.id.tv_city));
		pickCity();
		assertEquals("广东省 广州市 天河区", text(add, R.id.tv_city));
		set(add, R.id.detailAddress, "示例路");
		add.findViewById(R.id.funBtn).performClick();
		// "示例路" alone is refused as a detail address, while "示例路 66 号" passes.
		waitForToast("请输入收货详细地址!");
		set(add, R.id.detailAddress, "示例路 66 号");
		add.findViewById(R.id.funBtn).performClick();
		waitForToast("请输入收货人联系方式!");
		set(add, R.id.phoneNum, "13900139002");
		add.findViewById(R.id.funBtn).performClick();
		waitForToast("请输入收货人姓名!");
		set(add, R.id.deliveryPerson, "王芳");
		set(add, R.id.emailAddress, "wangfang.example.com");
		add.findViewById(R.id.funBtn).performClick();
		waitForToast("邮箱格式不正确，请重新输入!");
		set(add, R.id.emailAddress, "wangfang@example.com");
		add.findViewById(R.id.funBtn).performClick();
		waitForToast("地址增加成功!");
		assertTrue(add.isFinishing());
		// The new record gets ID 3, the city 110101 from the first spinner entries, and is not the
		// default.
		JsonObject saved = find("deliveryAddresses", "ID", 3);
		assertEquals(110101, saved.get("OfficialCity").getAsInt());
		assertFalse(saved.get("IsDefault").getAsBoolean());
		// the same address a second time
		add.findViewById(R.id.funBtn).performClick();
		waitForToast("不可重复新增相同的地址!");
		// The refused duplicate leaves the server with three addresses.
		assertEquals(3, server.state().array("deliveryAddresses").size());
	}

	@Test
	public void anAddressBecomesTheDefaultOrIsDeleted() throws Exception {
		DeliveryAddressActivity addresses = addresses(2);
		ModifyAddressActivity modify = edit(addresses, 1);
		// Setting row 1 (ID 2) as default takes the flag away from ID 1, so only one default
		// remains.
		modify.findViewById(R.id.btn_setdefault).performClick();
		waitForToast("设置成功!");
		assertTrue(find("deliveryAddresses", "ID", 2).get("IsDefault").getAsBoolean());
		assertFalse(find("deliveryAddresses", "ID", 1).get("IsDefault").getAsBoolean());
		// After setting the default the modify screen returns to the address list.
		DeliveryAddressActivity again = follow(modify, DeliveryAddressActivity.class);
		waitForRows((ListView) again.findViewById(R.id.address_list), 2);
		// Row 0 of the refreshed list is still ID 1, which the delete below removes.
		ModifyAddressActivity second = edit(again, 0);
		second.findViewById(R.id.btn_del).performClick();
		waitForToast("删除成功!");
		assertNull(find("deliveryAddresses", "ID", 1));
		// Only ID 2 remains out of the starting two.
		assertEquals(1, server.state().array("deliveryAddresses").size());
	}
}
