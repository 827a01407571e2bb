/*
 * Starts the app's first screen with the server address set to a loopback port where nothing
 * listens, and checks that the startup still moves on to LoginTypeActicity. The main looper is
 * idled every 50 ms for up to 200 rounds, about ten seconds, until an activity is started.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telvolia.yslpublicapp.MCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Test
	public void withNoServerTheStartEndsOnTheLoginTypeScreen() throws Exception {
		// a loopback port where nothing listens
		System.setProperty("mclub.server", "http://127.0.0.1:9");
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Launching the activity also sets up the application instance that
		// MCApplication.getInstance returns.
		assertSame(RuntimeEnvironment.getApplication(), MCApplication.getInstance());
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(init).getNextStartedActivity();
		}
		// If no activity started within the rounds, next is still null and this line throws.
		assertEquals(LoginTypeActicity.class.getName(), next.getComponent().getClassName());
	}
}
