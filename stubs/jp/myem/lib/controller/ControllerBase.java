/*
 * Stand-in for the jp.myem.lib framework's ControllerBase (outside code): the input side of one
 * view, with look-ups of resources by name.
 */
package jp.myem.lib.controller;

import android.app.Activity;

import jp.myem.lib.Util;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public abstract class ControllerBase {

	protected Activity mActivity;
	protected IViewGroup mParent;
	protected ViewBase mView;

	public abstract void setup(Activity act, IViewGroup parent, ViewBase view);

	/** Subclasses release their listeners first. */
	public void destroy() {}

	protected int ___2(String name, String type) {
		return Util.getId(mActivity, name, type);
	}

	protected int __(String name) {
		return ___2(name, "id");
	}

	protected int _drawable(String name) {
		return ___2(name, "drawable");
	}
}
