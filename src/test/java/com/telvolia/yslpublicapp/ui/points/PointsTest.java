/*
 * Runs two scenarios for a member's points against the server data that PointsTestBase loads:
 * reading the balance and the point changes between two picked dates, and adding points with a
 * product code. The first test edits one change record in the server state, so those edits come
 * before signIn and any screen. It also switches the default locale, and restoreTheLocale puts it
 * back after every test, even a failing one.
 */
package com.telvolia.yslpublicapp.ui.points;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.ui.AssociatorIntegralDetailActivity;
import com.telvolia.yslpublicapp.ui.IntefralRechargeActivity;
import com.telvolia.yslpublicapp.ui.MyAffairsActivity;
import com.telvolia.yslpublicapp.ui.MyIntegralActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class PointsTest extends PointsTestBase {

	/** The device's locale, which a test may change. */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreTheLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void myPointsShowsTheBalanceAndTheChangesBetweenTwoDates() throws Exception {
		// a change of half a point, with its date alone and no expiry date, on a device whose decimals take a comma
		JsonObject change = find("pointsChanges", "ChangeTime", "2015-03-15T10:20:00");
		change.addProperty("Points", 100.5);
		// A date with no time part; row 1 below must show it as is, while row 0 shows a date with
		// minutes.
		change.addProperty("ChangeTime", "2015-03-15");
		change.remove("ExpiryDate");
		// German writes decimals with a comma, so the expected 1280.5 and 100.5 require these
		// screens to print a dot whatever the locale.
		Locale.setDefault(Locale.GERMANY);
		signIn("liuna", "liuna2015");
		// the member centre's balance is what it hands to my points
		MyAffairsActivity centre = launch(MyAffairsActivity.class, new Intent());
		waitUntil(() -> text(centre, R.id.tv_points).equals("1280.5分"));
		// tab6 of MainTabActivity holds this screen with the tab host's own intent, which carries the balance
		MyIntegralActivity my = launch(MyIntegralActivity.class, new Intent().putExtra("curTab", "tab6").putExtra("MyPoints", "1280.5"));
		assertEquals("我的积分1280.5分", text(my, R.id.bt_mypoint));
		my.findViewById(R.id.bt_integrallist).performClick();
		AssociatorIntegralDetailActivity detail = follow(my, AssociatorIntegralDetailActivity.class);
		// Months count from 0, so this picks 2015-01-01 and the next line picks 2015-12-31.
		pickDate(detail, R.id.startDataBtn, 2015, 0, 1);
		pickDate(detail, R.id.endDataBtn, 2015, 11, 31);
		detail.findViewById(R.id.bt_search).performClick();
		ListView list = (ListView) detail.findViewById(R.id.integralDetailList);
		// the change of 2014-12-01 lies outside the dates
		waitForRows(list, 2);
		assertEquals("2015-06-20 16:05", text(row(list, 0), R.id.changeTime));
		// Going by these two rows, a spend shows with its minus sign in points2 and an addition in
		// points, newest first.
		assertEquals("-600分", text(row(list, 0), R.id.points2));
		assertEquals("兑换订单1", text(row(list, 0), R.id.product));
		assertEquals("婴儿奶粉一段", text(row(list, 1), R.id.product));
		assertEquals("100.5分", text(row(list, 1), R.id.points));
		assertEquals("2015-03-15", text(row(list, 1), R.id.changeTime));
	}

	@Test
	public void aProductCodeAddsItsPointsOnce() throws Exception {
		signIn("liuna", "liuna2015");
		IntefralRechargeActivity recharge = launch(IntefralRechargeActivity.class, new Intent());
		((EditText) recharge.findViewById(R.id.productCode)).setText("8866001234");
		recharge.findViewById(R.id.rechargeBtn).performClick();
		waitForToast("积分充值成功，增加积分100分,余额:1380分");
		JsonObject account = account("liuna");
		// 1280.5 plus the code's 100; the toast shows 1380 while the account keeps the half point.
		assertEquals(1380.5, account.get("PointsBalance").getAsDouble(), 0.001);
		assertEquals(1980.5, account.getAsJsonObject("PointsInfo").get("TotalAddUpPoints").getAsDouble(), 0.001);
		// the same code again, then one the club never issued
		recharge.findViewById(R.id.rechargeBtn).performClick();
		waitForToast("增加积分出错！");
		((EditText) recharge.findViewById(R.id.productCode)).setText("1234567890");
		recharge.findViewById(R.id.rechargeBtn).performClick();
		waitForToast("产品积分码验证失败！");
		// Neither failed attempt changed the balance.
		assertEquals(1380.5, account.get("PointsBalance").getAsDouble(), 0.001);
	}
}
