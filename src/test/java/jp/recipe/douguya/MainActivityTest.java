/*
 * The first test checks the splash, the game tables loaded while it shows, the rebuilding of sound
 * players after one has failed, and scene switching from the navi bar. The second test checks that
 * the review dialog appears from the third boot and stops appearing once it has been declined.
 * Both tests start the game through Play, which waits out the splash in real time.
 */
package jp.recipe.douguya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashLoadsTablesThenShopAndNaviSwitchScenes() {
		// Built without waiting, so the splash is still up and the navi bar is hidden; it is torn
		// down before Play.start builds the next activity.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(Play.find(first.get(), "splash"));
		assertEquals(View.GONE, Play.find(first.get(), "navi").getVisibility());
		first.pause().stop().destroy();

		MainActivity act = Play.start();
		assertNull(Play.find(act, "splash"));
		assertNotNull(Play.find(act, "make_button"));
		assertEquals(View.VISIBLE, Play.find(act, "navi").getVisibility());
		assertEquals(1, PrefDAO.getBootCount(act));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// first boot: the field's growth clock starts long ago
		assertEquals(100L, PrefDAO.getLastEvoStartTime(act));

		// Row counts of each table, taken as read through CSVReader with the header row skipped.
		assertEquals(40, act.monsterCSV.getAll().size());
		assertEquals(80, act.syokuzaiCSV.getSize());
		assertEquals(60, act.ekibenCSV.getAll().size());
		assertEquals("鹿児島中央", act.stationCSV.getName(20));
		// Station ids run to 20; id 21 gives null.
		assertNull(act.stationCSV.getName(21));
		assertEquals(11, act.storyCSV.mMap.size());
		assertEquals(20, act.kippuCSV.getAll().size());
		assertEquals(8, act.zakkaCSV.getAll().size());
		assertEquals(10, act.frequencyCSV.get(1));
		// dot-separated lists, a repeated ingredient kept twice
		assertEquals(Arrays.asList(101, 101, 107), act.ekibenCSV.get(2).getRecipeSyokuzai());
		assertEquals(Arrays.asList(101, 102, 103), act.monsterCSV.getPreferredSyokuzaiIdList(1));
		assertEquals(20, act.ekibenCSV.get(60).getStationId());

		// a released sound fails to start, as on a device: every player is rebuilt, the old ones freed
		MediaPlayer old = Sound.closeTouch.mp;
		// EMULATE makes calls in an invalid state act as they do on a device instead of throwing,
		// so the released player fails when the navi tap plays its sound.
		shadowOf(Sound.naviButtonTouch.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		Sound.naviButtonTouch.mp.release();
		Play.tap(act, "navi_syokuzai");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		assertNotSame(old, Sound.closeTouch.mp);
		// Each navi tap replaces the previous scene's views.
		assertNotNull(Play.find(act, "syukaku_button"));
		assertNull(Play.find(act, "make_button"));
		Play.tap(act, "navi_machi");
		assertNotNull(Play.find(act, "shop_icon_1"));
		Play.tap(act, "navi_shop");
		assertNotNull(Play.find(act, "make_button"));
		assertNull(Play.find(act, "shop_icon_1"));
	}

	@Test
	public void reviewIsAskedFromTheThirdBootUntilDeclined() {
		// BootCount 1 before launch makes this start boot 2, which asks nothing.
		Play.prefs().edit().putInt("BootCount", 1).commit();
		Play.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// two timer ticks post before the main thread runs either: the second finds the splash gone
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Seven real seconds let the splash timer run on the freshly built activity.
		Play.wait(7000);
		assertEquals(3, PrefDAO.getBootCount(act));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The neutral button declines the request and sets AskReview to false.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Play.idle(0);
		assertFalse(PrefDAO.getAskReview(act));

		// The reset makes the next check see only dialogs from the following launch, and boot 4
		// shows none.
		ShadowAlertDialog.reset();
		Play.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
