/*
 * Runs a real app start for a manual run rather than asserting anything. It can seed a saved
 * account from system properties, then launches InitActivity and keeps following whichever screen
 * the current one starts. It stops when no screen starts within about five seconds, then prints
 * the last screen's class and its visible texts, walked depth first.
 */
package com.telvolia.yslpublicapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.ui.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, for the README's start command (not one of the tests): launches
 * InitActivity against the server that mclub.server names, follows the screens it opens, and prints the
 * screen it reached and what that screen shows. With mclub.user and mclub.password it starts as a
 * returning member with that saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("mclub.user");
		// These are the same keys and values that AppTestBase.signIn writes; without mclub.user
		// nothing is seeded, and the start runs on whatever the preferences hold.
		if (user != null) {
			SharePreferenceUtil util = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "MCSPreferences");
			util.setBooleanValue("IsFirstOpen", false);
			util.setIntValue("LocalVersion", 1);
			util.setStringValue("UserName", user);
			util.setStringValue("Password", System.getProperty("mclub.password"));
		}
		Activity screen = Robolectric.buildActivity(InitActivity.class, new Intent()).setup().get();
		Intent next;
		// Each round builds the class that was started, using the intent it was started with, and
		// then polls that new screen.
		while ((next = nextScreen(screen)) != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
		}
		StringBuilder shown = new StringBuilder();
		texts(screen.getWindow().getDecorView(), shown);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\nIt shows:" + shown);
	}

	private static Intent nextScreen(Activity screen) throws InterruptedException {
		// 250 rounds of idling and a 20 ms sleep: a screen counts as final once it starts nothing
		// for about five seconds.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(20);
		}
		return null;
	}

	private static void texts(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and edit fields are TextViews too, so their labels and contents are printed as
		// well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
