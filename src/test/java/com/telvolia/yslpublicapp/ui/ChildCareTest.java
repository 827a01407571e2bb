/*
 * Drives the child-care screens end to end under Robolectric, against server state that every test
 * both seeds and inspects through the base class's server. Most tests sign in, open the tips page
 * from the main screen, and move on to the baby chooser, the add/edit screen, an article or its
 * comments. Where one activity returns to another, its result is handed back with receiveResult.
 * Assertions read the screens through row and text, and the server through babies, baby,
 * favourites and comments. These helpers all read the same mutable state, so changes made before a
 * tap alter what the app fetches next.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import soapstub.State;

public class ChildCareTest extends AppTestBase {
	/**
	 * The photo-saving steps below wait until a baby's ImageGUID differs from this before they
	 * check the stored image.
	 */
	static final String NO_IMAGE = "00000000-0000-0000-0000-000000000000";

	@Override
	protected String dataFile() {
		// Names the data set behind this class; liuna's babies 乐乐 (BabyID 1) and 豆豆 (BabyID 2),
		// their tips, tasks, articles and comments all come from the state built from it.
		return "childcare.json";
	}

	/** liuna's primary baby 乐乐 is three months old today; 豆豆 is over a year. */
	@Before
	public void ages() {
		// Puts baby 1's birthday three months and ten days back, so the age text starts with "3个月"
		// on any run date; the extra ten days keep it clear of the month boundary.
		baby("liuna", 1).addProperty("Birthday", LocalDate.now().minusMonths(3).minusDays(10).toString());
	}

	// ---- jobs

	@Test
	public void tipsPageShowsThePrimaryBabyTodaysTipsTasksAndArticles() throws Exception {
		ChildCareTipsActivity tips = openTips("liuna", "liuna2015");
		// The first visit opens a guide dialog with a cancel button and sets IsFirstInTips in the
		// preferences.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_Cancel).isShown());
		assertTrue(prefs().getBooleanValue("IsFirstInTips", false));
		assertEquals("乐乐", text(tips, R.id.tv_babyname));
		assertTrue(text(tips, R.id.tv_birthday).startsWith("3个月"));
		ListView tipsList = tips.findViewById(R.id.lv_tips);
		// The three-month stage has two tips and three task rows; task row 0 is the stage heading
		// "3个月", and the tasks themselves follow it.
		assertEquals(2, tipsList.getAdapter().getCount());
		assertEquals("多让宝宝趴着练抬头。", row(tipsList, 0, R.id.tv_content));
		ListView tasks = tips.findViewById(R.id.lv_task);
		assertEquals(3, tasks.getAdapter().getCount());
		assertEquals("3个月", row(tasks, 0, R.id.tv_content));
		assertEquals("眼睛追着红球转", row(tasks, 2, R.id.tv_content));
		ListView articles = tips.findViewById(R.id.lv_babyknow);
		assertEquals(1, articles.getAdapter().getCount());
		assertEquals("三个月宝宝的抬头练习", row(articles, 0, R.id.tv_title));
	}

	@Test
	public void choosingAnotherBabyMakesItPrimaryAndTheTipsPageFollows() throws Exception {
		final ChildCareTipsActivity tips = openTips("liuna", "liuna2015");
		chooseSecondBaby(tips);
		// Picking the other baby clears IsPrimary on baby 1 on the server.
		assertFalse(baby("liuna", 1).get("IsPrimary").getAsBoolean());
		final ListView articles = tips.findViewById(R.id.lv_babyknow);
		// The tips page reloads asynchronously after the chooser's result, so the article title is
		// awaited first; the name and tasks are only checked once 豆豆's data is in.
		waitUntil(() -> "一岁宝宝学走路".equals(row(articles, 0, R.id.tv_title)));
		assertEquals("豆豆", text(tips, R.id.tv_babyname));
		ListView tasks = tips.findViewById(R.id.lv_task);
		assertEquals("1岁", row(tasks, 0, R.id.tv_content));
		assertEquals("扶着走五步", row(tasks, 1, R.id.tv_content));
	}

	/** A baby whose stage has no tips, tasks or articles leaves none of the other baby's rows to tap. */
	@Test
	public void aBabyWithoutTipsTasksOrArticlesEmptiesTheLists() throws Exception {
		final ChildCareTipsActivity tips = openTips("liuna", "liuna2015");
		// Clearing tips and tasks and dropping one article leaves 豆豆's stage with nothing; the
		// lists must then empty rather than keep 乐乐's rows.
		server.state().array("babyTips").asList().clear();
		server.state().array("growthTasks").asList().clear();
		server.state().array("babyArticles").remove(1);
		chooseSecondBaby(tips);
		waitUntil(() -> ((ListView) tips.findViewById(R.id.lv_babyknow)).getAdapter().getCount() == 0
				&& ((ListView) tips.findViewById(R.id.lv_task)).getAdapter().getCount() == 0
				&& ((ListView) tips.findViewById(R.id.lv_tips)).getAdapter().getCount() == 0);
	}

	@Test
	public void aDoneTaskIsMarkedAndListedUnderItsBabyMonth() throws Exception {
		final ChildCareTipsActivity tips = openTips("liuna", "liuna2015");
		final ListView tasks = tips.findViewById(R.id.lv_task);
		// Row 1 is the first task under the "3个月" heading row; confirming the dialog marks it
		// done.
		tasks.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row's icon becomes the finishtask drawable only after the server accepts, which is
		// when DoneTasks holds task 1.
		waitUntil(() -> shadowOf(((ImageView) tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.iv_image))
				.getDrawable()).getCreatedFromResId() == R.drawable.finishtask);
		assertTrue(baby("liuna", 1).getAsJsonArray("DoneTasks").contains(new JsonPrimitive(1)));
		tips.findViewById(R.id.funBtn).performClick();
		ChildCareTipsCompleteTaskActivity complete = follow(tips, ChildCareTipsCompleteTaskActivity.class);
		final ListView list = complete.findViewById(R.id.lv_task);
		waitUntil(() -> list.getAdapter() != null);
		// The list shows each month heading followed by its done tasks, so 0个月 and 3个月 give two
		// rows each.
		assertEquals(4, list.getAdapter().getCount());
		String[] rows = { "0个月", "每天抚触十分钟", "3个月", "趴着抬头一分钟" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], row(list, i, R.id.tv_content));
		}
	}

	@Test
	public void anArticleShowsItsHtmlAndIsCollectedAndShared() throws Exception {
		final ChildCareTipsDeatilActivity detail = openArticle();
		assertEquals("三个月宝宝的抬头练习", text(detail, R.id.tv_title));
		WebView web = detail.findViewById(R.id.detail_webView);
		// The body is loaded as HTML data with a base URL, not fetched from a URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>趴卧</h3><p>每天几次"));
		detail.findViewById(R.id.bt_collect).performClick();
		waitUntil(() -> "已收藏".equals(text(detail, R.id.bt_collect)));
		// Collecting adds article ID 21 to liuna's kbFavourites and turns the button text to 已收藏.
		assertTrue(favourites("liuna").contains(new JsonPrimitive(21)));
		assertEquals("您已成功收藏", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.bt_share).performClick();
		// Item 0 of the share list sends to WeChat; the text carries the title in book-title marks
		// and ends with a link built from the article's ID and GUID.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
		String shared = ShareSDK.getLastShareParams().getText();
		assertTrue(shared, shared.contains("《三个月宝宝的抬头练习》"));
		assertTrue(shared, shared.endsWith("Article.aspx?ID=21&GUID=9b2f4c1e-6a3d-4e7b-8c15-2f9d0a7b3e61"));
	}

	@Test
	public void commentsAreListedPostedAndOnesOwnDeleted() throws Exception {
		ChildCareTipsCommentActivity comments = openComments();
		final ListView list = comments.findViewById(R.id.lv_comment);
		assertEquals("我家乐乐已经能抬头了", row(list, 0, R.id.tv_content));
		assertEquals("王芳", row(list, 1, R.id.tv_name));
		// Three rows after posting; the new comment is shown at the top, while the server appends
		// it at the end.
		send(comments, list, "谢谢分享", 3);
		assertEquals("谢谢分享", row(list, 0, R.id.tv_content));
		assertEquals("谢谢分享", content(lastComment()));
		// Row 1 is now liuna's own older comment, and item 1 deletes it; the loop below checks
		// that ID 32 is gone from the server.
		choose(list, 1, 1);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("谢谢分享", row(list, 0, R.id.tv_content));
		assertEquals(3, comments().size());
		for (JsonElement e : comments()) {
			assertNotEquals(32, e.getAsJsonObject().get("ID").getAsInt());
		}
	}

	// ---- rules the jobs rest on

	/** A member without a baby adds one (the tips page takes it), and can't delete the only one. */
	@Test
	public void aFirstBabyWithAGalleryPhotoHeadsTheTipsPageAndTheLastBabyCannotGo() throws Exception {
		final ChildCareTipsActivity tips = openTips("13900139002", "wf123456");
		// This member has no baby yet, so the name is blank.
		assertEquals("", text(tips, R.id.tv_babyname));
		tips.findViewById(R.id.iv_babypic).performClick();
		Intent toChooser = nextStarted(tips);
		// The chooser is built by hand from the started intent, so it can later be paused, resumed
		// and have its result passed back to the tips page.
		ActivityController<ChildCareTipsChoiceBabyActivity> chooser = Robolectric
				.buildActivity(ChildCareTipsChoiceBabyActivity.class, toChooser).setup();
		waitUntil(() -> ((android.widget.ViewFlipper) chooser.get().findViewById(R.id.choiceViewFlipper))
				.getDisplayedChild() == 0);
		chooser.get().findViewById(R.id.ll_addbaby).performClick();
		ChildCareTipsAddChildActivity add = follow(chooser.get(), ChildCareTipsAddChildActivity.class);
		((EditText) add.findViewById(R.id.et_babyname)).setText("小米");
		add.findViewById(R.id.radioMale).performClick();
		add.findViewById(R.id.tv_birthday).performClick();
		// Two months back, so the tips page later reads "2个月"; DatePickerDialog months count from
		// zero, hence getMonthValue() - 1.
		LocalDate born = LocalDate.now().minusMonths(2);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the picker's callback so the chosen date reaches tv_birthday.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(born.toString(), text(add, R.id.tv_birthday));
		add.findViewById(R.id.iv_babypic).performClick();
		// Item 1 of the photo menu picks from the gallery; it starts a chooser wrapping
		// ACTION_GET_CONTENT.
		choose(ShadowDialog.getLatestDialog(), 1);
		Intent pick = nextStarted(add);
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File photo = photo(new File(add.getCacheDir(), "gallery.png"));
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		add.findViewById(R.id.funBtn).performClick();
		// The wait covers both the new record and an ImageGUID other than NO_IMAGE, so the file
		// check below doesn't race the upload.
		waitUntil(() -> babies("13900139002").size() == 1
				&& !NO_IMAGE.equals(babies("13900139002").get(0).getAsJsonObject().get("ImageGUID").getAsString()));
		JsonObject baby = babies("13900139002").get(0).getAsJsonObject();
		assertEquals("小米", baby.get("BabyName").getAsString());
		// Sex 1 follows from tapping radioMale; a member's first baby is made primary.
		assertEquals(1, baby.get("Sex").getAsInt());
		assertEquals(born.toString(), baby.get("Birthday").getAsString());
		assertTrue(baby.get("IsPrimary").getAsBoolean());
		// The uploaded photo is kept in the server's files directory as the ImageGUID plus ".jpg".
		assertTrue(new File(server.state().filesDir.toFile(), baby.get("ImageGUID").getAsString() + ".jpg").length() > 0);
		assertEquals("新增成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Pausing and resuming makes the chooser fetch its list again, now with the new baby.
		chooser.pause().resume();
		final ListView babies = chooser.get().findViewById(R.id.lv_baby);
		waitUntil(() -> babies.getAdapter().getCount() == 1);
		chooser.get().findViewById(R.id.funBtn).performClick();
		// The popup's children alternate buttons and dividers, so child 2 is the second button,
		// delete.
		popupItem(2).performClick();
		assertEquals("不能删除最后一个宝宝信息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, babies("13900139002").size());

		chooser.get().findViewById(R.id.navBack).performClick();
		// Robolectric doesn't route the result between activities, so the chooser's result code
		// and intent are handed to the tips page by hand.
		shadowOf(tips).receiveResult(toChooser, shadowOf(chooser.get()).getResultCode(),
				shadowOf(chooser.get()).getResultIntent());
		assertEquals("小米", text(tips, R.id.tv_babyname));
		assertTrue(text(tips, R.id.tv_birthday).startsWith("2个月"));
	}

	/** A save without a birthday asks for one; a refused new baby (the limit) closes the progress with the reason. */
	@Test
	public void anIncompleteOrRefusedNewBabyLeavesNoProgressOpen() throws Exception {
		// Opened directly with the extras the tips page gives, skipping the tips page.
		final ChildCareTipsAddChildActivity add = launch(ChildCareTipsAddChildActivity.class, tipsIntent());
		add.findViewById(R.id.funBtn).performClick();
		assertEquals("宝宝生日不能为空", ((TextView) add.findViewById(R.id.tv_birthday)).getError().toString());
		// Validation fails before any progress dialog is created.
		assertNull(shadowOf(add).getDialogById(add.DIALOG_PROGRESS));
		add.findViewById(R.id.tv_birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) add.findViewById(R.id.et_babyname)).setText("小米");
		add.findViewById(R.id.iv_babypic).performClick();
		choose(ShadowDialog.getLatestDialog(), 1);
		Intent pick = nextStarted(add);
		File photo = photo(new File(add.getCacheDir(), "gallery.png"));
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Three copies of baby 2 give liuna five babies, enough for the server to refuse another.
		for (int i = 0; i < 3; i++)
			babies("liuna").add(baby("liuna", 2).deepCopy());
		add.findViewById(R.id.funBtn).performClick();
		// The progress dialog shows while saving, and after the refusal it must be gone, not
		// merely hidden.
		assertTrue(shadowOf(add).getDialogById(add.DIALOG_PROGRESS).isShowing());
		waitUntil(() -> shadowOf(add).getDialogById(add.DIALOG_PROGRESS) == null);
		assertEquals("对不起，新增失败，您新增宝宝数已达上限！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The primary baby gets a new name and a camera photo (across a recreation); then it is deleted and the other one is primary. */
	@Test
	public void thePrimaryBabyIsEditedWithACameraPhotoAndDeleted() throws Exception {
		ChildCareTipsChoiceBabyActivity chooser = launch(ChildCareTipsChoiceBabyActivity.class, tipsIntent());
		final ListView babies = chooser.findViewById(R.id.lv_baby);
		waitUntil(() -> babies.getAdapter().getCount() == 2);
		chooser.findViewById(R.id.funBtn).performClick();
		// Popup child 0 is the edit button.
		popupItem(0).performClick();
		ActivityController<ChildCareTipsAddChildActivity> editing = Robolectric
				.buildActivity(ChildCareTipsAddChildActivity.class, nextStarted(chooser)).setup();
		ChildCareTipsAddChildActivity edit = editing.get();
		assertEquals("乐乐", text(edit, R.id.et_babyname));
		((EditText) edit.findViewById(R.id.et_babyname)).setText("乐乐宝");
		// The app targets API 23: the camera gets the file URI itself (this host has no MediaStore to convert it).
		edit.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		edit.findViewById(R.id.iv_babypic).performClick();
		choose(ShadowDialog.getLatestDialog(), 0);
		Intent camera = nextStarted(edit);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Fills the file named in EXTRA_OUTPUT so the camera result has an image behind it.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// the system may recreate the screen while the camera runs
		edit = editing.recreate().get();
		// The result carries no data, so the recreated screen must still know the output file to
		// upload it.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		edit.findViewById(R.id.funBtn).performClick();
		// A final copy for the lambda, since edit was reassigned.
		ChildCareTipsAddChildActivity edited = edit;
		// the name update and the photo upload go out together, and either may be answered first
		waitUntil(() -> !NO_IMAGE.equals(baby("liuna", 1).get("ImageGUID").getAsString()) && edited.isFinishing()
				&& "乐乐宝".equals(baby("liuna", 1).get("BabyName").getAsString()));

		chooser.findViewById(R.id.funBtn).performClick();
		popupItem(2).performClick();
		// Delete asks for confirmation before calling the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> babies("liuna").size() == 1);
		// Deleting the primary baby passes IsPrimary to the remaining one.
		assertTrue(baby("liuna", 2).get("IsPrimary").getAsBoolean());
		waitUntil(() -> babies.getAdapter().getCount() == 1);
		assertEquals("豆豆", row(babies, 0, R.id.tv_babyname));
	}

	/** A menu closed unused makes no reply; a reply is prefixed "回复<user>:", the next comment is not; another's comment offers reply only. */
	@Test
	public void aReplyPrefixesThatCommentOnlyAndOthersCommentsCannotBeDeleted() throws Exception {
		ChildCareTipsCommentActivity comments = openComments();
		final ListView list = comments.findViewById(R.id.lv_comment);
		((LinearLayout) list.getAdapter().getView(1, null, list).findViewById(R.id.ll_content)).performClick();
		// Cancelling the menu must set no reply target, so the next post has no prefix.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		send(comments, list, "收藏了", 3);
		assertEquals("收藏了", content(lastComment()));
		((LinearLayout) list.getAdapter().getView(2, null, list).findViewById(R.id.ll_content)).performClick();
		// Row 2 is another member's comment, so its menu has only the reply item.
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lst);
		assertEquals(1, items.getAdapter().getCount());
		items.performItemClick(null, 0, 0);
		assertEquals("回复王芳", ((EditText) comments.findViewById(R.id.txt_Comment)).getHint().toString());
		send(comments, list, "会了", 4);
		// The reply target is cleared after one post, so 大家加油 goes out without a prefix.
		assertEquals("回复王芳:会了", content(lastComment()));
		send(comments, list, "大家加油", 5);
		assertEquals("大家加油", content(lastComment()));
		// Deletes liuna's newest comment at row 0 (five rows become four); the next post must
		// still have no prefix.
		choose(list, 0, 1);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		send(comments, list, "再来一条", 5);
		assertEquals("再来一条", content(lastComment()));
	}

	// ---- helpers

	private ChildCareTipsActivity openTips(String user, String password) throws Exception {
		MainInfoActivity main = signIn(user, password);
		main.findViewById(R.id.bt_childcare).performClick();
		final ChildCareTipsActivity tips = follow(main, ChildCareTipsActivity.class);
		// All three adapters are only set once the first load completes, and callers read rows
		// only after that.
		waitUntil(() -> ((ListView) tips.findViewById(R.id.lv_babyknow)).getAdapter() != null
				&& ((ListView) tips.findViewById(R.id.lv_task)).getAdapter() != null
				&& ((ListView) tips.findViewById(R.id.lv_tips)).getAdapter() != null);
		return tips;
	}

	/** Makes liuna's second baby primary in the chooser and hands it back to the tips page. */
	private void chooseSecondBaby(ChildCareTipsActivity tips) throws Exception {
		tips.findViewById(R.id.iv_babypic).performClick();
		Intent toChooser = nextStarted(tips);
		ChildCareTipsChoiceBabyActivity chooser = launch(ChildCareTipsChoiceBabyActivity.class, toChooser);
		final ListView babies = chooser.findViewById(R.id.lv_baby);
		waitUntil(() -> babies.getAdapter().getCount() == 2);
		// Tapping row 1 makes that baby primary on the server; the wait confirms it before the
		// chooser is left.
		babies.performItemClick(null, 1, 1);
		waitUntil(() -> baby("liuna", 2).get("IsPrimary").getAsBoolean());
		chooser.findViewById(R.id.navBack).performClick();
		shadowOf(tips).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** The intent the tips page hands on (isMain), after signing in. */
	private Intent tipsIntent() throws Exception {
		signIn("liuna", "liuna2015");
		return new Intent().putExtra("isMain", true);
	}

	private ChildCareTipsDeatilActivity openArticle() throws Exception {
		ChildCareTipsActivity tips = openTips("liuna", "liuna2015");
		ListView articles = tips.findViewById(R.id.lv_babyknow);
		articles.performItemClick(null, 0, 0);
		return follow(tips, ChildCareTipsDeatilActivity.class);
	}

	private ChildCareTipsCommentActivity openComments() throws Exception {
		ChildCareTipsDeatilActivity detail = openArticle();
		detail.findViewById(R.id.bt_comment).performClick();
		ChildCareTipsCommentActivity comments = follow(detail, ChildCareTipsCommentActivity.class);
		final ListView list = comments.findViewById(R.id.lv_comment);
		// The article has two comments to start with.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		return comments;
	}

	/** Posts a comment and waits until the list shows this many. */
	private static void send(ChildCareTipsCommentActivity comments, final ListView list, String text, final int count)
			throws Exception {
		((EditText) comments.findViewById(R.id.txt_Comment)).setText(text);
		comments.findViewById(R.id.bt_send).performClick();
		// Waits on the count, not the text, because a new comment appears at the top.
		waitUntil(() -> list.getAdapter().getCount() == count);
	}

	/** Taps a comment row and picks an item of its menu (0 reply, 1 delete). */
	private static void choose(ListView list, int row, int item) {
		((LinearLayout) list.getAdapter().getView(row, null, list).findViewById(R.id.ll_content)).performClick();
		// Tapping a row's ll_content opens its menu as the latest dialog.
		choose(ShadowDialog.getLatestDialog(), item);
	}

	/** Picks an item of a DropDownDialog. */
	private static void choose(Dialog dialog, int item) {
		((ListView) dialog.findViewById(R.id.lst)).performItemClick(null, item, item);
	}

	/** A button of the latest popup menu (buttons and dividers alternate). */
	private static View popupItem(int child) {
		// The popup is not a dialog, so it is read from the application's shadow.
		return ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(child);
	}

	private static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A small solid red PNG; any decodable image will do.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static String row(ListView list, int position, int id) {
		Object item = list.getAdapter().getItem(position);
		// Tips and tasks adapters hold maps, whose trimmed Content is read directly; other lists
		// render the row and read the TextView with the given id.
		return item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("Content")).trim()
				: ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private JsonArray babies(String login) {
		// Babies are kept per login under "babies".
		return server.state().object("babies").getAsJsonArray(login);
	}

	private JsonObject baby(String login, int id) {
		// Finds the baby whose BabyID field equals id.
		return State.byId(babies(login), id, "BabyID");
	}

	private JsonArray favourites(String login) {
		JsonObject all = server.state().object("kbFavourites");
		// A member with no favourites has no entry; the empty array keeps contains checks working.
		return all.has(login) ? all.getAsJsonArray(login) : new JsonArray();
	}

	private JsonArray comments() {
		return server.state().array("kbComments");
	}

	private JsonObject lastComment() {
		// The server appends comments, so the last element is the newest post.
		return comments().get(comments().size() - 1).getAsJsonObject();
	}

	private static String content(JsonObject comment) {
		return comment.get("Content").getAsString();
	}
}
