/*
 * Controls the three tab buttons (ekiben, syokuzai, monster) of the catalog view group. setup
 * attaches a click listener to each tab view and destroy detaches them. A click on a tab whose
 * scene is not current plays the tab sound, turns all tabs off through resetButtonImage, shows
 * that tab's highlighted image, then asks the ZukanViewGroup to change to that scene. Clicking the
 * tab already shown does nothing.
 */
package com.selnovo.game.controller.zukan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.selnovo.game.db.Sound;
import com.selnovo.game.view.zukan.ZukanViewGroup;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;
import jp.myem.lib.view.ViewGroupBase;

public final class ZukanViewGroupController extends ControllerBase {
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;
		setupEkibenButton();
		setupSyokuzaiButton();
		setupMonsterButton();
	}
	
	@Override
	public void destroy() {
		releaseEkibenButton();
		releaseSyokuzaiButton();
		releaseMonsterButton();
		super.destroy();
	}

	/**
	 * The bitmap is taken from mView's bitmap list as it stands, without decoding; viewId must
	 * name an ImageView.
	 */
	public void setImageBitmap(int viewId, int bitmapId) {
			Bitmap bitmap = mView.getBitmapList().get(bitmapId);
			ImageView imageView = (ImageView) mActivity.findViewById(viewId);
			imageView.setImageBitmap(bitmap);		
	}
	
	/**
	 * Sets all three tab buttons to their "off" images.
	 */
	public void resetButtonImage() {
		// The ekiben tab alone uses the name "tab_zukan_ekiben_image"; setup, release and this
		// reset must use the same name.
		setImageBitmap(__("tab_zukan_ekiben_image"), _drawable("zukan_header_ekiben_off"));
		setImageBitmap(__("tab_zukan_syokuzai"), _drawable("zukan_header_syokuzai_off"));
		setImageBitmap(__("tab_zukan_monster"), _drawable("zukan_header_monster_off"));
	}
	
	private void setupEkibenButton() {
		View v = mActivity.findViewById(__("tab_zukan_ekiben_image"));
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Comparing with the current scene skips the sound and the scene change when the
				// shown tab is clicked again.
				if (((ViewGroupBase) mView).getCurrentScene() != ZukanViewGroup.SCENE_EKIBEN) {
					Sound.tabButtonTouch.start();
					// Resetting before highlighting leaves exactly one tab showing its highlighted
					// image.
					resetButtonImage();
					// Highlight the selected tab
					setImageBitmap(__("tab_zukan_ekiben_image"), _drawable("zukan_header_ekiben"));
					// mView is cast to both ViewGroupBase and ZukanViewGroup, so it must be a
					// ZukanViewGroup.
					ZukanViewGroup viewGroup = (ZukanViewGroup) mView;
					viewGroup.changeToView(ZukanViewGroup.SCENE_EKIBEN, null);
				}
			}
		});
	}
	
	
	private void releaseEkibenButton(){
		View v = mActivity.findViewById(__("tab_zukan_ekiben_image"));
		// A missing view or a failure is ignored so that destroy still reaches the other releases
		// and super.destroy.
		if (v != null) {
			try {
				v.setOnClickListener(null);
			} catch(Exception e) { }
		}
	}
	
	
	private void setupSyokuzaiButton() {
		View v = mActivity.findViewById(__("tab_zukan_syokuzai"));
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same flow as the ekiben tab, guarded by SCENE_SYOKUZAI.
				if (((ViewGroupBase) mView).getCurrentScene() != ZukanViewGroup.SCENE_SYOKUZAI) {
					Sound.tabButtonTouch.start();
					resetButtonImage();
					// Highlight the selected tab
					setImageBitmap(__("tab_zukan_syokuzai"), _drawable("zukan_header_syokuzai"));
					ZukanViewGroup viewGroup = (ZukanViewGroup) mView;
					viewGroup.changeToView(ZukanViewGroup.SCENE_SYOKUZAI, null);
				}
			}
		});
	}
	
	
	private void releaseSyokuzaiButton(){
		View v = mActivity.findViewById(__("tab_zukan_syokuzai"));
		if (v != null) {
			try {
				v.setOnClickListener(null);
			} catch(Exception e) { }
		}
	}
	
	
	private void setupMonsterButton() {
		View v = mActivity.findViewById(__("tab_zukan_monster"));
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same flow as the other tabs, guarded by SCENE_MONSTER.
				if (((ViewGroupBase) mView).getCurrentScene() != ZukanViewGroup.SCENE_MONSTER) {
					Sound.tabButtonTouch.start();
					resetButtonImage();
					// Highlight the selected tab
					setImageBitmap(__("tab_zukan_monster"), _drawable("zukan_header_monster"));
					ZukanViewGroup viewGroup = (ZukanViewGroup) mView;
					viewGroup.changeToView(ZukanViewGroup.SCENE_MONSTER, null);
				}
			}
		});
	}

	private void releaseMonsterButton(){
		View v = mActivity.findViewById(__("tab_zukan_monster"));
		// As with the other tabs, a missing view is skipped.
		if (v != null) {
			try {
				v.setOnClickListener(null);
			} catch(Exception e) { }
		}
	}

	
}
