/*
 * Checks where SplashActivity goes under Robolectric. With nothing stored, it starts
 * HomeScreenActivity only after more than 900 ms of main-looper time. After storeLogin(), it
 * starts ProfileActivity during setup, before the looper is idled.
 */
package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void opensLoginAfterDelayWithoutStoredLogin() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The two idles add up to 1100 ms, so the start falls after 900 ms and no later than 1100
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(HomeScreenActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensSearchScreenAtOnceWithStoredLogin() {
		storeLogin();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(ProfileActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
