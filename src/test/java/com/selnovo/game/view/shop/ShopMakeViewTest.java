/*
 * Robolectric tests of the shop's make view. start commits the given prefs before MainActivity
 * launches and then taps make_button, so each test begins on the make view with that stock. The
 * tests make ekiben from held ingredients, page through cooking methods 1-6, and fill buki or
 * dougu slots whose counts depend on zakka. A slot value is time in milliseconds * 1000 + ekiben
 * id, and -1 marks an empty slot. The activity is destroyed after each test.
 */
package com.selnovo.game.view.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import jp.recipe.douguya.MainActivity;
import jp.recipe.douguya.Play;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopMakeViewTest {

	/**
	 * This is a sale time 31 s in the past; adding an ekiben id gives a slot that is due to sell.
	 */
	private final long old = (System.currentTimeMillis() - 31000) * 1000;
	private MainActivity act;

	@After
	public void stop() {
		// ends the shop's Timer thread
		if (act != null) new Instrumentation().callActivityOnDestroy(act);
	}

	private static SharedPreferences p() {
		return Play.prefs();
	}

	private static SharedPreferences.Editor put(String key, int v) {
		return p().edit().putInt(key, v);
	}

	private int held(int id) {
		return p().getInt("SyokuzaiAmount" + id, -1);
	}

	private ListView list() {
		return Play.find(act, "listview");
	}

	private View row(int i) {
		return list().getAdapter().getView(i, null, list());
	}

	private void make(int i) {
		row(i).performClick();
		Play.idle(0);
	}

	/** The message of a showing dialog, which is then dismissed; "" when none shows. */
	private String msg() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is dismissed, so a later call sees no showing dialog unless a new one
		// appears.
		if (d == null || !d.isShowing()) return "";
		d.dismiss();
		return String.valueOf(shadowOf(d).getMessage());
	}

	private String string(String name) {
		return act.getString(act.getResources().getIdentifier(name, "string", act.getPackageName()));
	}

	private void start(SharedPreferences.Editor e) {
		e.putInt("StoryLevel", 0).commit();
		act = Play.start();
		Play.tap(act, "make_button");
	}

	/** Job 3: make one ekiben from held ingredients, refuse when short, back to a running shop. */
	@Test
	public void makeFillsSlotThenRefusesAndBackShowsShelf() {
		start(put("SyokuzaiAmount101", 2).putInt("SyokuzaiAmount102", 1).putBoolean("EkibenCreated1", true));
		// With no zakka there are 6 buki slots.
		assertEquals("6", Play.text(act, "capacity_label"));
		assertEquals(1, list().getAdapter().getCount());
		String r = Play.texts(row(0));
		// The ingredient text reads need/held: one 米 is needed and two are held.
		assertTrue(r, r.contains("東京幕の内弁当") && r.contains("340G") && r.contains("米 1/2"));

		make(0);
		assertEquals("", msg());
		// The new slot holds id 1 and a time later than old, so it is not due yet.
		assertEquals(1, p().getLong("SalingBuki0", -1) % 1000);
		assertTrue(p().getLong("SalingBuki0", -1) > old);
		assertEquals(1, held(101));
		assertEquals(0, held(102));
		assertEquals("5", Play.text(act, "capacity_label"));

		make(0);
		// 102 is used up, so the make is refused; 101 keeps its 1 and slot 1 stays empty.
		assertEquals(string("MSG_SYOKUZAI_NOT_ENOUGH"), msg());
		assertEquals("nothing taken", 1, held(101));
		assertEquals(-1, p().getLong("SalingBuki1", -1));
		assertEquals("5", Play.text(act, "capacity_label"));

		Play.tap(act, "exit_button");
		// Exiting clears the front container and shows the shelf with one buki image.
		assertEquals("", Play.texts(act.getFrontContainer()));
		assertNotNull(((ImageView) Play.find(act, "buki_1")).getDrawable());
		assertNull(((ImageView) Play.find(act, "buki_2")).getDrawable());
		// The due dougu slot for ekiben 3 sells during the wait: 1000 + 420.
		p().edit().putLong("SalingDougu0", old + 3).commit();
		Play.wait(2000);
		assertEquals("shop runs again", -1, p().getLong("SalingDougu0", 0));
		assertEquals(1000 + 420, p().getInt("Money", 0));
	}

	/** Methods 1..6 wrap; 1-2 fill buki slots, 3-6 dougu slots; a repeated ingredient counts twice. */
	@Test
	public void cookingMethodsWrapAndRepeatedIngredientCounts() {
		start(put("SyokuzaiAmount101", 1).putInt("SyokuzaiAmount107", 1).putInt("SyokuzaiAmount402", 1)
				.putBoolean("EkibenCreated2", true).putBoolean("EkibenCreated3", true).putBoolean("EkibenCreated6", true));
		// Method 1 has nothing to make, so no_item_label shows; prev wraps from 1 to 6.
		assertEquals(View.VISIBLE, Play.find(act, "no_item_label").getVisibility());
		assertEquals(0, list().getAdapter().getCount());
		Play.tap(act, "prev_button");
		assertEquals(6, list().getAdapter().getItem(0));
		assertEquals(View.INVISIBLE, Play.find(act, "no_item_label").getVisibility());
		// Method 6 fills dougu slots, 5 with no zakka.
		assertEquals("5", Play.text(act, "capacity_label"));
		Play.tap(act, "next_button");
		assertEquals(0, list().getAdapter().getCount());
		Play.tap(act, "next_button");
		assertEquals(2, list().getAdapter().getItem(0));
		assertEquals("6", Play.text(act, "capacity_label"));
		// Ekiben 2 uses 米 twice, so one held is short.
		assertTrue(Play.texts(row(0)).contains("米 2/1"));

		make(0);
		assertEquals(string("MSG_SYOKUZAI_NOT_ENOUGH"), msg());
		assertEquals(1, held(101));
		assertEquals(1, held(107));
		put("SyokuzaiAmount101", 2).commit();
		make(0);
		// Once two 米 are held the make succeeds, and 101 and 107 go to 0.
		assertEquals(2, p().getLong("SalingBuki0", -1) % 1000);
		assertEquals(0, held(101));
		assertEquals(0, held(107));
		assertEquals("5", Play.text(act, "capacity_label"));

		Play.tap(act, "next_button");
		assertEquals(3, list().getAdapter().getItem(0));
		assertEquals("5", Play.text(act, "capacity_label"));
		put("SyokuzaiAmount101", 1).commit();
		make(0);
		// Method 3 takes a dougu slot and leaves the buki pool alone.
		assertEquals(3, p().getLong("SalingDougu0", -1) % 1000);
		assertEquals(-1, p().getLong("SalingBuki1", -1));
		assertEquals(0, held(402));
		assertEquals("4", Play.text(act, "capacity_label"));
	}

	/** Zakka 1 gives 9 buki slots, zakka 1 and 2 give 13 / 15; a full pool refuses and takes nothing. */
	@Test
	public void zakkaSlotCountsAndFullShelf() {
		SharedPreferences.Editor e = put("SyokuzaiAmount101", 99).putInt("SyokuzaiAmount102", 99)
				.putBoolean("HasZakka1", true).putBoolean("EkibenCreated1", true);
		// Eight buki slots sell a minute from now, so they stay put; with zakka 1 giving 9, one
		// slot is free.
		for (int i = 0; i < 8; i++) e.putLong("SalingBuki" + i, (System.currentTimeMillis() + 60000) * 1000 + 1);
		start(e);
		assertEquals("1", Play.text(act, "capacity_label"));
		make(0);
		assertEquals(1, p().getLong("SalingBuki8", -1) % 1000);
		assertEquals("0", Play.text(act, "capacity_label"));
		make(0);
		String m = msg();
		// A full buki pool names the dougu pool as having room, and nothing is taken.
		assertTrue(m, m.contains(string("MSG_PRODUCT_SELLING_MAX_BUKI")) && m.contains(string("MSG_PRODUCT_SELLING_MORE_DOUGU")));
		assertFalse(m, m.contains(string("MSG_PRODUCT_SELLING_MORE_BUKI")));
		assertEquals(98, held(101));
		assertEquals(-1, p().getLong("SalingBuki9", -1));

		Play.tap(act, "exit_button");
		assertNotNull(((ImageView) Play.find(act, "buki_9")).getDrawable());
		p().edit().putBoolean("HasZakka2", true).commit();
		Play.tap(act, "make_button");
		// Zakka 1 and 2 give 13 buki slots; 13 - 9 filled = 4. Method 6 shows the 15 empty dougu
		// slots.
		assertEquals("4", Play.text(act, "capacity_label"));
		Play.tap(act, "prev_button");
		assertEquals("15", Play.text(act, "capacity_label"));
	}
}
