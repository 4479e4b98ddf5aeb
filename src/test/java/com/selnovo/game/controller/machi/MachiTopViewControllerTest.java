/*
 * Robolectric tests that drive MainActivity through the Play helpers: tapping views by id name,
 * reading labels and shared prefs, and letting time pass. The first test follows a new player who
 * buys a ticket and ingredients in the town, makes an ekiben in the shop, lets it sell, and then
 * sees it in the catalogue. The second covers a purchase refused for lack of money, items that
 * appear only after other purchases, and the slot counts a zakka gives. open and buy work on the
 * latest AlertDialog and match items by their visible label text.
 */
package com.selnovo.game.controller.machi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.recipe.douguya.MainActivity;
import jp.recipe.douguya.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The town (町): money label, the three shops and 記録. */
@RunWith(RobolectricTestRunner.class)
public class MachiTopViewControllerTest {

	/** Taps shop icon n and returns the labels its dialog lists. */
	private static List<String> open(MainActivity act, int shop) {
		// Shop icons are numbered from 1, and shop_icon_4 opens the catalogue rather than a
		// dialog.
		Play.tap(act, "shop_icon_" + shop);
		List<String> items = new ArrayList<String>();
		for (CharSequence c : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) items.add(c.toString());
		return items;
	}

	/** Opens shop n and taps the item with this label, as a player does. */
	private static void buy(MainActivity act, int shop, String label) {
		// indexOf returns -1 when the label is not offered, which fails with the label as the
		// message.
		int i = open(act, shop).indexOf(label);
		assertTrue(label, i >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		Play.idle(0);
	}

	/** Lists the ekiben the make view offers for the shown cooking method. */
	private static String makeList(MainActivity act) {
		ListView l = Play.find(act, "listview");
		StringBuilder sb = new StringBuilder();
		// This joins the texts of every row, so a method with nothing to make yields "", as the 大宮
		// check expects.
		for (int i = 0; i < l.getAdapter().getCount(); i++) sb.append(Play.texts(l.getAdapter().getView(i, null, l)));
		return sb.toString();
	}

	/** A new player: a ticket opens its station's ekiben, bought ingredients make one, it sells. */
	@Test
	public void ticketOpensItsStationsEkibenForMakingAndSelling() {
		SharedPreferences p = Play.prefs();
		MainActivity act = Play.start();
		// The first-visit story popup must be closed before the navi bar is used.
		Play.tap(act, "close_popup_button");
		Play.idle(300);
		Play.tap(act, "navi_machi");
		assertEquals("1,000G", Play.text(act, "money_label"));
		Play.tap(act, "shop_icon_4");
		assertEquals("0", Play.text(act, "tab_zukan_ekiben_text"));

		Play.tap(act, "navi_machi");
		// Buying the ticket sets HasTicket1 and removes it from shop 1's list, and the money goes
		// from 1,000 to 800.
		buy(act, 1, "東京行き乗車券  200G");
		assertTrue(p.getBoolean("HasTicket1", false));
		assertEquals("800G", Play.text(act, "money_label"));
		assertFalse(open(act, 1).contains("東京行き乗車券  200G"));
		buy(act, 2, "米  25G");
		buy(act, 2, "キャベツ  25G");
		// 米 is id 101; after two 25G items the money is 800 - 50 = 750.
		assertEquals(1, p.getInt("SyokuzaiAmount101", -1));
		assertEquals("750G", Play.text(act, "money_label"));

		Play.tap(act, "navi_shop");
		Play.tap(act, "make_button");
		// Each next_button tap shows the next cooking method; only the Tokyo ekiben are offered,
		// and the fourth method (大宮) is empty.
		assertTrue(makeList(act).contains("東京幕の内弁当"));
		Play.tap(act, "next_button");
		assertTrue(makeList(act).contains("東京炊き込みめし"));
		Play.tap(act, "next_button");
		assertTrue(makeList(act).contains("東京焼肉弁当"));
		Play.tap(act, "next_button");
		assertEquals("大宮 has no ticket", "", makeList(act));
		for (int i = 0; i < 3; i++) Play.tap(act, "prev_button");

		ListView l = Play.find(act, "listview");
		l.getAdapter().getView(0, null, l).performClick();
		Play.idle(0);
		// A slot holds time * 1000 + ekiben id, so % 1000 gives the id (1), and making it used the
		// only 米.
		assertEquals(1, p.getLong("SalingBuki0", -1) % 1000);
		assertEquals(0, p.getInt("SyokuzaiAmount101", -1));
		Play.tap(act, "exit_button");
		assertNotNull(((ImageView) Play.find(act, "buki_1")).getDrawable());
		// Moving the sale time 31 s back makes the slot due; during the 2 s wait it sells, the
		// slot becomes -1, and the money becomes 750 + 340 = 1,090G.
		p.edit().putLong("SalingBuki0", (System.currentTimeMillis() - 31000) * 1000 + 1).commit();
		Play.wait(2000);
		assertEquals(-1, p.getLong("SalingBuki0", 0));
		assertEquals("1,090G", Play.text(act, "money_label"));

		Play.tap(act, "navi_machi");
		Play.tap(act, "shop_icon_4");
		// The catalogue replaces the town view, so the shop icons are gone.
		assertNull(Play.find(act, "shop_icon_1"));
		assertEquals("東京幕の内弁当", Play.text(act, "item_label_11"));
		// Ekiben made show their name, and ones not yet made show ？？？.
		assertEquals("？？？", Play.text(act, "item_label_21"));
		assertEquals("3/60", "5", Play.text(act, "tab_zukan_ekiben_text"));
	}

	@Test
	public void purchasesNeedTheMoneyAndUnlockWhatTheyName() {
		SharedPreferences p = Play.prefs();
		MainActivity act = Play.start();
		Play.tap(act, "navi_machi");

		// Short of money: a message, and nothing changes.
		buy(act, 3, "陳列棚  3,000G");
		AlertDialog msg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(msg.isShowing());
		assertEquals("お金が足りません。", shadowOf(msg).getMessage().toString());
		assertFalse(p.getBoolean("HasZakka1", false));
		assertEquals(1000, p.getInt("Money", 1000));
		assertEquals("1,000G", Play.text(act, "money_label"));

		// 黒豚 needs 豚 (301) held; 和牛 needs zakka 4.
		assertFalse(open(act, 2).contains("黒豚  220G"));
		buy(act, 2, "豚バラ肉  55G");
		assertTrue(open(act, 2).contains("黒豚  220G"));
		assertFalse(open(act, 2).contains("和牛  210G"));

		// 12,000 - 3,000 - 8,000 leaves the 1,000 checked below.
		p.edit().putInt("Money", 12000).commit();
		Play.tap(act, "navi_machi");
		buy(act, 3, "陳列棚  3,000G");
		buy(act, 3, "トラクター  8,000G");
		assertEquals(1000, p.getInt("Money", -1));
		assertTrue(p.getBoolean("HasZakka1", false) && p.getBoolean("HasZakka4", false));
		assertFalse(open(act, 3).contains("陳列棚  3,000G"));
		assertTrue(open(act, 2).contains("和牛  210G"));

		// Zakka 1 gives the make view 9 buki (methods 1-2) and 11 dougu (3-6) slots.
		Play.tap(act, "navi_shop");
		Play.tap(act, "make_button");
		// With zakka 1 the first method reads 9; two next taps reach method 3, which reads 11.
		assertEquals("9", Play.text(act, "capacity_label"));
		Play.tap(act, "next_button");
		Play.tap(act, "next_button");
		assertEquals("11", Play.text(act, "capacity_label"));
	}
}
