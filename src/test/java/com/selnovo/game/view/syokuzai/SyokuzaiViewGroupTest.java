/*
 * Drives the field scene through Robolectric as a player would, then checks the game's
 * preferences, the views on screen and which BGM tracks were played. start() launches MainActivity
 * through Play and installs a media info provider that records each data source set, and plays()
 * searches that record by raw resource name. Slot state is read from the "SyokuzaiStatus" + id
 * keys: these tests read 3 as ready to harvest, 1 as growing, 0 as just emptied and -1 (key
 * absent) as a closed slot. Tests that preset preferences commit them before start(), because the
 * activity reads them while it launches.
 */
package com.selnovo.game.view.syokuzai;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.*;

import jp.recipe.douguya.MainActivity;
import jp.recipe.douguya.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 4 and 5: the field (growth, harvest, slots and BGM by zakka) and its two lists. */
@RunWith(RobolectricTestRunner.class)
public class SyokuzaiViewGroupTest {

	/**
	 * The same "game_settings" file the game writes, so a read after each step shows what the
	 * scene saved.
	 */
	private final SharedPreferences p = Play.prefs();
	/**
	 * Only enterAfterLongAway clears this list, so plays() answers "played since the last clear".
	 */
	private final List<DataSource> played = new ArrayList<>();
	private MainActivity act;

	private int status(int id) {
		return p.getInt("SyokuzaiStatus" + id, -1);
	}

	private void start() {
		// The provider is replaced after Play.start returns, so only data sources set after the
		// splash are recorded.
		act = Play.start();
		// records what plays; an hour long, as in Play
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(3600000, 0);
		});
	}

	private boolean plays(String raw) {
		int id = act.getResources().getIdentifier(raw, "raw", act.getPackageName());
		return played.contains(DataSource.toDataSource("android.resource://" + act.getPackageName() + "/" + id));
	}

	private void touch(String slot) {
		// Runs pending main-thread work first, so the slot view exists and has a screen position
		// before it is located.
		Play.idle(0);
		View v = Play.find(act, slot);
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		// Sends a single ACTION_DOWN at the view's centre to the activity, not to the view; for
		// example, a view at (100, 200) that is 80x60 is touched at (140, 230).
		act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0));
		Play.idle(0);
	}

	private boolean harvestButtonSaysNew() {
		int id = act.getResources().getIdentifier("syokuzai_btn_syukakubutsu_new", "drawable", act.getPackageName());
		ImageView b = Play.find(act, "syukaku_button");
		// Compares pixels with sameAs rather than comparing instances, since decodeResource
		// returns a new bitmap on each call.
		return ((BitmapDrawable) b.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(act.getResources(), id));
	}

	private List<String> rows() {
		ListAdapter a = ((ListView) Play.find(act, "syokuzai_listview")).getAdapter();
		List<String> r = new ArrayList<>();
		// Rows are the adapter items' toString(), so the list assertions depend on that text
		// format.
		for (int i = 0; i < a.getCount(); i++) r.add(a.getItem(i).toString());
		return r;
	}

	@Test
	public void newPlayerFieldGrowsAndHarvests() {
		start();
		Play.tap(act, "navi_syokuzai");
		// first boot: LastEvoStartTime 100, so every open slot (3 sky, 3 land, 2 sea) grew
		int[] open = {301, 302, 303, 101, 102, 103, 201, 202};
		for (int id : open) assertEquals("slot " + id, 3, status(id));
		// The next slot of each kind stays closed on a first boot.
		for (int id : new int[] {304, 104, 203}) assertEquals(-1, status(id));
		assertNotNull(((ImageView) Play.find(act, "mizu_2")).getDrawable());
		assertTrue(plays("sound_bgm1"));

		// The item list and the monster are read before the harvest, because the tap empties the
		// slot.
		List<String> items = Arrays.asList(p.getString("SyokuzaiSyukakuItems301", "").split(","));
		int monster = p.getInt("SyokuzaiMonsterId301", -1);
		assertEquals(-1, p.getInt("MonsterAmount" + monster, -1));
		touch("sora_1");
		assertEquals(0, status(301));
		assertNotEquals(-1, p.getInt("MonsterAmount" + monster, -1));
		// Each listed id must be held as often as it appears; "202,201,201" would give 201 a count
		// of 2 and 202 a count of 1, which holds only while the amount keys start unset.
		for (String id : items)
			assertEquals(Collections.frequency(items, id), p.getInt("SyokuzaiAmount" + id, -1));
		// Harvesting one slot leaves the others ready.
		for (int i = 1; i < open.length; i++) assertEquals(3, status(open[i]));
		assertTrue(harvestButtonSaysNew());
		// the emptied slot is the only one below 3, so it is the one that grows again
		Play.wait(1200);
		// Play.wait passes real time so the game's timer ticks run.
		assertEquals(1, status(301));
	}

	@Test
	public void harvestListAndHeldList() {
		// LastEvoStartTime is now, so no growth comes from time away; slot 301 is ready and 202 is
		// already held at 4.
		p.edit().putInt("BootCount", 1).putLong("LastEvoStartTime", System.currentTimeMillis())
				.putInt("SyokuzaiStatus301", 3).putInt("SyokuzaiMonsterId301", 28)
				.putString("SyokuzaiSyukakuItems301", "202,201,201").putInt("SyokuzaiAmount202", 4)
				.putString("LatestSyukakuList", "10102").commit();
		start();
		Play.tap(act, "navi_syokuzai");
		touch("sora_1");
		assertTrue(harvestButtonSaysNew());
		Play.tap(act, "syukaku_button");
		assertEquals("最近の収穫", Play.text(act, "syokuzai_list_title"));
		// Two 201 entries give ×2 in the harvest list.
		assertEquals(Arrays.asList("鶏むね肉 ×1", "鶏もも肉 ×2  NEW", "米 ×2"), rows());
		// Opening the harvest list removes the new mark.
		assertFalse(harvestButtonSaysNew());
		Play.tap(act, "syokuzai_list_back_button");
		// Back removes the list from the front container and leaves the field in place.
		assertEquals(0, act.getFrontContainer().getChildCount());
		assertNotNull(Play.find(act, "sora_1"));

		Play.tap(act, "kakunin_button");
		assertEquals("手持ちの食材", Play.text(act, "syokuzai_list_title"));
		// The held 202 goes from 4 to 5 after one more is harvested.
		assertEquals(Arrays.asList("鶏もも肉 ×2", "鶏むね肉 ×5"), rows());
		Play.tap(act, "syokuzai_list_back_button");
		assertEquals(0, act.getFrontContainer().getChildCount());
	}

	@Test
	public void growsByElapsedTimeThenOneSlotAtATime() {
		p.edit().putInt("BootCount", 1).putLong("LastEvoStartTime", System.currentTimeMillis() - 150000).commit();
		start();
		Play.tap(act, "navi_syokuzai");
		int[] open = {301, 302, 303, 101, 102, 103, 201, 202};
		// 150 s away / 60 s = 2 slots, sky first
		assertEquals(3, status(301));
		assertEquals(3, status(302));
		// The remaining slots are not yet ready.
		for (int i = 2; i < open.length; i++) assertTrue(status(open[i]) < 3);
		// After 1.8 s of timer ticks, exactly one slot has started growing.
		Play.wait(1800);
		int growing = 0, n = 0;
		for (int id : open) if (status(id) == 1) { growing = id; n++; }
		assertEquals(1, n);
		// That slot is still growing 1.2 s later.
		Play.wait(1200);
		assertEquals(1, status(growing));
		// Robolectric runs one cycle of an infinite view animation and then drops it; on a device
		// the looping growth animation ends after evoStep2 sets its repeat count, here start anew
		Play.find(act, (growing < 200 ? "riku_" : growing < 300 ? "mizu_" : "sora_") + growing % 100).clearAnimation();
		// Backdating the slot's start by 61 s puts it past the 60 s per slot.
		p.edit().putLong("SyokuzaiStartTime" + growing, System.currentTimeMillis() - 61000).commit();
		Play.wait(1200);
		// A wait, then 3 s of fake time, then another wait let the timer's posts and the animation
		// that follows them run.
		Play.idle(3000);
		Play.wait(1200);
		assertEquals(3, status(growing));
		int ready = 0;
		n = 0;
		// The grown slot is now ready (with 301 and 302 that makes 3), and exactly one other slot
		// has begun to grow.
		for (int id : open) { if (status(id) == 1) n++; if (status(id) == 3) ready++; }
		assertEquals(1, n);
		assertEquals(3, ready);
	}

	private void enterAfterLongAway() {
		act.changeToView(MainActivity.SCENE_MACHI, null);
		// LastEvoStartTime 100 matches a first boot, so every open slot grows again on entry.
		SharedPreferences.Editor e = p.edit().putLong("LastEvoStartTime", 100);
		// Removes the saved status of seven slots of each kind, so no slot carries over from the
		// previous entry.
		for (int id : new int[] {101, 201, 301}) for (int i = 0; i < 7; i++) e.remove("SyokuzaiStatus" + (id + i));
		e.commit();
		// Cleared so BGM checks see only this entry.
		played.clear();
		act.changeToView(MainActivity.SCENE_SYOKUZAI, null);
	}

	@Test
	public void zakkaOpenSlotsAndMonstersNeedTheirSyokuzaiAndZakka() {
		p.edit().putInt("BootCount", 1).putBoolean("HasZakka3", true).putBoolean("HasZakka5", true)
				.putBoolean("HasZakka7", true).putInt("SyokuzaiAmount101", 0).commit();
		start();
		Set<Integer> riku = new TreeSet<>(), sora = new TreeSet<>(), mizu = new TreeSet<>();
		// Fifty entries, so that every allowed monster id turns up at least once in the sets.
		for (int k = 0; k < 50; k++) {
			enterAfterLongAway();
			for (int i = 0; i < 7; i++) {
				// With these zakka, land and sky open 5 slots and sea opens 4.
				assertEquals(i < 5 ? 3 : -1, status(101 + i));
				assertEquals(i < 5 ? 3 : -1, status(301 + i));
				if (i < 6) assertEquals(i < 4 ? 3 : -1, status(201 + i));
				if (i < 5) riku.add(p.getInt("SyokuzaiMonsterId" + (101 + i), -1));
				if (i < 5) sora.add(p.getInt("SyokuzaiMonsterId" + (301 + i), -1));
				if (i < 4) mizu.add(p.getInt("SyokuzaiMonsterId" + (201 + i), -1));
			}
		}
		assertTrue(plays("sound_bgm2"));
		assertFalse(plays("sound_bgm1") || plays("sound_bgm3"));
		// land: 1-5 free, 6 needs ingredient 101 (held at 0), 7-10 zakka 3; 11-14 need zakka 4
		assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)), riku);
		// sky: 33 needs ingredient 201, 38-40 zakka 8; sea: 20 needs 501, 25-27 zakka 6
		sora.removeAll(Arrays.asList(28, 29, 30, 31, 32, 34, 35, 36, 37));
		// Removing the allowed ids must leave both sets empty, which the concatenated string "[]"
		// + "[]" shows.
		mizu.removeAll(Arrays.asList(15, 16, 17, 18, 19, 21, 22, 23, 24));
		assertEquals("[][]", sora.toString() + mizu);

		// Zakka 4, 6 and 8 open one more slot of each kind (107, 206, 307) and switch the BGM to
		// bgm3.
		p.edit().putBoolean("HasZakka4", true).putBoolean("HasZakka6", true).putBoolean("HasZakka8", true).commit();
		enterAfterLongAway();
		for (int id : new int[] {107, 206, 307}) assertEquals(3, status(id));
		assertTrue(plays("sound_bgm3"));
	}
}
