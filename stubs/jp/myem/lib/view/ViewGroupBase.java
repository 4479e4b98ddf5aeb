/*
 * Stand-in for the jp.myem.lib framework's ViewGroupBase (outside code): a screen that holds a
 * current child view and at most one front view, and passes touches, resume, pause and destroy on
 * to them.
 */
package jp.myem.lib.view;

import android.view.MotionEvent;

public abstract class ViewGroupBase extends ViewBase implements IViewGroup {

	protected ViewBase mCurrentView;
	protected ViewBase mFrontView;
	protected int mCurrentScene;

	public int getCurrentScene() {
		return mCurrentScene;
	}

	/** A front view that is showing takes the touch; otherwise the current view does. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mFrontView != null && !mFrontView.isDestroyed()) return mFrontView.onTouchEvent(event);
		return (mCurrentView != null) && mCurrentView.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		if (mCurrentView != null) mCurrentView.onResume();
		if (mFrontView != null) mFrontView.onResume();
	}

	@Override
	public void onPause() {
		if (mCurrentView != null) mCurrentView.onPause();
		if (mFrontView != null) mFrontView.onPause();
	}

	@Override
	public void destroy() {
		if (mFrontView != null) {
			mFrontView.destroy();
			mFrontView = null;
		}
		if (mCurrentView != null) {
			mCurrentView.destroy();
			mCurrentView = null;
		}
		super.destroy();
	}
}
