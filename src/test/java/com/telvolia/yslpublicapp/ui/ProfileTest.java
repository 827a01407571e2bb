/*
 * Exercises the member profile form against profile.json. Opening the form waits for the
 * profession and home-role lists to load. The tests then fill fields through list dialogs, date
 * pickers and a city spinner, save, and check the server's member record. Covered cases are the
 * first-time flow that blocks Back until the profile is saved, a member load that fails with the
 * server stopped, and validation by the form and then by the server.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soapstub.State;

public class ProfileTest extends AppTestBase {

	@Override
	protected String dataFile() {
		return "profile.json";
	}

	/**
	 * Reads a login's member record from the current server state.
	 */
	private JsonObject member(String login) {
		return State.member(server.state().accountByLogin(login));
	}

	/** Opens the profile and waits for the member and the two lists. */
	private static AssociatorInfoActivity open(Intent intent) throws Exception {
		return ready(launch(AssociatorInfoActivity.class, intent));
	}

	/**
	 * Polls the screen's private VocationData and HomeRoleData fields, because the screen exposes
	 * no loaded state. Both must be non-null before choose can pick from their lists.
	 */
	private static AssociatorInfoActivity ready(final AssociatorInfoActivity screen) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return loaded(screen, "VocationData") && loaded(screen, "HomeRoleData");
			}
		});
		return screen;
	}

	/**
	 * Uses reflection on AssociatorInfoActivity's declared fields. A renamed field makes
	 * getDeclaredField throw NoSuchFieldException instead of returning false.
	 */
	private static boolean loaded(Object screen, String field) throws Exception {
		java.lang.reflect.Field f = AssociatorInfoActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(screen) != null;
	}

	/**
	 * Opens the button's list dialog and clicks the row at position. Positions are zero-based, so
	 * choose(screen, R.id.bt_Vocation, 2) picks the third row.
	 */
	private static void choose(AssociatorInfoActivity screen, int button, int position) {
		screen.findViewById(button).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst)).performItemClick(null, position, position);
	}

	/**
	 * m is zero-based, as in DatePicker, so pickDate(screen, R.id.babybirthday, 2015, 2, 8) shows
	 * 2015-03-08 in the field.
	 */
	private static void pickDate(AssociatorInfoActivity screen, int field, int y, int m, int d) throws Exception {
		screen.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StoresTest.idle();
	}

	/**
	 * Selects only once the adapter holds exactly count entries, so the expected list is in place
	 * before the selection is made.
	 */
	private static void select(final Spinner spinner, final int count, int position) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter() != null && spinner.getAdapter().getCount() == count;
			}
		});
		spinner.setSelection(position);
	}

	@Test
	public void aNewMemberCompletesTheProfileBeforeLeavingAndSeesItAgain() throws Exception {
		signIn("13900139002", "wf123456");
		MyAffairsActivity centre = launch(MyAffairsActivity.class, new Intent());
		AssociatorInfoActivity screen = ready(follow(centre, AssociatorInfoActivity.class));
		// Opened from the member centre for a member without a profile, the screen gets isFrst
		// set.
		assertTrue(screen.getIntent().getBooleanExtra("isFrst", false));
		assertEquals("13900139002", text(screen, R.id.registerPhone));

		// While the profile is incomplete, Back is refused with a toast and the screen stays open.
		screen.findViewById(R.id.navBack).performClick();
		assertEquals("请您完善您的会员资料，以便进行积分充值及兑换!", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.associatorName)).setText("王芳");
		((EditText) screen.findViewById(R.id.babyName)).setText("豆豆");
		choose(screen, R.id.bt_Vocation, 2);
		choose(screen, R.id.bt_HomeRole, 0);
		pickDate(screen, R.id.babybirthday, 2015, 2, 8);
		// (1990, 9, 1) is stored as 1990-10-01 because the month is zero-based.
		pickDate(screen, R.id.associatorAge, 1990, 9, 1);
		assertEquals("职员", text(screen, R.id.bt_Vocation));
		assertEquals("2015-03-08", text(screen, R.id.babybirthday));

		screen.findViewById(R.id.tv_city).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		// The area spinner is set once it holds two entries. The dialog's OK then writes the city
		// with spaces between its parts.
		select((Spinner) cities.findViewById(R.id.areaSpiner), 2, 1);
		StoresTest.idle();
		cities.findViewById(R.id.btn_OK).performClick();
		assertEquals("广东省 广州市 越秀区", text(screen, R.id.tv_city));

		screen.findViewById(R.id.funBtn).performClick();
		waitForToast("资料更新成功!");
		JsonObject m = member("13900139002");
		assertEquals("王芳", m.get("RealName").getAsString());
		// The chosen rows arrive on the server as codes: profession row 2 as "3" and home-role row
		// 0 as "1".
		assertEquals("3", m.get("Vocation").getAsString());
		assertEquals("1", m.get("HomeRole").getAsString());
		assertEquals("1990-10-01", m.get("UserBirthDay").getAsString());
		assertEquals(110102, m.get("OfficialCity").getAsInt());
		// Saving gives the member a positive CRMID, where it was 0 before.
		assertTrue(m.get("CRMID").getAsInt() > 0);

		// the member info comes back with the new CRMID; now Back leaves
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((com.telvolia.yslpublicapp.entity.Member) prefs().GetObjectValue("Member")).getCRMID() > 0;
			}
		});
		// Back finishes the screen only after the saved Member holds that CRMID.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// Reopening shows the saved values. The city loads later and without spaces.
		final AssociatorInfoActivity again = open(new Intent());
		assertEquals("王芳", text(again, R.id.associatorName));
		assertEquals("豆豆", text(again, R.id.babyName));
		assertEquals("2015-03-08", text(again, R.id.babybirthday));
		assertEquals("职员", text(again, R.id.bt_Vocation));
		assertEquals("妈妈", text(again, R.id.bt_HomeRole));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "广东省广州市越秀区".equals(text(again, R.id.tv_city));
			}
		});
	}

	@Test
	public void backLeavesAProfileWhoseMemberFailedToLoad() throws Exception {
		signIn("liuna", "liuna2015");
		// With the server stopped, the member load fails and an alert appears; Back must still
		// finish the screen.
		server.stop();
		AssociatorInfoActivity screen = launch(AssociatorInfoActivity.class, new Intent());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theFormAndTheServerRefuseBadValuesAndAGoodSaveReturnsToTheMemberCentre() throws Exception {
		signIn("13900139002", "wf123456");
		AssociatorInfoActivity screen = open(new Intent().putExtra("isFrst", true));
		// The form checks the name first and then the home role, before anything reaches the
		// server. CRMID is still 0 afterwards.
		screen.findViewById(R.id.funBtn).performClick();
		assertEquals("请输入会员姓名!", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.associatorName)).setText("王芳");
		screen.findViewById(R.id.funBtn).performClick();
		assertEquals("请选择与宝宝关系!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, member("13900139002").get("CRMID").getAsInt());

		// Switches to another member whose referrer fields are enabled.
		signIn("zhaoli", "zl123456");
		screen = open(new Intent());
		assertEquals("多多", text(screen, R.id.babyName));
		EditText referrer = (EditText) screen.findViewById(R.id.ev_ReferrerMobile);
		EditText promotor = (EditText) screen.findViewById(R.id.ev_ReferrerPomoterMobile);
		assertTrue(referrer.isEnabled() && promotor.isEnabled());
		// Each row is a referrer number, a promoter number and the expected refusal. The rows
		// cover a ten-digit referrer, an ineligible referrer and an invalid promoter.
		String[][] cases = { { "1380013800", "13900139009", "推荐人号码不符合规则!" },
				{ "13600136000", "13900139009", "推荐人不符合推荐资格!" },
				{ "13800138001", "13900000000", "推荐导购号码无效!" } };
		for (String[] c : cases) {
			referrer.setText(c[0]);
			promotor.setText(c[1]);
			screen.findViewById(R.id.funBtn).performClick();
			waitForToast(c[2]);
		}
		// After the refused saves, the server's ReferrerMobile is 13800138001.
		assertEquals("13800138001", member("zhaoli").get("ReferrerMobile").getAsString());
		promotor.setText("13900139009");
		((EditText) screen.findViewById(R.id.homeAddress)).setText("越秀路 2 号");
		// With a valid promoter the save succeeds, and since this is not a first visit it starts
		// the member centre.
		screen.findViewById(R.id.funBtn).performClick();
		assertEquals(MyAffairsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("越秀路 2 号", member("zhaoli").get("Address").getAsString());
	}
}
