/*
 * Robolectric tests of the main screen: page buttons show exactly one page, sound buttons play
 * their own sound and end the one before, and the menu key leads to the dev screen and its text.
 */
package solrinix.bgm4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * JUnit makes a new instance per test, so each test starts with a freshly set up activity.
	 */
	private bgm4_main main = Robolectric.buildActivity(bgm4_main.class).setup().get();

	/**
	 * The page given must be VISIBLE and the other three GONE.
	 */
	private void assertShown(int page) {
		for (int id : new int[] { R.id.bgm_1, R.id.bgm_2, R.id.eff_1, R.id.eff_2 }) {
			assertEquals(id == page ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void pageButtonsShowOnePageEach() {
		assertShown(R.id.bgm_1);
		// Order 3, 2, 4, 1 changes the page on every click and ends on the start page.
		int[][] buttonPage = { { R.id.btn3, R.id.eff_1 }, { R.id.btn2, R.id.bgm_2 }, { R.id.btn4, R.id.eff_2 }, { R.id.btn1, R.id.bgm_1 } };
		for (int[] pair : buttonPage) {
			main.findViewById(pair[0]).performClick();
			assertShown(pair[1]);
		}
	}

	@Test
	public void soundButtonPlaysItsOwnSoundAndStopsTheOneBefore() {
		// Gives every source a 300 ms duration and no preparation delay so the shadow players can
		// be created and started.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Pairs at sound indexes 0, 20, 40 and 79: the first button of each group and the very
		// last one.
		int[][] buttonSound = { { R.id.bgmbtn1_1, R.raw.babayetu }, { R.id.bgmbtn2_1, R.raw.news },
				{ R.id.effect1, R.raw.e_ahhh }, { R.id.effect2_20, R.raw.e_wolf } };
		MediaPlayer before = null;
		for (int[] pair : buttonSound) {
			main.findViewById(pair[0]).performClick();
			assertEquals(pair[1], shadowOf(main.player).getSourceResId());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.player).getState());
			if (before != null) {
				// END means the earlier player was released, not just left playing.
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
			}
			before = main.player;
		}
	}

	@Test
	public void menuOpensDeveloperScreen() {
		// 메뉴 키
		View decor = main.getWindow().getDecorView();
		// A menu key press and release makes the activity build its options menu.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Menu menu = shadowOf(main).getOptionsMenu();
		// Item 0 is the Developer entry, the only one added.
		main.onOptionsItemSelected(menu.getItem(0));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(dev.class.getName(), next.getComponent().getClassName());

		Activity developer = Robolectric.buildActivity(dev.class, next).setup().get();
		// The dev screen's first content child is expected to be a TextView holding
		// R.string.hello.
		TextView credit = (TextView) ((ViewGroup) developer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(developer.getString(R.string.hello), credit.getText().toString());
	}
}
