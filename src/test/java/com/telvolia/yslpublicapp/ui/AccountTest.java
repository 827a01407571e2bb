/*
 * Drives the sign-in, registration and password screens end to end against the in-process SOAP
 * server, clicking views and typing into fields as a user would. Each test reaches its start
 * screen through helpers that seed the preferences and follow InitActivity. It then checks the
 * next screen started, the toasts and dialogs shown, the saved preferences and, through
 * server.state(), what the server stored. SMS codes are read back from the server with lastCode
 * instead of being guessed. Platform sign-ins are cleared after each test so that authorisations
 * do not carry over.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonObject;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Member;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account screens against the server stand-in. */
public class AccountTest extends AppTestBase {

	@After
	public void signOutPlatforms() {
		ShareSDK.signOutAll();
	}

	@Test
	public void aKeptPasswordLogsInByItselfOnTheNextStart() throws Exception {
		LoginBaseActivity login = loginScreen();
		text(login, R.id.user_name, "13900139002");
		text(login, R.id.user_pwd, "wf123456");
		((CheckBox) login.findViewById(R.id.cb_keepPwd)).setChecked(true);
		login.findViewById(R.id.login).performClick();
		follow(login, MainInfoActivity.class);
		assertEquals("wf123456", prefs().getStringValue("Password"));
		// A second start from InitActivity, with no input, has to sign in by itself; the member it
		// stores comes from the server's account data.
		follow(launch(InitActivity.class, new Intent()), MainInfoActivity.class);
		assertEquals(200342, ((Member) prefs().GetObjectValue("Member")).getCRMID());
	}

	@Test
	public void aLoginScreenThatSignsInByItselfKeepsTheKeptPassword() throws Exception {
		prefs().setStringValue("UserName", "13900139002");
		prefs().setStringValue("Password", "wf123456");
		// With a saved name and password and no input, the screen ticks the box itself and signs
		// in.
		LoginBaseActivity login = launch(LoginBaseActivity.class, new Intent());
		assertTrue(((CheckBox) login.findViewById(R.id.cb_keepPwd)).isChecked());
		follow(login, MainInfoActivity.class);
		assertEquals("wf123456", prefs().getStringValue("Password"));
	}

	@Test
	public void aServerThatLostTheKeyIsAskedForANewOneAndTheLoginGoesOn() throws Exception {
		LoginBaseActivity login = loginScreen();
		// The server has to be stopped before startServer replaces the field, since the @After
		// step stops only the newest one; the login then runs against a server started afresh
		// after the app got its key.
		server.stop();
		startServer();
		text(login, R.id.user_name, "liuna");
		text(login, R.id.user_pwd, "liuna2015");
		login.findViewById(R.id.login).performClick();
		follow(login, MainInfoActivity.class);
	}

	@Test
	public void anErrorClosedByBackGivesWayToTheNextErrorsText() throws Exception {
		LoginBaseActivity login = loginScreen();
		server.stop();
		text(login, R.id.user_name, "liuna");
		text(login, R.id.user_pwd, "liuna2015");
		login.findViewById(R.id.login).performClick();
		// With the server down, the login ends in the communication-failure dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "与服务器通讯失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// cancel() closes the dialog the way Back would, without pressing a button.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		login.showError("错误", "未知错误");
		// The next error has to show its own message rather than the text of the cancelled dialog.
		assertEquals("未知错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aQuickLoginSignsInWithTheSmsCode() throws Exception {
		LoginBaseActivity login = loginScreen();
		text(login, R.id.user_name, "13900139002");
		// tv_login asks the server to send a code to the typed number, and the login button then
		// treats the password field as that code.
		login.findViewById(R.id.tv_login).performClick();
		toastStarting("已发送校验码");
		text(login, R.id.user_pwd, "wrong");
		login.findViewById(R.id.login).performClick();
		toastStarting("验证码不正确");
		text(login, R.id.user_pwd, server.lastCode("13900139002"));
		login.findViewById(R.id.login).performClick();
		follow(login, MainInfoActivity.class);
		assertEquals(200342, ((Member) prefs().GetObjectValue("Member")).getCRMID());
		// A login by code leaves no password saved.
		assertEquals("", prefs().getStringValue("Password"));
	}

	@Test
	public void aQuickLoginAfterAStartWithoutTheServerFetchesTheKeyAndSendsTheCode() throws Exception {
		// The server is stopped before the app starts, so the start gets no key; after the
		// restart, the code request has to fetch one first.
		server.stop();
		LoginBaseActivity login = loginScreen();
		startServer();
		text(login, R.id.user_name, "13900139002");
		login.findViewById(R.id.tv_login).performClick();
		toastStarting("已发送校验码");
		// lastCode is non-null only if the server actually sent a code to that number.
		assertNotNull(server.lastCode("13900139002"));
	}

	@Test
	public void anAuthorisedPlatformSignsItsBoundMemberIn() throws Exception {
		// The platform account is already authorised and the server data binds it to a member, so
		// the button signs straight in.
		ShareSDK.signIn(Wechat.NAME, "wx-o6zAJs3kL2mPq9Rt", "娜娜");
		LoginTypeActicity type = loginChoice();
		type.findViewById(R.id.bt_weixin).performClick();
		follow(type, MainInfoActivity.class);
		assertEquals(200311, ((Member) prefs().GetObjectValue("Member")).getCRMID());
	}

	@Test
	public void aNewPlatformAccountIsAnonymousUntilAPasswordLoginBindsIt() throws Exception {
		MainInfoActivity main = anonymousHome();
		// Home for an anonymous member still offers the login button.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_login).getVisibility());
		// an anonymous member's "my" button offers to log in and bind the platform account (third=1)
		main.findViewById(R.id.bm_btnmy).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_login).performClick();
		LoginBaseActivity login = follow(main, LoginBaseActivity.class);
		text(login, R.id.user_name, "13900139002");
		text(login, R.id.user_pwd, "wf123456");
		login.findViewById(R.id.login).performClick();
		follow(login, MainInfoActivity.class);
		// The password login that followed bound the QQ account to the member who logged in, as
		// the server's record shows.
		JsonObject bound = server.state().accountByLogin("13900139002").getAsJsonArray("ThirdAccounts").get(0)
				.getAsJsonObject();
		assertEquals(4, bound.get("AccountClassify").getAsInt());
		assertEquals("qq-77a1c9", bound.get("ThirdUserID").getAsString());
	}

	@Test
	public void anAnonymousMembersProfileButtonOffersTheLoginInstead() throws Exception {
		MainInfoActivity main = anonymousHome();
		main.findViewById(R.id.bt_profile).performClick();
		// Nothing is started; the popup offering the login is shown instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void registeringByPhoneLogsInAndOpensTheProfile() throws Exception {
		LoginTypeActicity type = loginChoice();
		type.findViewById(R.id.ll_register).performClick();
		RegisterActivity register = follow(type, RegisterActivity.class);
		// The screen fetches a key when it opens, and the code request waits until that key is
		// saved.
		waitUntil(() -> !prefs().getStringValue("AuthKey").isEmpty());
		text(register, R.id.registerPhone, "13800138001");
		register.findViewById(R.id.getChecksumBtn).performClick();
		// A number that the server data already holds is refused before any code is sent.
		toastStarting("抱歉，该手机号已经注册!");
		text(register, R.id.registerPhone, "13700137003");
		register.findViewById(R.id.getChecksumBtn).performClick();
		toastStarting("已发送校验码");
		text(register, R.id.userPwd, "abc123");
		text(register, R.id.confirmUserPwd, "abc123");
		text(register, R.id.checksumET, "wrong");
		register.findViewById(R.id.funBtn).performClick();
		// A wrong code fails; the right one, read from the server, completes the registration.
		toastStarting("验证码错误!");
		text(register, R.id.checksumET, server.lastCode("13700137003"));
		register.findViewById(R.id.funBtn).performClick();
		// Registration signs the member in and opens the member-info screen, saving the new member
		// locally and the password on the server.
		assertEquals(AssociatorInfoActivity.class.getName(), nextStarted(register).getComponent().getClassName());
		assertEquals("13700137003", ((Member) prefs().GetObjectValue("Member")).getMobile());
		assertEquals("abc123", server.state().accountByLogin("13700137003").get("Password").getAsString());
	}

	@Test
	public void aForgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
		LoginBaseActivity login = loginScreen();
		login.findViewById(R.id.btnResetPW).performClick();
		ResetPWActivity reset = follow(login, ResetPWActivity.class);
		waitUntil(() -> !prefs().getStringValue("AuthKey").isEmpty());
		text(reset, R.id.registerPhone, "13900139002");
		reset.findViewById(R.id.getChecksumBtn).performClick();
		toastStarting("已发送校验码");
		text(reset, R.id.verifyCode, server.lastCode("13900139002"));
		text(reset, R.id.userPwd, "wf654321");
		text(reset, R.id.confirmUserPwd, "wf654321");
		reset.findViewById(R.id.funBtn).performClick();
		// A successful reset returns to the login screen with a toast that names the user.
		LoginBaseActivity again = follow(reset, LoginBaseActivity.class);
		assertEquals("重置成功，请登陆!,用户名为:13900139002", ShadowToast.getTextOfLatestToast());
		text(again, R.id.user_name, "13900139002");
		text(again, R.id.user_pwd, "wf654321");
		again.findViewById(R.id.login).performClick();
		follow(again, MainInfoActivity.class);
	}

	@Test
	public void aChangedPasswordReplacesTheOldOne() throws Exception {
		signIn("liuna", "liuna2015");
		PassWordModifyActivity modify = launch(PassWordModifyActivity.class, new Intent());
		// A wrong old password is refused first.
		text(modify, R.id.oldPWET, "liuna2014");
		text(modify, R.id.newPWET, "liuna2016");
		text(modify, R.id.confirmNewPWET, "liuna2016");
		modify.findViewById(R.id.funBtn).performClick();
		toastStarting("密码修改失败!");
		text(modify, R.id.oldPWET, "liuna2015");
		modify.findViewById(R.id.funBtn).performClick();
		toastStarting("密码修改成功!");
		// A successful change clears the saved password, so the old one is not used at the next
		// start.
		assertEquals("", prefs().getStringValue("Password"));
		// Only the password is typed; the name field is left as the screen fills it from the saved
		// user name.
		LoginBaseActivity login = launch(LoginBaseActivity.class, new Intent());
		text(login, R.id.user_pwd, "liuna2015");
		login.findViewById(R.id.login).performClick();
		toastStarting("登录失败,请检查用户名或密码");
		text(login, R.id.user_pwd, "liuna2016");
		login.findViewById(R.id.login).performClick();
		follow(login, MainInfoActivity.class);
	}

	/** Starts the app with no saved account: it ends on the login choice. */
	private LoginTypeActicity loginChoice() throws Exception {
		// There is no saved user name, and the first-open state is set as in signIn, so the start
		// ends on the login choice.
		prefs().setBooleanValue("IsFirstOpen", false);
		prefs().setIntValue("LocalVersion", 1);
		return follow(launch(InitActivity.class, new Intent()), LoginTypeActicity.class);
	}

	/** Signs in with a new QQ account, which no member is bound to: home opens for an anonymous user. */
	private MainInfoActivity anonymousHome() throws Exception {
		// Authorises the next QQ sign-in with an ID that no member is bound to.
		ShareSDK.approveNextSignIn(QQ.NAME, "qq-77a1c9", "小芳");
		LoginTypeActicity type = loginChoice();
		type.findViewById(R.id.bt_qq).performClick();
		return follow(type, MainInfoActivity.class);
	}

	private LoginBaseActivity loginScreen() throws Exception {
		LoginTypeActicity type = loginChoice();
		type.findViewById(R.id.ll_login).performClick();
		return follow(type, LoginBaseActivity.class);
	}

	/**
	 * Adds a setter for edit fields beside the base class's text readers.
	 */
	private static void text(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void toastStarting(String text) throws Exception {
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing; only the start of the text is compared, so whatever follows it may vary.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
	}
}
