/*
 * Starts the game with a boot count and a scene taken from system properties, prints every visible
 * text, and renders the window, and any dialog still showing, to PNG files under target/.
 */
package jp.recipe.douguya;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: mvn -q test -Dtest=LaunchApp [-Dboots=N] [-Dscene=2..5]. Sets MainActivity up, waits
 * out the splash, prints the screen's texts and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// With no -Dboots, BootCount is written as 0 before launch.
		Play.prefs().edit().putInt("BootCount", Integer.getInteger("boots", 0)).commit();
		MainActivity act = Play.start();
		int scene = Integer.getInteger("scene", MainActivity.SCENE_SHOP);
		// Play.start already ends on the shop, so only other scenes need changeToView.
		if (scene != MainActivity.SCENE_SHOP) act.changeToView(scene, null);
		// Runs one second of fake time of main-thread work before the screen is read and drawn.
		Play.idle(1000);

		View root = act.getWindow().getDecorView();
		System.out.println("---- screen ----\n" + Play.texts(root));
		write(root, "target/launch.png");
		// The latest dialog can be null or already dismissed, so the dialog file is written only
		// while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("---- dialog ----\n" + Play.texts(dialog.getWindow().getDecorView()));
			write(dialog.getWindow().getDecorView(), "target/launch-dialog.png");
		}
	}

	private static void write(View v, String path) throws Exception {
		// The sizes are clamped to at least 1 because createBitmap rejects zero sizes, as for a
		// view that was never laid out; NATIVE graphics mode makes draw produce real pixels.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
