/*
 * Tests of the points exchange order flow: gift to cart to order screen, address choice, SMS code
 * and submission, then the order list, the order detail, cancelling and changing an accepted
 * order's address. checkout must come before submit: it leaves the order screen holding the
 * default address, and submit reads the code the fake server sent to the account's phone. Results
 * are checked in server state afterwards: points balance, gift stock, order records and the static
 * cart counter.
 */
package com.telvolia.yslpublicapp.ui.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.ExchangeOrderGiftAdapter;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.entity.ExchangeOrder;
import com.telvolia.yslpublicapp.ui.DeliveryAddressActivity;
import com.telvolia.yslpublicapp.ui.ExchangeOrderDetailActivity;
import com.telvolia.yslpublicapp.ui.IntefralExchangeDetailActivity;
import com.telvolia.yslpublicapp.ui.IntefralExchangeDirActivity;
import com.telvolia.yslpublicapp.ui.MyExchangeOrderActivity;
import com.telvolia.yslpublicapp.ui.MyShopCartActivity;
import com.telvolia.yslpublicapp.ui.OrderAddAddressActivity;
import com.telvolia.yslpublicapp.ui.OrderModifyAddressActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExchangeOrderTest extends PointsTestBase {
	/**
	 * Key under which the gift image of the order is cached in the image loader's memory cache.
	 */
	static final String IMAGE = "5d1c7a3e-2f4b-4c8e-9a61-0b7e3f2d9c14";

	/** Puts the gift at this position of the list of all gifts in the cart and goes to the order screen. */
	private OrderAddAddressActivity checkout(int position) throws Exception {
		// In the all-gifts list position 1 is gift 101 at 600 points and position 0 is gift 201.
		IntefralExchangeDetailActivity detail = openGift(allGifts(), position);
		detail.findViewById(R.id.interfralexchangeDetail_buynow).performClick();
		MyShopCartActivity cart = follow(detail, MyShopCartActivity.class);
		waitForRows((ListView) cart.findViewById(R.id.myshopcart_list), 1);
		// the exchange start point comes by its own call, and shows nowhere on the cart
		Field startPoints = MyShopCartActivity.class.getDeclaredField("startPoints");
		startPoints.setAccessible(true);
		waitUntil(() -> startPoints.getInt(cart) == 500);
		cart.findViewById(R.id.funBtn).performClick();
		OrderAddAddressActivity order = follow(cart, OrderAddAddressActivity.class);
		// The order screen fetches the default address's city on its own; returning before that
		// would let submit send an incomplete address.
		waitUntil(() -> text(order, R.id.tv_city).equals("广东省广州市天河区"));
		return order;
	}

	/** Asks for the SMS code, types it in and submits the order. */
	private void submit(OrderAddAddressActivity order) throws Exception {
		order.findViewById(R.id.getChecksumBtn).performClick();
		waitForToast("已发送校验码，请查收短信，若收不到验证码，请拨打400-000-0000!");
		((EditText) order.findViewById(R.id.checkCodeET)).setText(server.lastCode("13800138001"));
		order.findViewById(R.id.funBtn).performClick();
	}

	private MyExchangeOrderActivity orders(int count) throws Exception {
		signIn("liuna", "liuna2015");
		MyExchangeOrderActivity orders = launch(MyExchangeOrderActivity.class, new Intent());
		waitForRows((ListView) orders.findViewById(R.id.order_list), count);
		return orders;
	}

	private ExchangeOrderDetailActivity openOrder(MyExchangeOrderActivity orders) throws Exception {
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		list.performItemClick(null, 0, 0);
		return follow(orders, ExchangeOrderDetailActivity.class);
	}

	@Test
	public void theCartIsExchangedToASavedAddressWithTheSmsCode() throws Exception {
		OrderAddAddressActivity order = checkout(1);
		assertEquals("积分余额1280.5分", text(order, R.id.addAddr_userPoint));
		assertEquals("示例路 18 号 3 单元 501", text(order, R.id.detailAddress));
		order.findViewById(R.id.bt_checkaddress).performClick();
		DeliveryAddressActivity pick = follow(order, DeliveryAddressActivity.class);
		ListView saved = (ListView) pick.findViewById(R.id.address_list);
		waitForRows(saved, 2);
		saved.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The address list's result is delivered by hand; the request intent is built fresh.
		shadowOf(order).receiveResult(new Intent(order, DeliveryAddressActivity.class), Activity.RESULT_OK,
				shadowOf(pick).getResultIntent());
		assertEquals("科技园示例大厦 12 楼", text(order, R.id.detailAddress));
		// Choosing an address triggers a new city lookup for it, here the Shenzhen address.
		waitUntil(() -> text(order, R.id.tv_city).equals("广东省深圳市南山区"));
		submit(order);
		waitForToast("订单提交成功!");
		// On success the order screen finishes and opens the order list.
		MyExchangeOrderActivity list = follow(order, MyExchangeOrderActivity.class);
		assertTrue(order.isFinishing());
		waitForRows((ListView) list.findViewById(R.id.order_list), 2);
		assertEquals("我的积分兑换记录（2）", text(list, R.id.intefralExchangeCount));
		// The static cart counter drops to 0 once the cart has been exchanged.
		assertEquals(0, IntefralExchangeDirActivity.shopcartNum);
		JsonObject placed = find("exchangeOrders", "OrderID", 2);
		assertEquals(110201, placed.get("OfficialCity").getAsInt());
		assertEquals("科技园示例大厦 12 楼", placed.get("Address").getAsString());
		// One gift 101 costs 600 points: 1280.5 − 600 = 680.5, and its stock goes from 10 to 9.
		assertEquals(680.5, account("liuna").get("PointsBalance").getAsDouble(), 0.001);
		assertEquals(9, find("gifts", "ID", 101).get("Stock").getAsInt());
	}

	@Test
	public void aCartBelowTheExchangeThresholdIsRefused() throws Exception {
		// Gift 201 alone falls below the 500-point start, so submission is refused and the screen
		// finishes with balance and stock unchanged.
		OrderAddAddressActivity order = checkout(0);
		submit(order);
		waitForToast("500分起兑，请选择更多的礼品，谢谢!");
		assertTrue(order.isFinishing());
		assertEquals(1280.5, account("liuna").get("PointsBalance").getAsDouble(), 0.001);
		assertEquals(1, find("gifts", "ID", 201).get("Stock").getAsInt());
	}

	@Test
	public void theOrderListShowsGiftImagesAndCancellingGivesThePointsBack() throws Exception {
		MyExchangeOrderActivity orders = orders(1);
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		assertEquals("2015-06-20 16:05", text(row(list, 0), R.id.AcceptDateTV));
		assertEquals("已受理", text(row(list, 0), R.id.orderStateTV));
		assertEquals("600分", text(row(list, 0), R.id.totalPointsTV));
		ListView gifts = (ListView) row(list, 0).findViewById(R.id.order_giftlist);
		assertEquals("婴儿奶粉一段", text(row(gifts, 0), R.id.tv_gift_name));
		// The order row's gift image downloads asynchronously; the test waits until it is in the
		// memory cache.
		waitUntil(() -> ImageLoader.getInstance().getBitmapFromMemoryCache(IMAGE) != null);
		// a row drawn again while its image downloads, to a folder of its own, starts no second download
		ExchangeOrderGiftAdapter pending = new ExchangeOrderGiftAdapter(orders, MCApplication.getInstance().DownLoadUrl,
				orders.getCacheDir().getPath(), ((ExchangeOrder) list.getAdapter().getItem(0)).getItems());
		ImageLoader.getInstance().clearCache();
		pending.getView(0, null, gifts);
		View again = pending.getView(0, null, gifts);
		// The second row drawn while the download is pending shows the ic_launcher placeholder.
		assertEquals(R.drawable.ic_launcher, shadowOf(again.findViewById(R.id.giftslist_image).getBackground()).getCreatedFromResId());
		waitUntil(() -> ImageLoader.getInstance().getBitmapFromMemoryCache(IMAGE) != null);
		ExchangeOrderDetailActivity detail = openOrder(orders);
		assertEquals("刘娜", text(detail, R.id.consigneeTV));
		assertEquals("订单已受理", text(row((ListView) detail.findViewById(R.id.historyList), 0), R.id.descriptionTV));
		assertEquals("1", text(row((ListView) detail.findViewById(R.id.productList), 0), R.id.quantityTV));
		detail.findViewById(R.id.cancleOrderBtn).performClick();
		// Cancelling asks for confirmation; only the positive button sends the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("取消订单成功!");
		assertNotNull(follow(detail, MyExchangeOrderActivity.class));
		JsonObject account = account("liuna");
		// Cancelling refunds the order's 600 points (1280.5 + 600 = 1880.5), resets
		// TotalExchangePoints to 0 and raises stock from 10 to 11.
		assertEquals(1880.5, account.get("PointsBalance").getAsDouble(), 0.001);
		assertEquals(0, account.getAsJsonObject("PointsInfo").get("TotalExchangePoints").getAsInt());
		assertEquals(11, find("gifts", "ID", 101).get("Stock").getAsInt());
		assertEquals("已取消", find("exchangeOrders", "OrderID", 1).get("StateName").getAsString());
	}

	@Test
	public void noOrdersSentAsJsonNullShowAnEmptyList() throws Exception {
		// The server answers the order list with JSON null instead of an array; the screen must
		// show a count of 0 rather than fail.
		server.register("GetMyExchangeOrderListJson", c -> c.enc("null"));
		MyExchangeOrderActivity orders = orders(0);
		waitUntil(() -> text(orders, R.id.intefralExchangeCount).equals("我的积分兑换记录（0）"));
	}

	@Test
	public void anAcceptedOrderTakesANewAddress() throws Exception {
		// Order 1 is in the accepted state, whose detail screen offers the address change.
		ExchangeOrderDetailActivity detail = openOrder(orders(1));
		detail.findViewById(R.id.modifyAddrBtn).performClick();
		OrderModifyAddressActivity modify = follow(detail, OrderModifyAddressActivity.class);
		waitUntil(() -> text(modify, R.id.tv_city).equals("广东省广州市天河区"));
		assertEquals("13800138001", text(modify, R.id.registerMobile));
		((EditText) modify.findViewById(R.id.detailAddress)).setText("示例路 20 号 1 单元 101");
		((EditText) modify.findViewById(R.id.deliveryPerson)).setText("王芳");
		modify.findViewById(R.id.funBtn).performClick();
		waitForToast("地址修改成功!");
		assertTrue(modify.isFinishing());
		JsonObject changed = find("exchangeOrders", "OrderID", 1);
		assertEquals("示例路 20 号 1 单元 101", changed.get("Address").getAsString());
		assertEquals("王芳", changed.get("Consignee").getAsString());
		// The address change adds to the order's ProcessHistory, which then holds two entries.
		assertEquals(2, changed.getAsJsonArray("ProcessHistory").size());
	}
}
