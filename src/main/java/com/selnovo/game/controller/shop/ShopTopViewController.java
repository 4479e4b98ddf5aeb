/*
 * Wires the shop top screen: the make button switches the parent to SCENE_MAKE, and the story
 * board stores the current story level in the group's storyId before switching to SCENE_STORY,
 * where the popup reads that id.
 */
package com.selnovo.game.controller.shop;

import android.app.Activity;
import android.view.View;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.view.shop.ShopViewGroup;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 露店メイン画面: 「駅弁を作る」ボタンとストーリー案内板。
 */
public final class ShopTopViewController extends ControllerBase {

	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;

		mActivity.findViewById(__("make_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				mParent.changeToView(ShopViewGroup.SCENE_MAKE, mView);
			}
		});

		mActivity.findViewById(__("story_board")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				// 現在のストーリーを表示する
				ShopViewGroup group = (ShopViewGroup) mParent;
				// The parent must be a ShopViewGroup for this cast. storyId has to be set before
				// changeToView, because the group copies it into the new popup during the switch;
				// a negative level such as -1 is clamped to 0.
				group.storyId = Math.max(0, PrefDAO.getStoryLevel(mActivity));
				group.changeToView(ShopViewGroup.SCENE_STORY, mView);
			}
		});
	}

	@Override
	public void destroy() {
		// The null check skips any view the current layout no longer holds.
		for (String name : new String[] { "make_button", "story_board" }) {
			View v = mActivity.findViewById(__(name));
			if (v != null) v.setOnClickListener(null);
		}
		super.destroy();
	}
}
