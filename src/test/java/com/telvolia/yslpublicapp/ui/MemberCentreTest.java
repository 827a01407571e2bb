/*
 * Drives the member-centre screens end to end against a server whose state is built from
 * profile.json. Each test signs in, launches a screen and clicks its views. It then checks the
 * next started intent, a toast, the saved preferences or the server's own records. Results that
 * come back from the server are awaited by polling with waitUntil rather than asserted at once.
 * Helpers read the current tab's intent and the latest popup from Robolectric shadows, because the
 * shadowed TabHost and PopupWindow create no real child screens.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.ui.eshop.EShopOrderListActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import soapstub.State;

public class MemberCentreTest extends AppTestBase {

	/**
	 * profile.json is also the data file of ProfileTest, so both classes start from the same
	 * accounts and member records.
	 */
	@Override
	protected String dataFile() {
		return "profile.json";
	}

	/**
	 * Looked up again on every call, so an assertion made after an upload or an edit reads the
	 * server's current record for the signed-in account.
	 */
	private JsonObject account() {
		return server.state().accountByLogin("liuna");
	}

	/**
	 * Polls until the view shows exactly the expected string. It is used for fields filled in by a
	 * server reply rather than at launch, such as the points and the city.
	 */
	private static void waitForText(final Activity screen, final int id, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	/**
	 * Takes the application's most recently shown popup window. Callers click its buttons right
	 * after the action that should open it.
	 */
	private static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	/** The screen the current tab holds (Robolectric's TabHost keeps the tab's intent, it starts no child activity). */
	private static Intent tab(MainTabActivity screen) {
		// Shadow.extract reaches the shadow behind the real TabHost. The spec of the current tab
		// then yields the intent that was registered for that tab.
		ShadowTabHost host = Shadow.extract(screen.tabHost);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	@Test
	public void theTabsOpenByCurTabAndByTheButtons() throws Exception {
		signIn("liuna", "liuna2015");
		// For each curTab value, the tab with the same tag must be selected, and that tab's intent
		// must target the mapped screen class.
		Map<String, Class<?>> tabs = new HashMap<String, Class<?>>();
		tabs.put("tab1", NT_NoticeTypeActivity.class);
		tabs.put("tab6", MyIntegralActivity.class);
		tabs.put("tab7", MyCollectActivity.class);
		for (Map.Entry<String, Class<?>> t : tabs.entrySet()) {
			// Each key gets its own launch, so tab changes made by one screen cannot carry into
			// the next check.
			MainTabActivity screen = launch(MainTabActivity.class, new Intent().putExtra("curTab", t.getKey()).putExtra("MyPoints", "1280.5"));
			assertEquals(t.getKey(), screen.tabHost.getCurrentTabTag());
			assertEquals(t.getValue().getName(), tab(screen).getComponent().getClassName());
		}
		// The MyPoints extra given to the tab screen must reach the tab6 intent unchanged, as the
		// string 1280.5.
		MainTabActivity screen = launch(MainTabActivity.class, new Intent().putExtra("curTab", "tab6").putExtra("MyPoints", "1280.5"));
		assertEquals("1280.5", tab(screen).getStringExtra("MyPoints"));
		// btnPM switches tab in place to tab2. That tab's intent carries the IsPramotor flag and a
		// title.
		screen.findViewById(R.id.btnPM).performClick();
		assertEquals("tab2", screen.tabHost.getCurrentTabTag());
		Intent promoters = tab(screen);
		assertEquals(ClientMainBaseActivity.class.getName(), promoters.getComponent().getClassName());
		assertTrue(promoters.getBooleanExtra("IsPramotor", false));
		assertEquals("附近导购", promoters.getStringExtra("Title"));
		// btnmy starts a separate member-centre activity instead of switching tab.
		screen.findViewById(R.id.btnmy).performClick();
		assertEquals(MyAffairsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void theMemberCentreShowsTheMemberAndChangesTheAvatar() throws Exception {
		signIn("liuna", "liuna2015");
		// Name and birthday come with the saved member and are asserted at once. Points and city
		// are awaited because they arrive later.
		MyAffairsActivity screen = launch(MyAffairsActivity.class, new Intent());
		assertEquals("刘娜", text(screen, R.id.tv_userName));
		assertEquals("2014-11-20", text(screen, R.id.tv_birthday));
		waitForText(screen, R.id.tv_points, "1280.5分");
		waitForText(screen, R.id.tv_city, "广东省广州市天河区");
		assertEquals("200分", text(screen, R.id.willExpireIntegral));
		assertEquals("2015-12-31", text(screen, R.id.willExpireDate));

		// pick a picture from the gallery and upload it
		screen.findViewById(R.id.iv_mbicon).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst)).performItemClick(null, 1, 1);
		// Row 1 of the avatar dialog's list is the gallery choice, and it starts a chooser for a
		// result.
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The image is copied into the cache dir, so the returned URI points at a real file the
		// app can read.
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.copy(new File(getClass().getResource("/server/files/5d1c7a3e-2f4b-4c8e-9a61-0b7e3f2d9c14.png").toURI()).toPath(),
				pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Delivering the chooser's result opens a popup, and its bt_UP button starts the upload.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		popup().findViewById(R.id.bt_UP).performClick();
		waitForToast("头像上传成功！");
		// The upload gives the member a new ImageGUID, different from the one in the data file.
		// The server stores the picture under that guid with a .jpg extension.
		final String guid = State.member(account()).get("ImageGUID").getAsString();
		assertFalse(guid.equals("5d1c7a3e-2f4b-4c8e-9a61-0b7e3f2d9c14"));
		assertTrue(Files.isRegularFile(server.state().filesDir.resolve(guid + ".jpg")));
		// The Member saved in preferences is updated later, so the test polls until it carries the
		// same guid.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return guid.equals(((Member) prefs().GetObjectValue("Member")).getImageGUID());
			}
		});
	}

	@Test
	public void backAfterShowingACameraPhotoLeavesNoRecycledBitmapInTheAvatar() throws Exception {
		signIn("liuna", "liuna2015");
		MyAffairsActivity screen = launch(MyAffairsActivity.class, new Intent());
		// The app targets API 23: the camera gets the file URI itself (this host has no MediaStore to convert it).
		screen.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		screen.findViewById(R.id.iv_mbicon).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst)).performItemClick(null, 0, 0);
		// Row 0 is the camera choice. The intent it starts carries the output file's URI in
		// EXTRA_OUTPUT.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output directory may not exist yet, so it is created before the image is copied in
		// as the shot.
		shot.getParentFile().mkdirs();
		Files.copy(new File(getClass().getResource("/server/files/5d1c7a3e-2f4b-4c8e-9a61-0b7e3f2d9c14.png").toURI()).toPath(),
				shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A camera result carries no data intent, so the app has to read the photo from the output
		// file it supplied.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		popup().findViewById(R.id.bt_UP).performClick();
		ImageView avatar = (ImageView) screen.findViewById(R.id.iv_mbicon);
		// Before leaving, the avatar must show the photo as a bitmap.
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
		screen.onBackPressed();
		// After Back the avatar may hold no drawable at all. Any bitmap it still holds must not be
		// recycled, because drawing a recycled bitmap throws.
		assertTrue(avatar.getDrawable() == null || !((BitmapDrawable) avatar.getDrawable()).getBitmap().isRecycled());
		// The upload keeps going after the screen is left and still reports success.
		waitForToast("头像上传成功！");
	}

	@Test
	public void eachLinkOfTheMemberCentreOpensItsScreen() throws Exception {
		signIn("liuna", "liuna2015");
		MyAffairsActivity screen = launch(MyAffairsActivity.class, new Intent());
		// Each pair is a clickable view id and the activity class its click must start. The last
		// two pairs both open MainTabActivity, on different tabs.
		Object[][] links = { { R.id.bt_edit, AssociatorInfoActivity.class }, { R.id.ll_pdtzs, ProductRetrospectActivity.class },
				{ R.id.eshopOrder, EShopOrderListActivity.class }, { R.id.giftOrder, MyExchangeOrderActivity.class },
				{ R.id.deliveryAddress, DeliveryAddressActivity.class }, { R.id.emailRegister, EmailRegisterActivity.class },
				{ R.id.magazineSub, MagazineSubActivity.class }, { R.id.ll_more, MoreActivity.class },
				{ R.id.ll_collect, MainTabActivity.class }, { R.id.ll_mypoints, MainTabActivity.class } };
		Intent next = null;
		for (Object[] link : links) {
			screen.findViewById((Integer) link[0]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each loop step reads only
			// the intent started by its own click.
			next = shadowOf(screen).getNextStartedActivity();
			assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
		}
		// next still holds the intent of the last pair, ll_mypoints, which must choose tab6.
		assertEquals("tab6", next.getStringExtra("curTab"));
		// MyPoints is checked only after the points text has loaded. The extra is that loaded
		// value without the unit: 1280.5分 on screen becomes 1280.5.
		waitForText(screen, R.id.tv_points, "1280.5分");
		screen.findViewById(R.id.ll_mypoints).performClick();
		assertEquals("1280.5", shadowOf(screen).getNextStartedActivity().getStringExtra("MyPoints"));
		screen.findViewById(R.id.magazineSub).performClick();
		// The Back button of the magazine screen must finish that screen rather than start
		// another.
		MagazineSubActivity magazine = follow(screen, MagazineSubActivity.class);
		magazine.findViewById(R.id.navBack).performClick();
		assertTrue(magazine.isFinishing());
	}

	@Test
	public void loggingOutEndsTheSessionAndClearsTheSavedAccount() throws Exception {
		signIn("liuna", "liuna2015");
		// The auth key is captured before logout, so the server session it named can be checked
		// afterwards.
		String authKey = prefs().getStringValue("AuthKey");
		MyAffairsActivity screen = launch(MyAffairsActivity.class, new Intent());
		screen.findViewById(R.id.ll_logout).performClick();
		// Confirms the logout in the popup that the logout click opened.
		popup().findViewById(R.id.bt_OK).performClick();
		assertEquals(LoginTypeActicity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Logout ends the server session. The stored password and key are blanked to empty
		// strings, while the saved Member is removed entirely.
		assertNull(server.state().session(authKey));
		assertEquals("", prefs().getStringValue("Password"));
		assertEquals("", prefs().getStringValue("AuthKey"));
		assertNull(prefs().GetObjectValue("Member"));
	}

	@Test
	public void recommendingTheAppSharesItsTextOnTheChosenPlatform() throws Exception {
		// Starts with no share platform signed in.
		ShareSDK.signOutAll();
		signIn("liuna", "liuna2015");
		MyAffairsActivity screen = launch(MyAffairsActivity.class, new Intent());
		screen.findViewById(R.id.ll_recommend).performClick();
		ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The share panel offers three entries, and entry 0 must share to the share library's
		// Wechat platform.
		assertEquals(3, panel.getItems().length);
		panel.clickOnItem(0);
		assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
		// Title, link and image URL are fixed values. Only the start of the text is fixed.
		Map<String, Object> shared = ShareSDK.getLastShareParams().toMap();
		assertEquals("雅妈宝贝分享", shared.get("title"));
		assertEquals("http://app.example/MClub/APP/", shared.get("url"));
		assertEquals("http://app.example/MClub/Images/APPLOGO.png", shared.get("imageUrl"));
		assertTrue(((String) shared.get("text")).startsWith("雅妈宝贝APP （Android版）"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMoreMenuAndAboutScreens() throws Exception {
		signIn("liuna", "liuna2015");
		MoreActivity more = launch(MoreActivity.class, new Intent());
		// While signed in, the right-hand function area stays hidden; the logged-out test expects
		// it to be visible.
		assertEquals(View.INVISIBLE, more.findViewById(R.id.rightFunLL).getVisibility());
		more.findViewById(R.id.contactBtn).performClick();
		// contactBtn starts an intent whose data is a tel: URI.
		assertEquals("tel:4000000000", shadowOf(more).getNextStartedActivity().getDataString());
		more.findViewById(R.id.modifypwBtn).performClick();
		assertEquals(PassWordModifyActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.ll_opinion).performClick();
		FeedCommentActivity feedback = follow(more, FeedCommentActivity.class);
		EditText comment = (EditText) feedback.findViewById(R.id.et_comment);
		comment.setText("希望增加更多礼品");
		// the focus that the screen hides the keyboard from (Robolectric keeps it apart from the view tree)
		shadowOf(feedback).setCurrentFocus(comment);
		// Sending appends the comment to the server's feedback array, and the first entry is
		// checked.
		feedback.findViewById(R.id.funBtn).performClick();
		waitForToast("感谢您的反馈，我们将会做的更好！");
		assertEquals("希望增加更多礼品", server.state().array("feedback").get(0).getAsJsonObject().get("Comment").getAsString());
		more.findViewById(R.id.aboutBtn).performClick();
		AboutListActivity about = follow(more, AboutListActivity.class);
		// The title is matched by pattern: a V, any version text, then a fixed suffix in
		// parentheses.
		assertTrue(text(about, R.id.tv_title).matches("V.+\\(体验版\\)"));
		about.findViewById(R.id.checkUpdateBtn).performClick();
		waitForToast("未发现新版本");
		about.findViewById(R.id.aboutBtn).performClick();
		aboutactivity info = follow(about, aboutactivity.class);
		// The about text is fetched from the server, so it is awaited.
		waitForText(info, R.id.txt_about, "雅妈宝贝会员俱乐部：积分、兑换与育儿服务。");
	}

	@Test
	public void loggedOutTheMoreMenuLeadsToTheLogin() throws Exception {
		signIn("liuna", "liuna2015");
		// Blanking the auth key after sign-in leaves a saved account with no session, and the more
		// screen treats that as logged out.
		prefs().setStringValue("AuthKey", "");
		MoreActivity more = launch(MoreActivity.class, new Intent());
		assertEquals(View.VISIBLE, more.findViewById(R.id.rightFunLL).getVisibility());
		// On launch the screen toasts and starts the login choice by itself. funBtn then opens the
		// base login screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginTypeActicity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.funBtn).performClick();
		assertEquals(LoginBaseActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEmailIsChangedAndThenVerifiedByMail() throws Exception {
		signIn("liuna", "liuna2015");
		EmailRegisterActivity screen = launch(EmailRegisterActivity.class, new Intent());
		EditText email = (EditText) screen.findViewById(R.id.userEmail);
		// The field starts filled with the member's current email.
		assertEquals("liuna@example.com", email.getText().toString());
		email.setText("liuna@mail.example");
		screen.findViewById(R.id.submit).performClick();
		waitForToast("Emial注册成功!");
		// Changing the address stores it and sets EmailVerifyFlag to false. After that, sending
		// the verification mail succeeds.
		JsonObject m = State.member(account());
		assertEquals("liuna@mail.example", m.get("Email").getAsString());
		assertFalse(m.get("EmailVerifyFlag").getAsBoolean());
		screen.findViewById(R.id.verifyEmail).performClick();
		waitForToast("邮件发送成功，请查收!");
	}

	@Test
	public void aTakenOrVerifiedEmailIsRefused() throws Exception {
		signIn("liuna", "liuna2015");
		EmailRegisterActivity screen = launch(EmailRegisterActivity.class, new Intent());
		// The data file's email for this member is already verified, so a verification request is
		// refused.
		screen.findViewById(R.id.verifyEmail).performClick();
		waitForToast("用户Email已验证过!");
		((EditText) screen.findViewById(R.id.userEmail)).setText("wangfang@example.com");
		// An address owned by another account is refused, and the stored email stays unchanged.
		screen.findViewById(R.id.submit).performClick();
		waitForToast("电子邮箱地址已被其他人使用!");
		assertEquals("liuna@example.com", State.member(account()).get("Email").getAsString());
	}
}
