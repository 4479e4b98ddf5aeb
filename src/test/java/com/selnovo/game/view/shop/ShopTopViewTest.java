/*
 * Robolectric tests of the shop top view: its sale timer, money and earnings labels, and story
 * popups. Slots hold time in milliseconds * 1000 + ekiben id, and old is 31 s back, so those slots
 * are due. Each test commits prefs, starts MainActivity and uses Play.wait to let the timer run.
 * After each test the activity is destroyed to stop that timer.
 */
package com.selnovo.game.view.shop;

import static org.junit.Assert.*;

import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.widget.ImageView;

import jp.recipe.douguya.MainActivity;
import jp.recipe.douguya.Play;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTopViewTest {

	private final long now = System.currentTimeMillis();
	private final long old = (now - 31000) * 1000;
	private MainActivity act;

	@After
	public void stop() {
		// ends the shop's Timer thread
		if (act != null) new Instrumentation().callActivityOnDestroy(act);
	}

	private static SharedPreferences p() {
		return Play.prefs();
	}

	private boolean shown(String id) {
		return ((ImageView) Play.find(act, id)).getDrawable() != null;
	}

	/** Job 2 as a new player meets it: story 0 first, then an old slot sells and story 1 pops. */
	@Test
	public void firstVisitStoryThenSaleAndLevelUp() {
		// The story 0 popup holds back sales: the due slot is unchanged after the wait.
		p().edit().putLong("SalingBuki0", old + 1).putInt("Uriage", 200).commit();
		act = Play.start();
		assertTrue(Play.texts(act.getFrontContainer()).contains("第0話"));
		assertEquals(0, p().getInt("StoryLevel", -1));
		assertTrue(p().getBoolean("SoryRead0", false));
		Play.wait(2000);
		assertEquals("no sale behind the story", old + 1, p().getLong("SalingBuki0", -1));

		Play.tap(act, "close_popup_button");
		Play.idle(300);
		assertEquals("", Play.texts(act.getFrontContainer()));
		assertTrue(shown("buki_1"));
		assertEquals("1,000G", Play.text(act, "money_label"));
		// The earnings label shows the sales still needed: level 1 asks 500, and 500 - 200 = 300.
		assertEquals("300", Play.text(act, "total_earnings_label"));

		Play.wait(2000);
		assertEquals(-1, p().getLong("SalingBuki0", 0));
		assertFalse(shown("buki_1"));
		// Ekiben 1 sells for 340, so money is 1,340 and sales are 540, which passes level 1; the
		// next target leaves 1,460 to go.
		assertEquals(1340, p().getInt("Money", 0));
		assertEquals(540, p().getInt("Uriage", 0));
		assertEquals("1,340G", Play.text(act, "money_label"));
		assertEquals("1,460", Play.text(act, "total_earnings_label"));
		assertEquals(1, p().getInt("StoryLevel", -1));
		assertTrue(Play.texts(Play.find(act, "container_popup")).contains("第1話"));
		assertTrue(p().getBoolean("SoryRead1", false));
	}

	/** Only the sold prefix of each pool sells, the rest close up; a level needs sales and recipes. */
	@Test
	public void salesCloseUpSlotsAndLevelPopupCloses() {
		long later = (now + 60000) * 1000;
		// Sales run through each pool in slot order until the first slot not yet due. Buki 0 and 1
		// and dougu 0 sell for 340 + 380 + 420; the rest move to the front, so buki 3's due entry
		// moves to slot 1 unsold and the tail becomes -1.
		p().edit().putInt("StoryLevel", 1).putInt("Uriage", 4900).putInt("Money", 0)
				.putLong("SalingBuki0", old + 1).putLong("SalingBuki1", old + 2)
				.putLong("SalingBuki2", later + 7).putLong("SalingBuki3", old + 1)
				.putLong("SalingDougu0", old + 3).putLong("SalingDougu1", later + 4).commit();
		act = Play.start();
		assertEquals("1", Play.text(act, "recipe_achievement_label"));
		Play.wait(2000);

		assertEquals(later + 7, p().getLong("SalingBuki0", 0));
		assertEquals(old + 1, p().getLong("SalingBuki1", 0));
		assertEquals(-1, p().getLong("SalingBuki2", 0));
		assertEquals(-1, p().getLong("SalingBuki3", 0));
		assertEquals(later + 4, p().getLong("SalingDougu0", 0));
		assertEquals(-1, p().getLong("SalingDougu1", 0));
		assertTrue(shown("buki_2"));
		assertFalse(shown("buki_3"));
		assertTrue(shown("dougu_1"));
		assertFalse(shown("dougu_2"));
		assertEquals(340 + 380 + 420, p().getInt("Money", 0));
		assertEquals(4900 + 1140, p().getInt("Uriage", 0));
		// 6,040 is already past level 3's 5,000 target, so the remaining amount is shown as 0.
		assertEquals("clamped", "0", Play.text(act, "total_earnings_label"));
		assertEquals("1,140G", Play.text(act, "money_label"));
		assertEquals("level 3 also needs a recipe", 2, p().getInt("StoryLevel", -1));
		assertTrue(Play.texts(Play.find(act, "container_popup")).contains("第2話"));

		Play.tap(act, "close_popup_button");
		Play.idle(300);
		assertEquals("", Play.texts(Play.find(act, "container_popup")));
		// Tapping the story board shows the current story again in the front container.
		Play.tap(act, "story_board");
		assertTrue(Play.texts(act.getFrontContainer()).contains("第2話"));
		Play.tap(act, "close_popup_button");
		Play.idle(300);
		assertEquals("", Play.texts(act.getFrontContainer()));
		assertEquals("1,140G", Play.text(act, "money_label"));
		assertTrue(shown("buki_1"));
	}
}
