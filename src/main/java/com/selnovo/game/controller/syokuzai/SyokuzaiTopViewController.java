/*
 * Wires the ingredient top screen: the harvest button resets its own image and switches to
 * SCENE_SYUKAKU, and the check button switches to SCENE_TEMOCHI. destroy detaches both listeners
 * before the base destroy.
 */
package com.selnovo.game.controller.syokuzai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.selnovo.game.db.Sound;
import com.selnovo.game.view.syokuzai.SyokuzaiViewGroup;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 食材トップ画面: 収穫物ボタンと手持ち確認ボタン。
 */
public final class SyokuzaiTopViewController extends ControllerBase {

	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;

		mActivity.findViewById(__("syukaku_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The replacement image comes from the view's bitmap list under that drawable id,
				// so the view must have loaded it there; the button art is reset before the scene
				// switch.
				Sound.buttonTouch.start();
				// 「new」表示を元の画像に戻す
				Bitmap bm = mView.getBitmapList().get(_drawable("syokuzai_btn_syukakubutsu"));
				((ImageView) v).setImageBitmap(bm);
				mParent.changeToView(SyokuzaiViewGroup.SCENE_SYUKAKU, mView);
			}
		});

		mActivity.findViewById(__("kakunin_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				mParent.changeToView(SyokuzaiViewGroup.SCENE_TEMOCHI, mView);
			}
		});
	}

	@Override
	public void destroy() {
		// The null check skips any button the current layout no longer holds.
		for (String name : new String[] { "syukaku_button", "kakunin_button" }) {
			View v = mActivity.findViewById(__(name));
			if (v != null) v.setOnClickListener(null);
		}
		super.destroy();
	}
}
