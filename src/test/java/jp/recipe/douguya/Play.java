package jp.recipe.douguya;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: starts the game as a player would and waits out the splash. */
public final class Play {

	private Play() {}

	/** The game's preferences, to set a player's state before the start. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("game_settings", 0);
	}

	/** Starts MainActivity and waits out the splash (5 real seconds), ending on the shop. */
	public static MainActivity start() {
		// Long media: Robolectric schedules a looping player's next run twice at each loop end, so a
		// short looping BGM doubles its queued events every loop and idle() stalls after a few seconds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 5500;
		while (System.currentTimeMillis() < end || act.storyCSV == null) {
			sleep(100);
			idle(0);
		}
		sleep(300);
		idle(0);
		return act;
	}

	/** Runs what the main thread has due after ms of fake time. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets real time pass, for java.util.Timer ticks, then runs what they posted. */
	public static void wait(int ms) {
		sleep(ms);
		idle(0);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void tap(MainActivity act, String id) {
		View v = find(act, id);
		v.performClick();
		idle(0);
	}

	public static <T extends View> T find(MainActivity act, String id) {
		return act.findViewById(act.getResources().getIdentifier(id, "id", act.getPackageName()));
	}

	public static String text(MainActivity act, String id) {
		return ((TextView) find(act, id)).getText().toString();
	}

	/** Every shown text under v, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
