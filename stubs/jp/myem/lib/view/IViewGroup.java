/*
 * Stand-in for the jp.myem.lib framework's IViewGroup (outside code): a screen that holds child
 * views and switches between them by scene number.
 */
package jp.myem.lib.view;

import android.view.ViewGroup;

public interface IViewGroup {

	void changeToView(int scene, ViewBase fromView);

	/** The container child views fill. */
	ViewGroup getChildContainer();

	/** The container that front views (lists, popups) go in, over the child views. */
	ViewGroup getFrontContainer();
}
