/*
 * Wires the ekiben-making screen's buttons: next and prev pass straight to the ShopMakeView given
 * to setup, and exit plays the close sound and asks the parent group to return to SCENE_TOP.
 * destroy detaches all three listeners before the base destroy.
 */
package com.selnovo.game.controller.shop;

import android.app.Activity;
import android.view.View;

import com.selnovo.game.db.Sound;
import com.selnovo.game.view.shop.ShopMakeView;
import com.selnovo.game.view.shop.ShopViewGroup;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 駅弁作成画面: 調理方法の切り替えと戻るボタン。
 */
public final class ShopMakeViewController extends ControllerBase {

	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;

		// The listeners cast mView to ShopMakeView, so setup must receive that view type or the
		// first tap throws ClassCastException.
		mActivity.findViewById(__("next_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				((ShopMakeView) mView).next();
			}
		});

		mActivity.findViewById(__("prev_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				((ShopMakeView) mView).prev();
			}
		});

		mActivity.findViewById(__("exit_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.closeTouch.start();
				mParent.changeToView(ShopViewGroup.SCENE_TOP, mView);
			}
		});
	}

	@Override
	public void destroy() {
		// The null check skips a button the current layout no longer holds.
		for (String name : new String[] { "next_button", "prev_button", "exit_button" }) {
			View v = mActivity.findViewById(__(name));
			if (v != null) v.setOnClickListener(null);
		}
		super.destroy();
	}
}
