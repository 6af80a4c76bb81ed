/*
 * Main screen of the sound board. Four buttons switch among four pages, of which one is visible at
 * a time. Eighty sound buttons each play their own raw sound through one shared MediaPlayer, which
 * stops whatever sound was playing before. The options menu opens the dev screen, and destroying
 * the activity releases the player.
 */
package solrinix.bgm4;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class bgm4_main extends Activity {
	/** 페이지: BGM 1, BGM 2, Effect 1, Effect 2 */
	static final int[] PAGES = { R.id.bgm_1, R.id.bgm_2, R.id.eff_1, R.id.eff_2 };
	/** 페이지를 여는 버튼, PAGES와 같은 순서 */
	static final int[] PAGE_BUTTONS = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
	/** 소리 버튼, SOUNDS와 같은 순서 */
	static final int[] SOUND_BUTTONS = {
		R.id.bgmbtn1_1, R.id.bgmbtn1_2, R.id.bgmbtn1_3, R.id.bgmbtn1_4, R.id.bgmbtn1_5,
		R.id.bgmbtn1_6, R.id.bgmbtn1_7, R.id.bgmbtn1_8, R.id.bgmbtn1_9, R.id.bgmbtn1_10,
		R.id.bgmbtn1_11, R.id.bgmbtn1_12, R.id.bgmbtn1_13, R.id.bgmbtn1_14, R.id.bgmbtn1_15,
		R.id.bgmbtn1_16, R.id.bgmbtn1_17, R.id.bgmbtn1_18, R.id.bgmbtn1_19, R.id.bgmbtn1_20,
		R.id.bgmbtn2_1, R.id.bgmbtn2_2, R.id.bgmbtn2_3, R.id.bgmbtn2_4, R.id.bgmbtn2_5,
		R.id.bgmbtn2_6, R.id.bgmbtn2_7, R.id.bgmbtn2_8, R.id.bgmbtn2_9, R.id.bgmbtn2_10,
		R.id.bgmbtn2_11, R.id.bgmbtn2_12, R.id.bgmbtn2_13, R.id.bgmbtn2_14, R.id.bgmbtn2_15,
		R.id.bgmbtn2_16, R.id.bgmbtn2_17, R.id.bgmbtn2_18, R.id.bgmbtn2_19, R.id.bgmbtn2_20,
		R.id.effect1, R.id.effect2, R.id.effect3, R.id.effect4, R.id.effect5,
		R.id.effect6, R.id.effect7, R.id.effect8, R.id.effect9, R.id.effect10,
		R.id.effect11, R.id.effect12, R.id.effect13, R.id.effect14, R.id.effect15,
		R.id.effect16, R.id.effect17, R.id.effect18, R.id.effect19, R.id.effect20,
		R.id.effect2_1, R.id.effect2_2, R.id.effect2_3, R.id.effect2_4, R.id.effect2_5,
		R.id.effect2_6, R.id.effect2_7, R.id.effect2_8, R.id.effect2_9, R.id.effect2_10,
		R.id.effect2_11, R.id.effect2_12, R.id.effect2_13, R.id.effect2_14, R.id.effect2_15,
		R.id.effect2_16, R.id.effect2_17, R.id.effect2_18, R.id.effect2_19, R.id.effect2_20,
	};
	/**
	 * Parallel to SOUND_BUTTONS by index and it must be at least as long, or onCreate fails on the
	 * lookup. Index 20 pairs bgmbtn2_1 with news; index 79 pairs effect2_20 with e_wolf.
	 */
	static final int[] SOUNDS = {
		R.raw.babayetu, R.raw.banya, R.raw.baseball, R.raw.chocam, R.raw.choice,
		R.raw.chuno, R.raw.cold, R.raw.dath, R.raw.dosa, R.raw.hallelujah,
		R.raw.human, R.raw.jaws, R.raw.je5gong, R.raw.jeonguk, R.raw.jinpum,
		R.raw.jjangke, R.raw.lovehouse, R.raw.mang, R.raw.mario, R.raw.matrix,
		R.raw.news, R.raw.overwhelming, R.raw.pocari, R.raw.rockey1, R.raw.rockey2,
		R.raw.samba, R.raw.sandclock, R.raw.sharara, R.raw.sponge, R.raw.starwars,
		R.raw.taekuk, R.raw.terran, R.raw.tokyo, R.raw.trap, R.raw.wakeuptrumpet,
		R.raw.wanted, R.raw.weather, R.raw.woowoo, R.raw.xfile, R.raw.yain,
		R.raw.e_ahhh, R.raw.e_applause, R.raw.e_bikebell, R.raw.e_cannotwithstand, R.raw.e_car,
		R.raw.e_cat, R.raw.e_chicken, R.raw.e_clap, R.raw.e_congratulation, R.raw.e_cow,
		R.raw.e_crow, R.raw.e_ddiyong, R.raw.e_dingdong, R.raw.e_dj, R.raw.e_dog,
		R.raw.e_dogsound, R.raw.e_error, R.raw.e_explosion, R.raw.e_fake, R.raw.e_fart,
		R.raw.e_fly, R.raw.e_game, R.raw.e_gong, R.raw.e_gunshot, R.raw.e_horse,
		R.raw.e_idiot, R.raw.e_jong, R.raw.e_laser, R.raw.e_marine, R.raw.e_medic,
		R.raw.e_pokjuk, R.raw.e_police, R.raw.e_quack, R.raw.e_ship, R.raw.e_siren,
		R.raw.e_snareroll, R.raw.e_thunder, R.raw.e_toilet, R.raw.e_waterdrop, R.raw.e_wolf,
	};
	/**
	 * Item id given to the menu entry and matched again when an item is selected.
	 */
	static final int MENU_DEV = 1;

	/**
	 * At most one player lives at a time. The field is package-private so tests can inspect it.
	 */
	MediaPlayer player = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		for (int i = 0; i < PAGE_BUTTONS.length; i++) {
			// Copied to a final local because the anonymous listener cannot capture the changing
			// loop index.
			final int page = PAGES[i];
			findViewById(PAGE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPage(page);
				}
			});
		}
		for (int i = 0; i < SOUND_BUTTONS.length; i++) {
			final int sound = SOUNDS[i];
			findViewById(SOUND_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					play(sound);
				}
			});
		}
		// The first BGM page is shown at start.
		showPage(R.id.bgm_1);
	}

	/** page만 보이고 나머지 세 페이지는 숨긴다. */
	void showPage(int page) {
		// An id outside PAGES hides all four pages.
		for (int id : PAGES) {
			findViewById(id).setVisibility(id == page ? View.VISIBLE : View.GONE);
		}
	}

	/** 재생 중인 소리를 멈추고 sound를 재생한다. */
	void play(int sound) {
		// Stopping first keeps sounds from overlapping and frees the old player before a new one
		// is made.
		stopPlayer();
		// MediaPlayer.create returns null when the resource cannot be prepared; the click then
		// plays nothing.
		player = MediaPlayer.create(this, sound);
		if (player != null) {
			player.start();
		}
	}

	private void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			// Nulling it makes a second stopPlayer call harmless.
			player = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Arguments: group 0, item id MENU_DEV, order 0, title.
		menu.add(0, MENU_DEV, 0, "Developer");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_DEV) {
			// The dev screen is expected to show the R.string.hello text.
			startActivity(new Intent(this, dev.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Without this, a playing sound would outlive the activity.
		stopPlayer();
		super.onDestroy();
	}
}
