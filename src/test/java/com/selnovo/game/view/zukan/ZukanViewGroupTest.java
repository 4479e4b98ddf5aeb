/*
 * Checks the catalogue scene through its views: the three tab images, the page label, the numbers
 * and names in the grid cells, and the popup each entry opens. Which entries count as obtained
 * comes from preferences committed before launch. bm() reads an ImageView's bitmap, and tabs()
 * collects the three tab bitmaps so a test can tell by identity which tab images changed. page()
 * turns a page and idles through the fade, and popup() either expects no popup for an unobtained
 * entry or compares all of the popup's visible texts, then closes it.
 */
package com.selnovo.game.view.zukan;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.recipe.douguya.MainActivity;
import jp.recipe.douguya.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue (図鑑): tabs, pages and popups, as a player sees them. */
@RunWith(RobolectricTestRunner.class)
public class ZukanViewGroupTest {

	private MainActivity act;

	private String text(String id) {
		return Play.text(act, id);
	}

	private Bitmap bm(String id) {
		Drawable d = ((ImageView) Play.find(act, id)).getDrawable();
		// Null when the view has no drawable, as for an empty grid cell.
		return d == null ? null : ((BitmapDrawable) d).getBitmap();
	}

	private Bitmap[] tabs() {
		// The order is ekiben, syokuzai, monster; tests compare these by reference.
		return new Bitmap[] {bm("tab_zukan_ekiben_image"), bm("tab_zukan_syokuzai"), bm("tab_zukan_monster")};
	}

	/** Turns the page and waits out the fade out and in. */
	private void page(String button, String label) {
		Play.tap(act, button);
		// 1000 ms of fake time covers the fade out and in before the label is read.
		Play.idle(1000);
		assertEquals(label, text("page_label"));
	}

	private int popups() {
		return ((ViewGroup) Play.find(act, "container_popup")).getChildCount();
	}

	/** Taps an entry; an obtained one shows its popup with these texts, then closes it. */
	private void popup(String icon, String texts) {
		Play.tap(act, icon);
		// Null texts means the entry is unobtained, so the tap must add no popup.
		if (texts == null) {
			assertEquals(icon + " opens nothing", 0, popups());
			return;
		}
		// Play.texts ends each visible non-empty text with a newline, so the expected strings end
		// in "\n".
		assertEquals(texts, Play.texts(Play.find(act, "container_popup")));
		assertNotNull(bm("popup_icon"));
		Play.tap(act, "close_popup_button");
		// Idles through the close before counting the children.
		Play.idle(1000);
		assertEquals(0, popups());
	}

	private void start() {
		act = Play.start();
		// Opens the catalogue directly; ekibenTabFromTown reaches it through the town instead.
		act.changeToView(MainActivity.SCENE_ZUKAN, null);
		Play.idle(0);
	}

	@Test
	public void ekibenTabFromTown() {
		Play.prefs().edit().putBoolean("EkibenCreated1", true).putBoolean("EkibenCreated5", true)
				.putBoolean("EkibenCreated7", true).putBoolean("EkibenCreated2", false)
				.putInt("SyokuzaiAmount101", 7).putInt("SyokuzaiAmount102", 0).putInt("SyokuzaiAmount103", -1)
				.putInt("MonsterAmount1", 0).putInt("MonsterAmount3", 2).putInt("MonsterAmount38", 1).commit();
		act = Play.start();
		Play.tap(act, "navi_machi");
		Play.tap(act, "shop_icon_4");

		// 3/60 -> 5; 2/80 -> 2 (held 0 counts, -1 does not); 3/40 -> 7 (rounded down)
		assertEquals("5", text("tab_zukan_ekiben_text"));
		assertEquals("2", text("tab_zukan_syokuzai_text"));
		assertEquals("7", text("tab_zukan_monster_text"));

		// 60 ekiben at six per page (two station rows of three) give 10 pages.
		assertEquals("1 / 10", text("page_label"));
		assertEquals("東京", text("station_label1"));
		assertEquals("大宮", text("station_label2"));
		assertEquals("No. 01", text("number_label_11"));
		assertEquals("No. 06", text("number_label_23"));
		assertEquals("東京幕の内弁当", text("item_label_11"));
		assertEquals("？？？", text("item_label_12"));
		assertEquals("大宮カツ弁当", text("item_label_22"));
		// Unobtained entries share one placeholder bitmap instance, while an obtained entry gets
		// its own.
		assertNotSame(bm("icon_12"), bm("icon_11"));
		assertSame(bm("icon_12"), bm("icon_13"));

		popup("icon_12", null);
		popup("icon_11", "No. 1\n東京幕の内弁当\n東京駅の名物。幕の内弁当をその土地の味で仕上げた一品。\n東京\n340G\n");

		// Prev on page 1 wraps to the last page, which holds No. 55 to No. 60.
		page("prev_button", "10 / 10");
		assertEquals("No. 55", text("number_label_11"));
		assertEquals("No. 60", text("number_label_23"));
		assertEquals("博多", text("station_label1"));
		assertEquals("鹿児島中央", text("station_label2"));
		assertEquals("？？？", text("item_label_11"));
		// Next on the last page wraps back to page 1.
		page("next_button", "1 / 10");
		assertEquals("No. 01", text("number_label_11"));
		page("next_button", "2 / 10");
		assertEquals("No. 07", text("number_label_11"));
		assertEquals("高崎", text("station_label1"));
		assertEquals("横川", text("station_label2"));
		popup("icon_11", "No. 7\n高崎おにぎり弁当\n高崎駅の名物。おにぎり弁当をその土地の味で仕上げた一品。\n高崎\n580G\n");
	}

	@Test
	public void syokuzaiTab() {
		Play.prefs().edit().putInt("SyokuzaiAmount101", 7).putInt("SyokuzaiAmount102", 0)
				.putInt("SyokuzaiAmount529", 3).commit();
		start();
		Bitmap[] before = tabs();
		Play.tap(act, "tab_zukan_syokuzai");
		Bitmap[] after = tabs();
		// The syokuzai tab swaps the ekiben and syokuzai tab images and leaves the monster tab's
		// image unchanged.
		assertNotSame(before[0], after[0]);
		assertNotSame(before[1], after[1]);
		assertSame(before[2], after[2]);
		assertNull(Play.find(act, "station_label1"));

		// 80 ingredients at nine per page (3x3) give 9 pages; the last page holds 8, so cell 33 is
		// empty.
		assertEquals("1 / 9", text("page_label"));
		assertEquals("No. 101", text("number_label_11"));
		assertEquals("米", text("item_label_11"));
		assertEquals("キャベツ", text("item_label_12"));
		assertEquals("？？？", text("item_label_13"));
		popup("icon_13", null);
		popup("icon_11", "No. 101\n米\n畑でとれる米。\n所得 7 個\n25G\n");
		// A held amount of 0 still counts as obtained, so its popup opens and shows 0.
		popup("icon_12", "No. 102\nキャベツ\n畑でとれるキャベツ。\n所得 0 個\n25G\n");

		page("prev_button", "9 / 9");
		assertEquals("のり", text("item_label_32"));
		assertEquals("No. 529", text("number_label_32"));
		assertEquals("", text("number_label_33"));
		assertNull(bm("icon_33"));
		popup("icon_33", null);
		// the tab already shown does not reload its scene
		Play.tap(act, "tab_zukan_syokuzai");
		assertEquals("9 / 9", text("page_label"));
		page("next_button", "1 / 9");
		page("next_button", "2 / 9");
		// Page 2 starts at No. 110, which is 101 plus nine cells.
		assertEquals("No. 110", text("number_label_11"));
	}

	@Test
	public void monsterTab() {
		Play.prefs().edit().putInt("MonsterAmount1", 0).putInt("MonsterAmount3", 2)
				.putInt("MonsterAmount38", 1).commit();
		start();
		Bitmap[] before = tabs();
		Play.tap(act, "tab_zukan_monster");
		Bitmap[] shown = tabs();
		assertNotSame(before[0], shown[0]);
		assertSame(before[1], shown[1]);
		assertNotSame(before[2], shown[2]);

		// 40 monsters at nine per page give 5 pages, with 4 on the last one (37 to 40).
		assertEquals("1 / 5", text("page_label"));
		assertEquals("No. 01", text("number_label_11"));
		assertEquals("ニンジンウサギ", text("item_label_11"));
		assertEquals("？？？", text("item_label_12"));
		assertEquals("ダイコンモグラ", text("item_label_13"));
		popup("icon_12", null);
		popup("icon_11", "No. 1\nニンジンウサギ\n大地に住むモンスター。ニンジンウサギは好きな食材を持ってくる。\n出現エリア\n大地\n");

		page("prev_button", "5 / 5");
		assertEquals("トビウオン", text("item_label_12"));
		assertEquals("No. 40", text("number_label_21"));
		assertEquals("", text("number_label_22"));
		assertEquals("", text("item_label_33"));
		popup("icon_22", null);
		popup("icon_12", "No. 38\nトビウオン\n空に住むモンスター。トビウオンは好きな食材を持ってくる。\n出現エリア\n空\n");
		page("next_button", "1 / 5");
		page("next_button", "2 / 5");
		assertEquals("No. 10", text("number_label_11"));

		// Going back to the ekiben tab restores all three original tab bitmaps and returns to page
		// 1.
		Play.tap(act, "tab_zukan_ekiben_image");
		Bitmap[] back = tabs();
		assertSame(before[0], back[0]);
		assertSame(before[1], back[1]);
		assertSame(before[2], back[2]);
		assertEquals("東京", text("station_label1"));
		assertEquals("1 / 10", text("page_label"));
	}
}
