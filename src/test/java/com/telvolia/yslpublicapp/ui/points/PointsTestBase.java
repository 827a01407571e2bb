/*
 * Shared setup and helpers for the points tests. It points AppTestBase at points.json and clears
 * statics the app keeps between tests. find and account read the server's JSON state, which a test
 * may edit before launching screens. row, waitForRows and pickDate drive lists and dialogs, and
 * allGifts and openGift wait for each screen's data before returning it.
 */
package com.telvolia.yslpublicapp.ui.points;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.model.provider.database.MCDatabaseHelper;
import com.telvolia.yslpublicapp.ui.IntefralExchangeDetailActivity;
import com.telvolia.yslpublicapp.ui.IntefralExchangeDirActivity;
import com.telvolia.yslpublicapp.ui.IntefralExchangeListActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signs in a member of src/test/resources/server/points.json and reads screens and server state. */
public abstract class PointsTestBase extends AppTestBase {

	@Override
	protected String dataFile() {
		return "points.json";
	}

	/** Each test starts with an empty cart: the app keeps its database helper and cart count in statics. */
	@Before
	public void emptyCart() throws Exception {
		// Both fields are private statics, hence reflection and the null target; clearing them
		// keeps an earlier test's database objects out of this one.
		for (String name : new String[] { "mDatabaseManager", "mSQLiteDatabase" }) {
			Field f = MCDatabaseHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		IntefralExchangeDirActivity.shopcartNum = 0;
	}

	/** The member's account in the stand-in's data. */
	protected JsonObject account(String loginName) {
		return server.state().accountByLogin(loginName);
	}

	/**
	 * Matches by string form, so a value of 100 finds a field holding 100 or "100". It returns the
	 * first match or null, and an entry lacking the field throws a NullPointerException from
	 * getAsString.
	 */
	protected JsonObject find(String section, String name, Object value) {
		for (com.google.gson.JsonElement e : server.state().array(section)) {
			if (e.getAsJsonObject().get(name).getAsString().equals(String.valueOf(value))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Row i of a list or grid, as its adapter draws it. */
	protected static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a new row on every call.
		return list.getAdapter().getView(i, null, list);
	}

	/** Waits until the adapter of the list has this many rows. */
	protected static void waitForRows(final AdapterView<?> list, final int count) throws Exception {
		// The adapter may be unset until the screen's data arrives, hence the null check.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** Taps the date button and picks the date in the screen's date dialog. */
	protected static void pickDate(Activity screen, int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main thread, so the button's text is updated before
		// the check. Since month is 0-based, (2015, 0, 1) must read 2015-01-01.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format("%d-%02d-%02d", year, month + 1, day), text(screen, button));
	}

	/** The list of all gifts, by points: 积木套装 300, 婴儿奶粉一段 600, 幼儿奶粉三段 900, 毛绒小熊 1200. */
	protected IntefralExchangeListActivity allGifts() throws Exception {
		signIn("liuna", "liuna2015");
		IntefralExchangeListActivity list = launch(IntefralExchangeListActivity.class,
				new Intent().putExtra("name", "积分商城").putExtra("id", "0"));
		// Five rows: the four gifts above and one more.
		waitForRows(gifts(list), 4 + 1);
		return list;
	}

	protected static ListView gifts(IntefralExchangeListActivity list) {
		return (ListView) list.findViewById(R.id.intefralexchangelist_list);
	}

	protected IntefralExchangeDetailActivity openGift(IntefralExchangeListActivity list, int position) throws Exception {
		// No view is passed, and the row id is given as equal to the position.
		gifts(list).performItemClick(null, position, position);
		final IntefralExchangeDetailActivity detail = follow(list, IntefralExchangeDetailActivity.class);
		// The stock line appears only once the gift's details have loaded.
		waitUntil(() -> text(detail, R.id.interfralexchangeDetail_number).startsWith("库存"));
		return detail;
	}
}
