/*
 * Base for the app tests, run under Robolectric. Before each test it starts an in-process SOAP
 * server on the data file that dataFile names and points the app at it through the mclub.server
 * property. After each test it clears that property, stops the server and stops the application's
 * heartbeat thread, so nothing that thread posts reaches a later test. The static helpers drive
 * the UI by idling the main looper while web calls finish on their own threads; they also follow
 * the screens each activity starts and read texts and toasts. signIn combines them into the start
 * of a returning member.
 */
package com.telvolia.yslpublicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.ui.InitActivity;
import com.telvolia.yslpublicapp.ui.MainInfoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import soapstub.SoapServer;

/**
 * Runs the app under Robolectric against the SOAP server stand-in, started in-process on a loopback port
 * with the test's own small data (src/test/resources/server/).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected SoapServer server;

	/** The data file under src/test/resources/server/. */
	protected String dataFile() {
		// Subclasses override this to run against a different data set.
		return "accounts.json";
	}

	@Before
	public void startServer() throws Exception {
		// The URL below is built from getPort, not from the 0 passed here, so no test depends on a
		// fixed port.
		server = SoapServer.start(0, new File(getClass().getResource("/server/" + dataFile()).toURI()).getPath());
		System.setProperty("mclub.server", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("mclub.server");
		server.stop();
		// the application's heartbeat thread must not post into a later test
		MCApplication.getInstance().stopGetNewMsg();
		// Interrupting the heartbeat thread also wakes it from any sleep or wait, so that wait
		// cannot end during a later test.
		interruptThreadsIn(MCApplication.class.getName() + "$HeardThread");
	}

	/** The threads of, or running code of, the classes whose names start so; a thread just started has no frames yet. */
	protected static List<Thread> threadsIn(String classNamePrefix) {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The class check finds a thread object of that class even before it has frames; the
			// frame check finds any thread running that code.
			boolean in = thread.getClass().getName().startsWith(classNamePrefix);
			for (StackTraceElement frame : thread.getStackTrace())
				in |= frame.getClassName().startsWith(classNamePrefix);
			if (in)
				threads.add(thread);
		}
		return threads;
	}

	/** Interrupts the threads running code of the classes whose names start so; false if there are none. */
	protected static boolean interruptThreadsIn(String classNamePrefix) {
		List<Thread> threads = threadsIn(classNamePrefix);
		for (Thread thread : threads)
			thread.interrupt();
		return !threads.isEmpty();
	}

	protected static SharePreferenceUtil prefs() {
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "MCSPreferences");
	}

	/** Runs the main looper, while the web calls run on their threads, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 500 rounds of idling and a 20 ms sleep allow about ten seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			// Idling runs whatever other threads have posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The next screen that the activity starts. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so a later call sees only
				// a screen started afterwards.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for the activity to start the given screen, and starts it as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
		Intent next = nextStarted(from);
		// Fails at once when the screen started is not the one expected.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume, using the intent it was
		// started with.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Starts the app with a saved account, as a returning member does: it signs in and opens the home screen,
	 * and waits, as a member's first look at home does, until home holds the download URL of the images.
	 */
	protected static MainInfoActivity signIn(String userName, String password) throws Exception {
		SharePreferenceUtil util = prefs();
		// With these values InitActivity goes on to sign in with the saved name and password and
		// to open home, as the follow below asserts.
		util.setBooleanValue("IsFirstOpen", false);
		util.setIntValue("LocalVersion", 1);
		util.setStringValue("UserName", userName);
		util.setStringValue("Password", password);
		MainInfoActivity main = follow(launch(InitActivity.class, new Intent()), MainInfoActivity.class);
		// Home is ready for the tests only once the application holds DownLoadUrl; waiting here
		// keeps the later steps from racing that first fetch.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MCApplication.getInstance().DownLoadUrl != null;
			}
		});
		return main;
	}
}
