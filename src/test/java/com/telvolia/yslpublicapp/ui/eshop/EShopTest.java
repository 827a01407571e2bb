/*
 * Robolectric tests of the e-shop cover a store's product list, a product's detail and content,
 * the cart, checkout, and the order list and detail. They run against a server stub seeded from
 * eshop.json. The tests read its state, with find, store, product and order parsing entries
 * through Gson, and change that state in place to alter the stub's later answers. The cart is a
 * local database reached through ShopCardDBProvider, keyed by member CRMID and by a type: type 2
 * lines are products tied to a retailer, type 1 lines are gifts. Each test seeds prefs, the cart
 * or the stub, launches a screen, clicks, and checks cart lines, stub state, toasts and the next
 * started activity.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.EShopOrderProductAdapter;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.entity.ClientInfo;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.entity.Product;
import com.telvolia.yslpublicapp.entity.SaleOrder;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.ui.ClientMainBaseActivity;
import com.telvolia.yslpublicapp.ui.DeliveryAddressActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soapstub.State;

/** The e-shop: a store's products, a product's detail, the cart, checkout and the orders. */
public class EShopTest extends AppTestBase {
	/**
	 * The member id that the screens file cart lines under for the signed-in user; lines and
	 * emptyTheCart read and clear by this id.
	 */
	static final int CRMID = 200311;
	/**
	 * The key the product's image is cached under in ImageLoader's memory cache; tests poll for it
	 * to know the image has loaded.
	 */
	static final String MILK_IMAGE = "7c4e2a90-3b1d-4f5e-8a26-9d0f1b3c5e71";

	@Override
	protected String dataFile() {
		return "eshop.json";
	}

	/** The cart's database outlives each test's app (a static helper): start from an empty cart. */
	@Before
	public void emptyTheCart() {
		// Both line types are removed, gifts (1) and products (2), because the tests seed and
		// assert on each.
		cart().deleteGiftByMemberId(CRMID, 1);
		cart().deleteGiftByMemberId(CRMID, 2);
	}

	private JsonObject find(String section, String key, int id) {
		// Returns the entry of a stub array whose key field equals id; tests change it in place to
		// alter what the stub answers next.
		return State.byId(server.state().array(section), id, key);
	}

	private ClientInfo store() {
		// The first seeded retailer, which the assertions show has ID 501.
		return new Gson().fromJson(server.state().array("retailers").get(0), ClientInfo.class);
	}

	private Product product(int id) {
		return new Gson().fromJson(find("products", "ID", id), Product.class);
	}

	private SaleOrder order(int id) {
		return new Gson().fromJson(find("salesOrders", "OrderID", id), SaleOrder.class);
	}

	private static ShopCardDBProvider cart() {
		return new ShopCardDBProvider(RuntimeEnvironment.getApplication());
	}

	/** The member's cart lines of a type as "giftID x number @ price / retailer". */
	private static List<String> lines(int type) {
		List<String> lines = new ArrayList<String>();
		// The insert calls take (item, member, quantity, type, retailer), so
		// insertProduct(product(7), CRMID, 2, 2, 501) reads back here as "7 x2 @198.9 /501".
		Cursor c = cart().queryMyshopCart(CRMID, type);
		while (c.moveToNext())
			lines.add(c.getInt(c.getColumnIndex("giftID")) + " x" + c.getInt(c.getColumnIndex("buyNumber")) + " @"
					+ c.getFloat(c.getColumnIndex("giftPoint")) + " /" + c.getInt(c.getColumnIndex("Retailer")));
		// The cursor is closed before returning, and each call opens a fresh provider.
		c.close();
		return lines;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh view straight from the adapter with nothing recycled, rather than reading
		// the list's laid-out children.
		return list.getAdapter().getView(position, null, list);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The resource an order line's image shows, -1 for a picture. */
	private static int image(View line) {
		// Reads the resource id the shadowed drawable was created from; a bitmap set at run time
		// has none, which is how a loaded picture is told apart from R.drawable.company_logo.
		return shadowOf(((ImageView) line.findViewById(R.id.giftslist_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aNearbyStoreListsItsProductsWithImagesAddsToTheCartAndOpensADetail() throws Exception {
		signIn("liuna", "liuna2015");
		OfficialCity city = new OfficialCity();
		city.setID(110101);
		prefs().setObjectValue("OfficialCity", city);
		// The preset city and position let the store list load its one store without any device
		// fix.
		AMapLocation here = new AMapLocation("gps");
		here.setLatitude(23.131);
		here.setLongitude(113.352);
		MCApplication.getInstance().location = here;
		ClientMainBaseActivity stores = launch(ClientMainBaseActivity.class, new Intent());
		final ListView storeList = list(stores, R.id.lv_Client);
		waitUntil(() -> storeList.getAdapter() != null && storeList.getAdapter().getCount() == 1);
		storeList.performItemClick(null, 0, 0);

		EShopProductListActivity shop = follow(stores, EShopProductListActivity.class);
		final ListView products = list(shop, R.id.intefralexchangelist_list);
		// The product list loads asynchronously, so both products must be present before row 0 is
		// read.
		waitUntil(() -> products.getAdapter().getCount() == 2);
		View milk = row(products, 0);
		assertEquals("婴儿奶粉 1 段 900g", text(milk, R.id.giftslist_name));
		assertEquals("建议零售价:198.9元", text(milk, R.id.giftslist_actpoints));
		// Waits until the row's image is in the memory cache, which shows the list really loaded
		// the picture for this product.
		waitUntil(() -> ImageLoader.getInstance().getBitmapFromMemoryCache(MILK_IMAGE) != null);
		milk.findViewById(R.id.confirmBtn).performClick();
		// One confirm adds one unit of product 7 as a type 2 line, at its list price, for retailer
		// 501.
		assertEquals("[7 x1 @198.9 /501]", lines(2).toString());
		products.performItemClick(null, 0, 0);
		Intent detail = nextStarted(shop);
		assertEquals(EShopProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives both the product and the store that sells it.
		assertEquals(7, ((Product) detail.getSerializableExtra("Product")).getID());
		assertEquals(501, ((ClientInfo) detail.getSerializableExtra("Client")).getID());
	}

	@Test
	public void theProductListOpenedWithoutExtrasShowsNoProducts() throws Exception {
		signIn("liuna", "liuna2015");
		EShopProductListActivity shop = launch(EShopProductListActivity.class, new Intent());
		// With no Client extra there is no store to load products for, so the list stays empty.
		assertEquals(0, list(shop, R.id.intefralexchangelist_list).getAdapter().getCount());
	}

	@Test
	public void aProductAddedFromTheListGetsItsOwnLineBesideAGiftWithTheSameId() throws Exception {
		signIn("liuna", "liuna2015");
		Gift gift = new Gift();
		gift.setID(7);
		// A type 1 gift line with the same id 7 already exists before the list opens.
		cart().insertGift(gift, CRMID, 1, 1, 0);
		EShopProductListActivity shop = launch(EShopProductListActivity.class, new Intent().putExtra("Client", store()));
		final ListView products = list(shop, R.id.intefralexchangelist_list);
		waitUntil(() -> products.getAdapter().getCount() == 2);
		row(products, 0).findViewById(R.id.confirmBtn).performClick();
		row(products, 0).findViewById(R.id.confirmBtn).performClick();
		// Two clicks raise one product line to x2 instead of adding a second line; the gift line
		// is untouched because lines are kept apart by type.
		assertEquals("[7 x2 @198.9 /501]", lines(2).toString());
		assertEquals("[7 x1 @0.0 /0]", lines(1).toString());
	}

	@Test
	public void aProductsDetailAddsItsQuantityToTheCartAndShowsItsContent() throws Exception {
		signIn("liuna", "liuna2015");
		EShopProductDetailActivity detail = launch(EShopProductDetailActivity.class,
				new Intent().putExtra("Client", store()).putExtra("Product", product(7)));
		assertEquals("婴儿奶粉 1 段 900g", text(detail, R.id.interfralexchangeDetail_name));
		assertEquals("建议零售价:198.9元", text(detail, R.id.interfralexchangeDetail_point));
		assertEquals("商品规格:900g/罐", text(detail, R.id.interfralexchangeDetail_standard));
		// The quantity starts at 1, so one plus gives 2.
		detail.findViewById(R.id.btnPlus).performClick();
		detail.findViewById(R.id.interfralexchangeDetail_buy).performClick();
		assertEquals("已加入购物车!", ShadowToast.getTextOfLatestToast());
		assertEquals("[7 x2 @198.9 /501]", lines(2).toString());
		// Adding from the detail also stores the selling store as CMClient, which checkout later
		// reads.
		assertEquals(501, ((ClientInfo) prefs().GetObjectValue("CMClient")).getID());

		detail.findViewById(R.id.bt_detail).performClick();
		EShopProductContentActivity content = follow(detail, EShopProductContentActivity.class);
		// The content screen loads the product's description into the WebView as HTML.
		assertEquals("<center><p>配方奶粉，0-6 个月适用。</p></center>",
				shadowOf((android.webkit.WebView) content.findViewById(R.id.interfralexchangeDetail_description)).getLastLoadData().data);
	}

	@Test
	public void aDetailOpenedAgainShowsTheCartQuantityAndBuyNowUpdatesThatLine() throws Exception {
		signIn("liuna", "liuna2015");
		cart().insertProduct(product(7), CRMID, 2, 2, 501);
		EShopProductDetailActivity detail = launch(EShopProductDetailActivity.class,
				new Intent().putExtra("Client", store()).putExtra("Product", product(7)));
		// A detail opened for a product already in the cart shows that line's quantity, 2, instead
		// of 1.
		assertEquals("2", text(detail, R.id.numTV));
		detail.findViewById(R.id.btnPlus).performClick();
		// Buy now writes the shown quantity, 3, to the existing line and then opens the cart.
		detail.findViewById(R.id.interfralexchangeDetail_buynow).performClick();
		assertEquals("[7 x3 @198.9 /501]", lines(2).toString());
		assertEquals(EShopCartActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void theCartChangesQuantitiesDeletesLinesTotalsThemAndGoesToCheckout() throws Exception {
		signIn("liuna", "liuna2015");
		cart().insertProduct(product(7), CRMID, 1, 2, 501);
		cart().insertProduct(product(8), CRMID, 2, 2, 501);
		Gift gift = new Gift();
		gift.setID(3);
		// The type 1 gift line is not one of the cart screen's rows, so the list shows 2 rows.
		cart().insertGift(gift, CRMID, 1, 1, 0);
		EShopCartActivity cartScreen = launch(EShopCartActivity.class, new Intent());
		ListView lines = list(cartScreen, R.id.myshopcart_list);
		assertEquals(2, lines.getAdapter().getCount());
		// 1 × 198.9 + 2 × 9.9 = 218.7, with product 8 priced at 9.9.
		assertEquals("合计:218.7元", text(cartScreen, R.id.myshopcart_cartallPoint));
		assertEquals("单价:198.9元", text(row(lines, 0), R.id.giftslist_actpoints));
		row(lines, 0).findViewById(R.id.btnPlus).performClick();
		// Plus on row 0 takes product 7 to 2: 2 × 198.9 + 19.8 = 417.6.
		assertEquals("合计:417.6元", text(cartScreen, R.id.myshopcart_cartallPoint));
		row(lines, 1).findViewById(R.id.deleteGiftBtn).performClick();
		assertEquals(1, lines.getAdapter().getCount());
		// Deleting product 8's line leaves 397.8, and the line is removed from the database as
		// well.
		assertEquals("合计:397.8元", text(cartScreen, R.id.myshopcart_cartallPoint));
		assertEquals("[7 x2 @198.9 /501]", lines(2).toString());
		cartScreen.findViewById(R.id.funBtn).performClick();
		assertEquals(EShopOrderAddressActivity.class.getName(), nextStarted(cartScreen).getComponent().getClassName());
	}

	@Test
	public void checkoutSendsTheCartToAPickedAddressWithTheStoresModesAndEmptiesIt() throws Exception {
		signIn("liuna", "liuna2015");
		prefs().setObjectValue("CMClient", store());
		cart().insertProduct(product(7), CRMID, 2, 2, 501);
		cart().insertProduct(product(8), CRMID, 1, 2, 501);
		final EShopOrderAddressActivity checkout = launch(EShopOrderAddressActivity.class, new Intent());
		// 2 × 198.9 + 1 × 9.9 = 407.7, taken from the cart as it stands when the screen opens.
		assertEquals("订单金额407.7元", text(checkout, R.id.addAddr_userPoint));
		// the default address, with its own city's name in front
		waitUntil(() -> text(checkout, R.id.detailAddress).startsWith("广东省"));
		assertEquals("广东省广州市天河区示例路18号3单元501", text(checkout, R.id.detailAddress));

		checkout.findViewById(R.id.bt_checkaddress).performClick();
		// The address picker is started for a result; the test builds it by hand from that intent
		// and hands its result back with receiveResult.
		Intent pick = shadowOf(checkout).getNextStartedActivityForResult().intent;
		DeliveryAddressActivity addresses = Robolectric.buildActivity(DeliveryAddressActivity.class, pick).setup().get();
		final ListView addressList = list(addresses, R.id.address_list);
		waitUntil(() -> addressList.getAdapter() != null && addressList.getAdapter().getCount() == 2);
		addressList.performItemClick(null, 1, 1);
		shadowOf(checkout).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		// Clears any started activities still queued, so the later nextStarted sees what the
		// commit starts.
		shadowOf(checkout).clearNextStartedActivities();
		// Spaces are dropped so that only the address parts are compared, not the spacing between
		// them.
		waitUntil(() -> text(checkout, R.id.detailAddress).replace(" ", "").equals("广东省广州市越秀区越秀北路9号2楼"));
		assertEquals("刘明", text(checkout, R.id.deliveryPerson));

		checkout.findViewById(R.id.DeliveryModeSpiner).performClick();
		Dialog modes = ShadowDialog.getLatestDialog();
		((ListView) modes.findViewById(R.id.lst)).performItemClick(null, 1, 1);
		assertEquals("门店自提", text(checkout, R.id.DeliveryModeSpiner));
		assertEquals("现金", text(checkout, R.id.BalanceModeSpiner));
		((TextView) checkout.findViewById(R.id.remark)).setText("下午送");
		checkout.findViewById(R.id.commitExchangeBtn).performClick();

		assertEquals(EShopOrderListActivity.class.getName(), nextStarted(checkout).getComponent().getClassName());
		assertEquals("订单受理成功!", ShadowToast.getTextOfLatestToast());
		// On success the checkout screen finishes and the product lines are emptied from the cart.
		assertTrue(checkout.isFinishing());
		assertTrue(lines(2).isEmpty());
		// The stub files the new order as 5001; the raw JSON is read for LoginName and the parsed
		// SaleOrder for the rest.
		JsonObject sent = find("salesOrders", "OrderID", 5001);
		SaleOrder o = order(5001);
		assertEquals("liuna", sent.get("LoginName").getAsString());
		assertEquals("GZ001", o.getDeliveryRetailerCode());
		// The chosen labels reach the stub as codes: 门店自提 as DeliveryMode 11, 现金 as BalanceMode
		// 20, and the picked address's city as 110102.
		assertEquals(11, o.getDeliveryMode());
		assertEquals(20, o.getBalanceMode());
		assertEquals(110102, o.getDeliveryOfficialCity());
		assertEquals("刘明", o.getConsigneeName());
		assertEquals("下午送", o.getRemark());
		assertEquals(198.9f, o.getItems().get(0).getPrice(), 0.001);
		assertEquals(2, o.getItems().get(0).getBookQuantity());
		// There are two order lines, one per cart line, and the first carries product 7's price
		// with quantity 2.
		assertEquals(2, o.getItems().size());
	}

	@Test
	public void checkoutRefusedByTheStoreRulesShowsWhyAndKeepsTheCart() throws Exception {
		signIn("liuna", "liuna2015");
		prefs().setObjectValue("CMClient", store());
		cart().insertProduct(product(7), CRMID, 1, 2, 501);
		// the store's lowest price rose after the product went into the cart
		find("products", "ID", 7).addProperty("MinPrice", 199);
		final EShopOrderAddressActivity checkout = launch(EShopOrderAddressActivity.class, new Intent());
		waitUntil(() -> text(checkout, R.id.detailAddress).startsWith("广东省"));
		checkout.findViewById(R.id.commitExchangeBtn).performClick();
		waitUntil(() -> "商品金额不能低于最低零售价!".equals(ShadowToast.getTextOfLatestToast()));
		// and then the store stopped selling it
		find("products", "ID", 7).remove("Retailers");
		checkout.findViewById(R.id.commitExchangeBtn).performClick();
		waitUntil(() -> "礼品编号错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[7 x1 @198.9 /501]", lines(2).toString());
		// Still 4: neither refused commit added an order, and the cart line is kept.
		assertEquals(4, server.state().array("salesOrders").size());
	}

	@Test
	public void ordersBetweenTwoDatesShowTheirLinesAndAnAcceptedOneIsCancelledWithAReason() throws Exception {
		signIn("liuna", "liuna2015");
		final EShopOrderListActivity orders = launch(EShopOrderListActivity.class, new Intent());
		// Before any search the count reads 0; the search between the two entered dates then finds
		// 2 orders.
		waitUntil(() -> text(orders, R.id.intefralExchangeCount).equals("我的订单记录（0）"));
		((TextView) orders.findViewById(R.id.ev_BeginDate)).setText("2015-06-01");
		((TextView) orders.findViewById(R.id.ev_EndDate)).setText("2015-06-30");
		orders.findViewById(R.id.bt_Search).performClick();
		waitUntil(() -> text(orders, R.id.intefralExchangeCount).equals("我的订单记录（2）"));
		ListView list = list(orders, R.id.order_list);
		View first = row(list, 0);
		assertEquals("2015-06-10", text(first, R.id.AcceptDateTV));
		assertEquals("已受理", text(first, R.id.orderStateTV));
		// 2 × 198.9 = 397.8 for the accepted order.
		assertEquals("397.8元", text(first, R.id.totalPointsTV));
		ListView lines = (ListView) first.findViewById(R.id.order_giftlist);
		assertEquals("婴儿奶粉 1 段 900g", text(row(lines, 0), R.id.tv_gift_name));
		waitUntil(() -> ImageLoader.getInstance().getBitmapFromMemoryCache(MILK_IMAGE) != null);
		// a line drawn again while its image downloads, to a folder of its own, starts no second download
		EShopOrderProductAdapter pending = new EShopOrderProductAdapter(orders, MCApplication.getInstance().DownLoadUrl,
				orders.getCacheDir().getPath(), ((SaleOrder) list.getAdapter().getItem(0)).getItems());
		// Clearing the cache forces the extra adapter, which caches to its own folder, to download
		// the image again.
		ImageLoader.getInstance().clearCache();
		pending.getView(0, null, lines);
		View again = pending.getView(0, null, lines);
		// Drawn again before that download ends, the line shows the ic_launcher placeholder as its
		// background.
		assertEquals(R.drawable.ic_launcher, shadowOf(again.findViewById(R.id.giftslist_image).getBackground()).getCreatedFromResId());
		waitUntil(() -> ImageLoader.getInstance().getBitmapFromMemoryCache(MILK_IMAGE) != null);
		// the shipped order's row, as the list lays it out, shows both of its lines with the milk's image
		waitUntil(() -> list.getChildCount() == 2);
		ListView shipped = (ListView) list.getChildAt(1).findViewById(R.id.order_giftlist);
		assertEquals("共2种商品", text(list.getChildAt(1), R.id.tv_giftcount));
		assertEquals(2, shipped.getChildCount());
		assertEquals("婴儿奶粉 1 段 900g", text(shipped.getChildAt(1), R.id.tv_gift_name));
		// Waits until this line's image is no longer the company_logo placeholder, which means the
		// picture has loaded.
		waitUntil(() -> image(shipped.getChildAt(1)) != R.drawable.company_logo);
		// the milk's line view, recycled for the line with no image, drops the milk
		View recycled = shipped.getAdapter().getView(1, null, shipped);
		// Row 1's view, which showed the milk, is passed as the recycled view for row 0, a line
		// with no image, which must fall back to company_logo.
		shipped.getAdapter().getView(0, recycled, shipped);
		assertEquals(R.drawable.company_logo, image(recycled));

		list.performItemClick(null, 0, 0);
		final EShopOrderDetailActivity detail = follow(orders, EShopOrderDetailActivity.class);
		assertEquals("刘娜", text(detail, R.id.consigneeTV));
		assertEquals(1, list(detail, R.id.historyList).getAdapter().getCount());
		// The cancel reasons load asynchronously, and the first reason must be showing before
		// cancelling.
		waitUntil(() -> text(detail, R.id.CancelReasonSpiner).equals("不想买了"));
		// The first click only reveals the reason panel; the second click, after a remark is
		// typed, sends the cancellation.
		detail.findViewById(R.id.cancleOrderBtn).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_CancelReason).getVisibility());
		((TextView) detail.findViewById(R.id.cancelremark)).setText("买多了");
		detail.findViewById(R.id.cancleOrderBtn).performClick();
		assertEquals(EShopOrderListActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		SaleOrder cancelled = order(4001);
		assertEquals(4, cancelled.getState());
		// State 4 marks the cancellation, and the new history step joins the chosen reason and the
		// remark with "，".
		assertEquals("订单已取消：不想买了，买多了", cancelled.getProcessHistory().get(1).getDescription());
	}

	@Test
	public void aShippedOrderIsSignedForAndItsStoreRowOpensTheStores() throws Exception {
		signIn("liuna", "liuna2015");
		// a step of the order's history with no time
		find("salesOrders", "OrderID", 4002).getAsJsonArray("ProcessHistory").get(0).getAsJsonObject().addProperty("ProcessTime", "");
		EShopOrderDetailActivity detail = launch(EShopOrderDetailActivity.class, new Intent().putExtra("order", order(4002)));
		assertEquals("", text(row(list(detail, R.id.historyList), 0), R.id.processTimeTV));
		assertEquals("2015-06-21", text(row(list(detail, R.id.historyList), 1), R.id.processTimeTV));
		// For this shipped order the delivery block and the waybill number are shown and the
		// cancel button is hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_deliver).getVisibility());
		assertEquals("SF0000000001", text(detail, R.id.DeliverySheetCodeTV));
		assertEquals(View.GONE, detail.findViewById(R.id.cancleOrderBtn).getVisibility());
		detail.findViewById(R.id.ll_client).performClick();
		assertEquals(ClientMainBaseActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		// Here modifyAddrBtn signs for the order: it returns to the order list, and the stub
		// records state 3 with 3 signed in on the first line.
		detail.findViewById(R.id.modifyAddrBtn).performClick();
		assertEquals(EShopOrderListActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		assertEquals("订单签收成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, order(4002).getState());
		assertEquals(3, order(4002).getItems().get(0).getSignInQuantity());
	}

	@Test
	public void actionsOnAnOrderThatChangedMeanwhileAreRefused() throws Exception {
		signIn("liuna", "liuna2015");
		// Both screens load their order before the stub changes it, so each one acts on an
		// outdated state.
		final EShopOrderDetailActivity cancel = launch(EShopOrderDetailActivity.class, new Intent().putExtra("order", order(4001)));
		final EShopOrderDetailActivity signIn = launch(EShopOrderDetailActivity.class, new Intent().putExtra("order", order(4002)));
		find("salesOrders", "OrderID", 4001).addProperty("State", 4);
		find("salesOrders", "OrderID", 4002).addProperty("State", 3);
		waitUntil(() -> text(cancel, R.id.CancelReasonSpiner).equals("不想买了"));
		// Two clicks as in a normal cancel, one to reveal the reasons and one to send; the stub
		// now reports state 4, and the screen shows an alert.
		cancel.findViewById(R.id.cancleOrderBtn).performClick();
		cancel.findViewById(R.id.cancleOrderBtn).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("当前订单状态不允许取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Signing for an order already in state 3 is refused with a toast.
		signIn.findViewById(R.id.modifyAddrBtn).performClick();
		waitUntil(() -> "订单签收失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
