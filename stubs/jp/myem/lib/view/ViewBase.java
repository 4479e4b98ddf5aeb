/*
 * Stand-in for the jp.myem.lib framework's ViewBase (outside code): one screen's views inside a
 * container, the bitmaps it decoded and the image views it filled, and look-ups of resources by
 * name.
 */
package jp.myem.lib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.Util;

public abstract class ViewBase {

	protected Activity mActivity;
	protected IViewGroup mParent;
	protected ViewGroup mContainer;
	/** Decoded bitmaps keyed by drawable id; recycled by destroy. */
	protected SparseArray<Bitmap> mBitmapList = new SparseArray<Bitmap>();
	/** Image views this screen filled; emptied by destroy. */
	protected List<ImageView> mImageViewList = new ArrayList<ImageView>();
	protected boolean mDestroyed = false;

	public abstract void setup(Activity act, IViewGroup parent, ViewGroup container);

	/** Empties the image views, takes this screen's views out of its container, frees bitmaps. */
	public void destroy() {
		mDestroyed = true;
		for (ImageView v : mImageViewList) {
			if (v != null) v.setImageDrawable(null);
		}
		mImageViewList.clear();
		if (mContainer != null) {
			mContainer.clearAnimation();
			mContainer.removeAllViews();
			mContainer = null;
		}
		for (int i = 0; i < mBitmapList.size(); i++) {
			Bitmap bm = mBitmapList.valueAt(i);
			if (bm != null) bm.recycle();
		}
		mBitmapList.clear();
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}

	public void onResume() {}

	public void onPause() {}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public SparseArray<Bitmap> getBitmapList() {
		return mBitmapList;
	}

	/**
	 * The ad frame: sizes the view to w x h design units. Ad services are not rebuilt here, so
	 * nothing is loaded into it.
	 */
	protected void setWebView(int viewId, int urlStringId, int w, int h) {
		View v = mActivity.findViewById(viewId);
		if (v != null) Util.setImageSize(mActivity, v, w, h);
	}

	protected int ___2(String name, String type) {
		return Util.getId(mActivity, name, type);
	}

	protected int __(String name) {
		return ___2(name, "id");
	}

	protected int _layout(String name) {
		return ___2(name, "layout");
	}

	protected int _drawable(String name) {
		return ___2(name, "drawable");
	}

	protected int _string(String name) {
		return ___2(name, "string");
	}

	protected int _raw(String name) {
		return ___2(name, "raw");
	}

	protected int _integer(String name) {
		return ___2(name, "integer");
	}
}
