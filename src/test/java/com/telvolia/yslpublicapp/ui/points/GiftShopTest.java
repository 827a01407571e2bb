/*
 * Tests of the points gift shop: the catalogue grid and its classes, sorting and filtering the
 * gift list, the hot-gifts footer, a gift's detail screen, the cart's total against the balance,
 * and the favourites list. Screens are reached through the base class's allGifts, openGift, follow
 * and waitForRows, while the helpers here read gift names, tap popup and dialog entries, and read
 * the local cart database. Several checks wait because lists, balances and filters load
 * asynchronously from the fake server.
 */
package com.telvolia.yslpublicapp.ui.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.ChangeNumView;
import com.telvolia.yslpublicapp.entity.Product;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.ui.IntefralExchangeDetailActivity;
import com.telvolia.yslpublicapp.ui.IntefralExchangeDirActivity;
import com.telvolia.yslpublicapp.ui.IntefralExchangeListActivity;
import com.telvolia.yslpublicapp.ui.IntefralGiftContentActivity;
import com.telvolia.yslpublicapp.ui.Interal_GiftClassifyActivity;
import com.telvolia.yslpublicapp.ui.MyFavouriteGift;
import com.telvolia.yslpublicapp.ui.MyIntegralActivity;
import com.telvolia.yslpublicapp.ui.MyShopCartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GiftShopTest extends PointsTestBase {

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Footer rows such as the hot-gifts row are left out, so only gift names are joined by
		// commas; an empty list gives "".
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			sb.append(sb.length() == 0 ? "" : ",").append(text(row(list, i), R.id.giftslist_name));
		}
		return sb.toString();
	}

	private static void popupItem(int index) {
		// Popup entries carry their Integer index as tag, so findViewWithTag finds them by index.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewWithTag(index).performClick();
	}

	private static void dropDownItem(int index) {
		// Dropdown choices are rows of the dialog's "lst" list, clicked by position.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst);
		items.performItemClick(null, index, index);
	}

	@Test
	public void theShopHomeLeadsThroughTheMilkPowderCataloguesToTheirGifts() throws Exception {
		signIn("liuna", "liuna2015");
		// MyPoints is passed as a string extra.
		MyIntegralActivity my = launch(MyIntegralActivity.class, new Intent().putExtra("MyPoints", "1280.5"));
		my.findViewById(R.id.bt_integral).performClick();
		IntefralExchangeDirActivity dir = follow(my, IntefralExchangeDirActivity.class);
		GridView grid = (GridView) dir.findViewById(R.id.gv_pdt_list);
		waitForRows(grid, 3);
		assertEquals("奶粉", text(row(grid, 0), R.id.tv_pdtname));
		assertEquals("玩具", text(row(grid, 1), R.id.tv_pdtname));
		assertEquals("所有礼品", text(row(grid, 2), R.id.tv_pdtname));
		grid.performItemClick(null, 0, 0);
		Interal_GiftClassifyActivity classify = follow(dir, Interal_GiftClassifyActivity.class);
		ListView subs = (ListView) classify.findViewById(R.id.lv_giftclassify);
		waitForRows(subs, 2);
		assertEquals("全部奶粉", text(classify, R.id.tv_giftclassify));
		assertEquals("幼儿奶粉", text(row(subs, 1), R.id.classify_name));
		assertEquals("1-3岁", text(row(subs, 1), R.id.classify_dec));
		subs.performItemClick(null, 1, 1);
		IntefralExchangeListActivity list = follow(classify, IntefralExchangeListActivity.class);
		// One gift plus the hot-gifts footer row makes two rows.
		waitForRows(gifts(list), 1 + 1);
		assertEquals("幼儿奶粉三段", names(gifts(list)));
		// The points label carries a trailing space.
		assertEquals("兑换分值:900分 ", text(row(gifts(list), 0), R.id.giftslist_actpoints));
		// the hot gifts below: the recommended ones, most exchanged first, on one page of the pager
		View hot = row(gifts(list), 1);
		// The footer stays hidden until the hot gifts have loaded.
		waitUntil(() -> hot.getVisibility() == View.VISIBLE);
		ViewPager pages = (ViewPager) hot.findViewById(R.id.vpAdv);
		// Two hot gifts fit on a single page of the pager.
		assertEquals(1, pages.getAdapter().getCount());
		GridView page = (GridView) pages.getChildAt(0);
		assertEquals("积木套装", text(row(page, 0), R.id.tv_pdtname));
		assertEquals("婴儿奶粉一段", text(row(page, 1), R.id.tv_pdtname));
	}

	@Test
	public void giftsSortByPointsOrSalesAndFilterByPointsRangeOrSeries() throws Exception {
		IntefralExchangeListActivity list = allGifts();
		// Default order before any sort is chosen.
		assertEquals("积木套装,婴儿奶粉一段,幼儿奶粉三段,毛绒小熊", names(gifts(list)));
		list.findViewById(R.id.bt_sort).performClick();
		// Popup entry 1 sorts by sales ascending; the sort button's label follows the choice.
		popupItem(1);
		assertEquals("销量↑", text(list, R.id.bt_sort));
		assertEquals("毛绒小熊,幼儿奶粉三段,婴儿奶粉一段,积木套装", names(gifts(list)));
		list.findViewById(R.id.bt_sort).performClick();
		popupItem(0);
		assertEquals("积分↓", text(list, R.id.bt_sort));
		assertEquals("毛绒小熊,幼儿奶粉三段,婴儿奶粉一段,积木套装", names(gifts(list)));
		list.findViewById(R.id.bt_filtrate).performClick();
		// Popup entry 0 opens the points-range dropdown; its entry 2 keeps only the two milk
		// powders.
		popupItem(0);
		dropDownItem(2);
		assertEquals("婴儿奶粉一段,幼儿奶粉三段", names(gifts(list)));
		list.findViewById(R.id.bt_filtrate).performClick();
		popupItem(1);
		// The series dropdown loads its three entries asynchronously, so the test waits before
		// choosing.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lst) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst)).getAdapter().getCount() == 3);
		dropDownItem(2);
		// A series filter asks the server, so the list is polled until it changes.
		waitUntil(() -> names(gifts(list)).equals("积木套装,毛绒小熊"));
		// a series without gifts, sent as JSON null, and then a points range
		server.register("GetGiftsBySeriesJson", c -> c.enc("null"));
		list.findViewById(R.id.bt_filtrate).performClick();
		popupItem(1);
		dropDownItem(1);
		// A JSON null answer empties the list instead of failing.
		waitUntil(() -> names(gifts(list)).isEmpty());
		list.findViewById(R.id.bt_filtrate).performClick();
		popupItem(0);
		dropDownItem(2);
		// The points-range filter applies within the click, with no wait, even after the empty
		// series answer.
		assertEquals("婴儿奶粉一段,幼儿奶粉三段", names(gifts(list)));
	}

	@Test
	public void theHotGiftsFooterIsNoGiftToTap() throws Exception {
		ListView gifts = gifts(allGifts());
		// a tap reaches onItemClick only on a row that the list's adapter enables
		assertFalse(gifts.getAdapter().isEnabled(4));
	}

	@Test
	public void aProductOfTheSameIdInTheCartIsNoGift() throws Exception {
		IntefralExchangeListActivity list = allGifts();
		Product product = new Product();
		product.setID(101);
		// A product row with ID 101 and type 2 is put in the cart with number 5, clashing with
		// gift 101 only by ID.
		new ShopCardDBProvider(list).insertProduct(product, 200311, 5, 2, 501);
		IntefralExchangeDetailActivity detail = openGift(list, 1);
		// The gift's quantity starts at 1 and does not pick up the product's 5.
		assertEquals(1, ((ChangeNumView) detail.findViewById(R.id.NumChangeView)).getNum());
		detail.findViewById(R.id.interfralexchangeDetail_buy).performClick();
		detail.findViewById(R.id.bt_detail).performClick();
		// The detail screen and the content screen each add one, so the gift row (type 1) reaches
		// 2 while the product row (type 2) stays at 5.
		follow(detail, IntefralGiftContentActivity.class).findViewById(R.id.interfralexchangeDetail_buy).performClick();
		assertEquals(2, cartNumber(list, 101, 1));
		assertEquals(5, cartNumber(list, 101, 2));
	}

	private static int cartNumber(Context context, int id, int type) {
		Cursor row = new ShopCardDBProvider(context).queryShopcartById(200311, id, type);
		// moveToFirst must run before reading; with no matching row getInt would throw.
		row.moveToFirst();
		int number = row.getInt(row.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER));
		row.close();
		return number;
	}

	@Test
	public void aGiftShowsItsStockAndTheBalanceAndBecomesAFavourite() throws Exception {
		IntefralExchangeDetailActivity detail = openGift(allGifts(), 1);
		assertEquals("婴儿奶粉一段", text(detail, R.id.interfralexchangeDetail_name));
		assertEquals("库存:10", text(detail, R.id.interfralexchangeDetail_number));
		// The balance arrives by a separate call, so it is polled.
		waitUntil(() -> text(detail, R.id.interfralexchangeDetail_userPoint).equals("积分余额1280.5"));
		detail.findViewById(R.id.bt_collect).performClick();
		waitForToast("您已成功收藏该礼品");
		assertEquals("已收藏", text(detail, R.id.bt_collect));
		// Once favourited, the collect button is disabled so it cannot be pressed again.
		assertFalse(detail.findViewById(R.id.bt_collect).isEnabled());
		assertNotNull(find("favourites", "GiftID", 101));
		detail.findViewById(R.id.bt_detail).performClick();
		IntefralGiftContentActivity content = follow(detail, IntefralGiftContentActivity.class);
		WebView page = (WebView) content.findViewById(R.id.interfralexchangeDetail_description);
		// The description is loaded as HTML data, starting with the centered gift name.
		assertTrue(shadowOf(page).getLastLoadData().data.startsWith("<center><p>婴儿奶粉一段</p></center>"));
	}

	@Test
	public void theCartTotalIsWeighedAgainstTheBalance() throws Exception {
		IntefralExchangeDetailActivity detail = openGift(allGifts(), 1);
		// Plus raises the quantity to 2; the cart then holds one line, shown as 1 on the badge.
		detail.findViewById(R.id.NumChangeView).findViewById(R.id.btnPlus).performClick();
		detail.findViewById(R.id.interfralexchangeDetail_buy).performClick();
		assertEquals("1", text(detail, R.id.bt_couponcount));
		detail.findViewById(R.id.interfralexchangeDetail_buynow).performClick();
		MyShopCartActivity cart = follow(detail, MyShopCartActivity.class);
		ListView lines = (ListView) cart.findViewById(R.id.myshopcart_list);
		waitForRows(lines, 1);
		// 2 × 600 = 1200 points, leaving 1280.5 − 1200 = 80.5.
		waitUntil(() -> text(cart, R.id.myshopcart_cartallPoint).equals("1200分"));
		assertEquals("剩余积分:80.5分", text(cart, R.id.myshopcart_userPoint));
		row(lines, 0).findViewById(R.id.btnPlus).performClick();
		// A third unit makes 3 × 600 = 1800, more than the 1280.5 balance, so checkout is refused
		// below.
		assertEquals("1800分", text(cart, R.id.myshopcart_cartallPoint));
		cart.findViewById(R.id.funBtn).performClick();
		waitForToast("您的积分余额不足!");
		// The refused checkout opens no screen.
		assertNull(shadowOf(cart).getNextStartedActivity());
		row(lines, 0).findViewById(R.id.deleteGiftBtn).performClick();
		waitForToast("删除成功");
		waitForRows(lines, 0);
		// With the only line deleted, the total falls to 0.
		waitUntil(() -> text(cart, R.id.myshopcart_cartallPoint).equals("0分"));
	}

	@Test
	public void aFavouriteGiftOpensAndIsRemoved() throws Exception {
		signIn("liuna", "liuna2015");
		MyFavouriteGift favourites = launch(MyFavouriteGift.class, new Intent());
		ListView list = (ListView) favourites.findViewById(R.id.fav_gift_list);
		waitForRows(list, 1);
		assertEquals("积木套装", text(row(list, 0), R.id.ymtopic_title));
		list.performItemClick(null, 0, 0);
		IntefralExchangeDetailActivity detail = follow(favourites, IntefralExchangeDetailActivity.class);
		assertEquals("已收藏", text(detail, R.id.bt_collect));
		waitUntil(() -> text(detail, R.id.interfralexchangeDetail_userPoint).equals("积分余额1280.5"));
		// funBtn on the favourites screen is pressed before the row's cancel button is used.
		favourites.findViewById(R.id.funBtn).performClick();
		row(list, 0).findViewById(R.id.fav_gift_cancel).performClick();
		// Removing the last favourite leaves the list empty, which shows this toast.
		waitForToast("您还未添加喜爱的商品哦,请添加后再试~");
		waitForRows(list, 0);
		assertNull(find("favourites", "GiftID", 201));
	}

	@Test
	public void aFavouriteGiftWithNoImageIdIsListed() throws Exception {
		// Gift 201 loses its ImageGUID in server state before the list loads; the row must still
		// be listed by name.
		find("gifts", "ID", 201).remove("ImageGUID");
		signIn("liuna", "liuna2015");
		ListView list = (ListView) launch(MyFavouriteGift.class, new Intent()).findViewById(R.id.fav_gift_list);
		waitForRows(list, 1);
		assertEquals("积木套装", text(row(list, 0), R.id.ymtopic_title));
	}
}
