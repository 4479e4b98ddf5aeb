/*
 * Stand-in for the jp.myem.lib framework's Util (outside code, not published in a registry):
 * resource lookup by name and conversion between the 640x960 design frame and screen pixels.
 */
package jp.myem.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public final class Util {

	/** The design frame every size and position is given in. */
	public static final int SUPPORTSIZEX = 640;
	public static final int SUPPORTSIZEY = 960;

	private Util() {}

	public static int getId(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getDrawableId(Context ctx, String name) {
		return getId(ctx, name, "drawable");
	}

	private static DisplayMetrics metrics(Context ctx) {
		return ctx.getResources().getDisplayMetrics();
	}

	/** Design units to pixels, across the screen's width. */
	public static int getDisplayX(Context ctx, int x) {
		return x * metrics(ctx).widthPixels / SUPPORTSIZEX;
	}

	/** Design units to pixels, down the screen's height. */
	public static int getDisplayY(Context ctx, int y) {
		return y * metrics(ctx).heightPixels / SUPPORTSIZEY;
	}

	/** Pixels to design units, across. */
	public static int getX(Context ctx, int px) {
		return px * SUPPORTSIZEX / metrics(ctx).widthPixels;
	}

	/** Pixels to design units, down. */
	public static int getY(Context ctx, int px) {
		return px * SUPPORTSIZEY / metrics(ctx).heightPixels;
	}

	/** Sizes the view to w x h design units. */
	public static void setImageSize(Activity act, View v, int w, int h) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = getDisplayX(act, w);
		lp.height = getDisplayY(act, h);
		v.setLayoutParams(lp);
	}

	/** Places the view at (x, y) design units from its parent's top left, as margins. */
	public static void setPosition(Activity act, View v, int x, int y) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.leftMargin = getDisplayX(act, x);
		lp.topMargin = getDisplayY(act, y);
		v.setLayoutParams(lp);
	}

	/** A copy of bm scaled to w x h design units. */
	public static Bitmap setBitmapSize(Context ctx, Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, Math.max(1, getDisplayX(ctx, w)), Math.max(1, getDisplayY(ctx, h)), true);
	}

	/** 1234567 -> "1,234,567". */
	public static String toMoneyFormat(int money) {
		return String.format(Locale.US, "%,d", money);
	}
}
