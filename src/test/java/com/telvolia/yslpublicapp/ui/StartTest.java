/*
 * Tests the start path and the background services. It covers the first-open intro, the login
 * choice, sign-in with a saved account, and the update check that downloads an APK and then exits.
 * It also covers the home screen's buttons, the heartbeat that keeps the session alive, and image
 * and file downloads. Some checks reach into the app through a private handler field and thread
 * class names. One check swaps the JVM's security manager so that System.exit can be caught.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT.ERRORCODE;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void aSavedAccountSignsInAndOpensHome() throws Exception {
		signIn("liuna", "liuna2015");
		// After sign-in, the saved Member carries the CRMID held by the server.
		assertEquals(200311, ((Member) prefs().GetObjectValue("Member")).getCRMID());
	}

	@Test
	public void aFirstOpenShowsTheIntroWhichEndsOnTheLoginChoice() throws Exception {
		// A first open goes from InitActivity to the intro. Its start button ends on the login
		// choice.
		SplashActivity splash = follow(launch(InitActivity.class, new Intent()), SplashActivity.class);
		splash.findViewById(R.id.bt_start).performClick();
		follow(splash, LoginTypeActicity.class);
		// The default passed here is true, so reading false proves the flag was written.
		assertEquals(false, prefs().getBooleanValue("IsFirstOpen", true));
	}

	@Test
	public void withNoSavedAccountTheStartOpensTheLoginChoice() throws Exception {
		// With the intro already seen and a stored local version, the start goes straight to the
		// login choice.
		prefs().setBooleanValue("IsFirstOpen", false);
		prefs().setIntValue("LocalVersion", 1);
		follow(launch(InitActivity.class, new Intent()), LoginTypeActicity.class);
	}

	@Test
	public void aNewerServerVersionDownloadsTheApkToTheDevice() throws Exception {
		// Raising the server's versionCode to 2 makes the start show an update prompt.
		server.state().object("version").addProperty("versionCode", 2);
		InitActivity init = launch(InitActivity.class, new Intent());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请问是否更新?", shadowOf(update).getMessage());
		update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// after starting the install the app exits; System.exit would end the test run
		SecurityManager system = System.getSecurityManager();
		// The replacement allows every permission but turns any exit into a SecurityException. The
		// wait's condition never holds, so the test passes only if that exception is thrown, and
		// the old manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			waitUntil(() -> false);
			fail("the app did not exit after the download");
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(system);
		}
		// The install intent points at a file under external storage whose bytes equal the served
		// APK.
		Intent install = shadowOf(init).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/server/files/yslpublicapp.apk").toURI())
				.toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void homeOpensItsScreensWithIsMainAndBackAsksToLeave() throws Exception {
		MainInfoActivity main = signIn("liuna", "liuna2015");
		// A screen opened from home carries isMain, and Back on home asks for confirmation instead
		// of leaving.
		main.findViewById(R.id.bt_integralshop).performClick();
		Intent next = nextStarted(main);
		assertEquals(IntefralExchangeDirActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isMain", false));
		main.onBackPressed();
		assertEquals("请确认是否退出应用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// bm_btnPM opens the tab screen on tab2.
		main.findViewById(R.id.bm_btnPM).performClick();
		next = nextStarted(main);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tab2", next.getStringExtra("curTab"));
	}

	/** The threads running the heartbeat's loop. */
	private static List<Thread> heartbeats() {
		// Found by the name of MCApplication's nested HeardThread class.
		return threadsIn(MCApplication.class.getName() + "$HeardThread");
	}

	@Test
	public void theHeartbeatKeepsTheSessionAndAnUnknownOneOpensTheLogin() throws Exception {
		MainInfoActivity main = signIn("liuna", "liuna2015");
		waitUntil(() -> heartbeats().size() == 1);
		Thread first = heartbeats().get(0);
		// The application's private handler is read by reflection, so a beat can be triggered
		// directly.
		Field field = MCApplication.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler heartbeat = (Handler) field.get(MCApplication.getInstance());
		// Resetting LastActiveTime to 0 means a positive value later shows that a beat succeeded.
		prefs().setLongValue("LastActiveTime", 0);
		heartbeat.sendEmptyMessage(0);
		waitUntil(() -> prefs().getLongValue("LastActiveTime") > 0);
		// a restarted stand-in knows no session
		server.stop();
		startServer();
		// With the session unknown to the server, the beat starts the base login and blanks the
		// auth key.
		heartbeat.sendEmptyMessage(0);
		Intent login = nextStarted(main);
		assertEquals(LoginBaseActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("", prefs().getStringValue("AuthKey"));
		// the heartbeat stopped there and started again runs once, on its new thread
		MCApplication.getInstance().getNewMsg(false);
		waitUntil(() -> {
			List<Thread> beats = heartbeats();
			return beats.size() == 1 && beats.get(0) != first;
		});
	}

	@Test
	public void imagesByGuidDownloadFromTheUrlThatHomeAskedFor() throws Exception {
		MainInfoActivity main = signIn("liuna", "liuna2015");
		main.findViewById(R.id.bm_btnmy).performClick();
		// Showing the avatar on the member centre saves the image by its guid, with .png added,
		// under the LOWImagePath folder on external storage. Its bytes must equal the served file.
		ImageView picture = (ImageView) follow(main, MyAffairsActivity.class).findViewById(R.id.iv_mbicon);
		waitUntil(() -> picture.getDrawable() != null);
		String guid = "5d1c7a3e-2f4b-4c8e-9a61-0b7e3f2d9c14";
		assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/server/files/" + guid + ".png").toURI())
				.toPath()), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
						main.getString(R.string.LOWImagePath) + "/" + guid + ".png").toPath()));
	}

	@Test
	public void aFileTheServerLacksOrCannotSendEndsItsDownloadAsFailed() throws Exception {
		// A missing path and a stopped server must each report FAILED_UPDATEAPP exactly once.
		List<ERRORCODE> results = new ArrayList<ERRORCODE>();
		String apk = "http://127.0.0.1:" + server.getPort() + "/files/yslpublicapp.apk";
		download(apk + ".missing", results);
		waitUntil(() -> results.size() == 1);
		server.stop();
		download(apk, results);
		waitUntil(() -> results.size() == 2);
		startServer();
		assertEquals(Arrays.asList(ERRORCODE.FAILED_UPDATEAPP, ERRORCODE.FAILED_UPDATEAPP), results);
	}

	/**
	 * Downloads into a fixed folder under external storage. The Attachment's name is the full URL,
	 * with extension apk and a fixed GUID. Only the final result code is collected, and size
	 * updates are ignored.
	 */
	private static void download(String url, final List<ERRORCODE> results) {
		Attachment att = new Attachment();
		att.setAttName(url);
		att.setExtName("apk");
		att.setGUID("YSLPUBAPP");
		String dir = new File(Environment.getExternalStorageDirectory(), "Telvolia").getPath();
		MCSWebDownLoadProvider.getInstatince().DownLoadFile(dir, att, new MODCallback() {
			public void execute(ERRORCODE result, Object param) {
				results.add(result);
			}

			public void onDownloadSize(int size) {
			}
		});
	}
}
