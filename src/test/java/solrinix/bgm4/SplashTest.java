/*
 * Robolectric tests of the splash: it shows the load image, opens the main screen and finishes
 * exactly at 600 ms, and opens nothing while the user is away.
 */
package solrinix.bgm4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void splashShowsLoadThenOpensMainAndFinishes() {
		// Taken before setup so the 599 ms below is measured from the splash's creation, not from
		// after it.
		long start = SystemClock.uptimeMillis();
		Activity splash = Robolectric.buildActivity(bgm4.class).setup().get();
		ImageView load = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.load, shadowOf(load.getDrawable()).getCreatedFromResId());

		// Advancing to 599 ms after start: nothing may be opened yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 599 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		// One more millisecond reaches 600 ms, when the main screen must be opened and the splash
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(bgm4_main.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingDuringTheSplashOpensNothingUntilTheUserComesBack() {
		ActivityController<bgm4> controller = Robolectric.buildActivity(bgm4.class).setup();
		// Paused and stopped, the splash must not open anything even after 1000 ms.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());

		// Coming back, the main screen is expected within 600 ms.
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(bgm4_main.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
