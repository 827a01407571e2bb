package com.telvolia.yslpublicapp.ui.points;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.ui.AssociatorIntegralDetailActivity;
import com.telvolia.yslpublicapp.ui.IntefralRechargeActivity;
import com.telvolia.yslpublicapp.ui.MyIntegralActivity;

import org.junit.Test;

public class PointsTest extends PointsTestBase {

	@Test
	public void myPointsShowsTheBalanceAndTheChangesBetweenTwoDates() throws Exception {
		signIn("liuna", "liuna2015");
		// tab6 of MainTabActivity holds this screen with the tab host's own intent, which carries the balance
		MyIntegralActivity my = launch(MyIntegralActivity.class, new Intent().putExtra("curTab", "tab6").putExtra("MyPoints", "1280.5"));
		assertEquals("我的积分1280.5分", text(my, R.id.bt_mypoint));
		my.findViewById(R.id.bt_integrallist).performClick();
		AssociatorIntegralDetailActivity detail = follow(my, AssociatorIntegralDetailActivity.class);
		pickDate(detail, R.id.startDataBtn, 2015, 0, 1);
		pickDate(detail, R.id.endDataBtn, 2015, 11, 31);
		detail.findViewById(R.id.bt_search).performClick();
		ListView list = (ListView) detail.findViewById(R.id.integralDetailList);
		// the change of 2014-12-01 lies outside the dates
		waitForRows(list, 2);
		assertEquals("2015-06-20 16:05", text(row(list, 0), R.id.changeTime));
		assertEquals("-600分", text(row(list, 0), R.id.points2));
		assertEquals("兑换订单1", text(row(list, 0), R.id.product));
		assertEquals("婴儿奶粉一段", text(row(list, 1), R.id.product));
		assertEquals("100分", text(row(list, 1), R.id.points));
	}

	@Test
	public void aProductCodeAddsItsPointsOnce() throws Exception {
		signIn("liuna", "liuna2015");
		IntefralRechargeActivity recharge = launch(IntefralRechargeActivity.class, new Intent());
		((EditText) recharge.findViewById(R.id.productCode)).setText("8866001234");
		recharge.findViewById(R.id.rechargeBtn).performClick();
		waitForToast("积分充值成功，增加积分100分,余额:1380分");
		JsonObject account = account("liuna");
		assertEquals(1380.5, account.get("PointsBalance").getAsDouble(), 0.001);
		assertEquals(1980.5, account.getAsJsonObject("PointsInfo").get("TotalAddUpPoints").getAsDouble(), 0.001);
		// the same code again, then one the club never issued
		recharge.findViewById(R.id.rechargeBtn).performClick();
		waitForToast("增加积分出错！");
		((EditText) recharge.findViewById(R.id.productCode)).setText("1234567890");
		recharge.findViewById(R.id.rechargeBtn).performClick();
		waitForToast("产品积分码验证失败！");
		assertEquals(1380.5, account.get("PointsBalance").getAsDouble(), 0.001);
	}
}
