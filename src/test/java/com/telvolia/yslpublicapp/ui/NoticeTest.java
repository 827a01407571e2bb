/*
 * Covers the message centre against notices.json. It checks the unread counts per category, the
 * notice list with its read marks, detail screens that mark a notice read and take comments, and
 * screens fetched by id. Read marks and comments are checked in the server state, and that state
 * is polled because it changes only after a reply. List rows are drawn straight through the
 * adapter, and their read mark is told apart by the name of its drawable resource.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Notice;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import soapstub.State;

public class NoticeTest extends AppTestBase {

	@Override
	protected String dataFile() {
		return "notices.json";
	}

	/**
	 * Finds a notice by its ID field in the server's notices array. It is read at call time, so
	 * later changes show.
	 */
	private JsonObject notice(int id) {
		return State.byId(server.state().array("notices"), id, "ID");
	}

	/**
	 * A notice counts as read once its ReadBy array contains the string "1001". The check is a
	 * substring match on the array's JSON text.
	 */
	private void waitUntilRead(final int id) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return notice(id).getAsJsonArray("ReadBy").toString().contains("\"1001\"");
			}
		});
	}

	/**
	 * Passes only when the badge is visible and shows the expected number, so a hidden badge with
	 * stale text does not count.
	 */
	private static void waitForCount(final Activity screen, final int id, final String count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(id).getVisibility() == View.VISIBLE && count.equals(text(screen, id));
			}
		});
	}

	/** The catalogue's list once loaded. */
	private static ListView list(Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.lv_notice);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for an adapter to be set on the list, taking that as the sign the
				// catalogue has loaded.
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	/** Row i as the list draws it: topic and the name of the read mark's image. */
	private static String row(ListView list, int i) {
		// Builds a fresh row with no view to reuse, so it reflects the adapter's data as it is
		// now.
		View row = list.getAdapter().getView(i, null, list);
		// getCreatedFromResId gives the id of the resource the drawable came from. Its entry name
		// is appended after the topic, e.g. "春节发货安排 yidu".
		int mark = shadowOf(((ImageView) row.findViewById(R.id.iv_message)).getDrawable()).getCreatedFromResId();
		return text(row, R.id.txt_Topic) + " " + list.getResources().getResourceEntryName(mark);
	}

	/**
	 * Opens the unread notice that the list starts. Robolectric hands the list's own Notice to the new
	 * screen, and the list marks it read right after starting it; a device sends a copy made at startActivity.
	 */
	private static <T extends Activity> T open(Activity list, Class<T> screen) throws Exception {
		Intent next = nextStarted(list);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		((Notice) next.getSerializableExtra("notice")).setHasRead(false);
		// The detail is built and set up from the very intent that the list started.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String page(Activity screen) {
		// The detail's content is the data last passed to loadDataWithBaseURL on its web view.
		return shadowOf((WebView) screen.findViewById(R.id.detail_webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theMessageCentreCountsListsReadsAndTakesAComment() throws Exception {
		signIn("liuna", "liuna2015");
		// The controller is kept so the screen can later be taken through restart and resume to
		// ask for the counts again.
		ActivityController<NT_NoticeTypeActivity> types = Robolectric.buildActivity(NT_NoticeTypeActivity.class, new Intent()).setup();
		NT_NoticeTypeActivity screen = types.get();
		waitForCount(screen, R.id.bt_messageCount, "2");
		waitForCount(screen, R.id.bt_spmessageCount, "1");
		waitForCount(screen, R.id.bt_ExhibitionCount, "1");
		// In this data, the knowledge and group badges stay GONE.
		assertEquals(View.GONE, screen.findViewById(R.id.bt_knowledgeCount).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.bt_groupmessageCount).getVisibility());

		screen.findViewById(R.id.ll_message).performClick();
		NT_NoticeListBaseHttpActivity notices = follow(screen, NT_NoticeListBaseHttpActivity.class);
		assertEquals("商城公告", text(notices, R.id.txtTitle));
		ListView list = list(notices);
		// Three notices; the first two carry mark weidu1 and the third carries yidu.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新会员积分翻倍 weidu1", row(list, 0));
		assertEquals("系统维护通知 weidu1", row(list, 1));
		assertEquals("春节发货安排 yidu", row(list, 2));
		assertEquals("2015-03-02", text(list.getAdapter().getView(0, null, list), R.id.txt_InsertTime));

		list.performItemClick(null, 0, 0);
		NT_NoticeDetailBaseHttpActivity detail = open(notices, NT_NoticeDetailBaseHttpActivity.class);
		assertEquals("新会员积分翻倍", text(detail, R.id.txt_topic));
		assertTrue(page(detail).startsWith("<p>新会员首月消费积分翻倍。</p>"));
		// Opening notice 102 makes the app record it as read for member 1001.
		waitUntilRead(102);
		((EditText) detail.findViewById(R.id.txt_Comment)).setText("已经参加了");
		detail.findViewById(R.id.bt_send).performClick();
		waitForToast("评论成功");
		// A successful comment clears the input, and the server stores one comment with its
		// content and the member's id.
		assertEquals("", text(detail, R.id.txt_Comment));
		JsonArray comments = notice(102).getAsJsonArray("Comments");
		assertEquals(1, comments.size());
		assertEquals("已经参加了", comments.get(0).getAsJsonObject().get("Content").getAsString());
		assertEquals("1001", comments.get(0).getAsJsonObject().get("MemberID").getAsString());

		// back on the message centre, the counts are asked again
		types.pause().stop().restart().resume();
		waitForCount(screen, R.id.bt_messageCount, "1");
	}

	@Test
	public void anExhibitionOpensInItsOwnScreenWithTheChecklist() throws Exception {
		signIn("liuna", "liuna2015");
		NT_NoticeListBaseHttpActivity notices = launch(NT_NoticeListBaseHttpActivity.class, new Intent().putExtra("Type", 48));
		assertEquals("会展活动", text(notices, R.id.txtTitle));
		list(notices).performItemClick(null, 0, 0);
		NT_ExhibitionDetailBaseHttpActivity detail = open(notices, NT_ExhibitionDetailBaseHttpActivity.class);
		assertEquals("母婴博览会", text(detail, R.id.txt_topic));
		assertTrue(page(detail).startsWith("<p>4月18日至20日，A馆见。</p>"));
		waitUntilRead(481);
		assertEquals("未完成", text(detail, R.id.tv_title1));
		// Clicking the first checklist row asks for confirmation. Idling the main looper after the
		// positive button lets the pending UI work run before the check.
		detail.findViewById(R.id.ll1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已完成", text(detail, R.id.tv_title1));
	}

	@Test
	public void aRefusedCommentStaysAndANoticeByIdIsFetchedOrClosed() throws Exception {
		signIn("liuna", "liuna2015");
		final NT_NoticeDetailBaseHttpActivity detail = launch(NT_NoticeDetailBaseHttpActivity.class, new Intent().putExtra("NoticeID", 103));
		waitUntilRead(103);
		assertEquals("系统维护通知", text(detail, R.id.txt_topic));
		((EditText) detail.findViewById(R.id.txt_Comment)).setText("几点恢复？");
		detail.findViewById(R.id.bt_send).performClick();
		// the reply takes the progress dialog away
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The progress dialog closing shows that the reply has arrived. The refused
				// comment stays in the input, and no Comments array is created on the server.
				return shadowOf(detail).getDialogById(detail.DIALOG_PROGRESS) == null;
			}
		});
		assertEquals("几点恢复？", text(detail, R.id.txt_Comment));
		assertNotEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertFalse(notice(103).has("Comments"));

		// An id with no matching notice makes the screen finish itself.
		final NT_NoticeDetailBaseHttpActivity unknown = launch(NT_NoticeDetailBaseHttpActivity.class, new Intent().putExtra("NoticeID", 999));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return unknown.isFinishing();
			}
		});
	}

	@Test
	public void aPointsArticleIsShownByItsId() throws Exception {
		signIn("liuna", "liuna2015");
		final KB_ArticleDetailActivity article = launch(KB_ArticleDetailActivity.class, new Intent().putExtra("ArticleID", 61));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "积分兑换说明".equals(text(article, R.id.txt_topic));
			}
		});
		// The article body is loaded as this exact HTML.
		assertEquals("<p>每消费1元积1分。</p>", page(article));
	}
}
