/*
 * Shows a detail popup for one ekiben. It looks up the product by ekibenId and fills the shared
 * popup layout with the product's number, name, image, description, station name and price, then
 * plays an opening animation on the background. Every element is placed relative to the
 * background's top-left corner at (paddingDX, paddingDY). The close button plays a sound and a
 * closing animation on the whole container, and destroy runs only when that animation ends.
 * Decoded bitmaps are registered in mBitmapList and filled image views in mImageViewList.
 */
package com.selnovo.game.view.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.StationCSV;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public final class EkibenPopup extends ViewBase {
	private ControllerBase mController;

	/**
	 * Must be set before setup, which reads it for the product lookup, the number label and the
	 * image resource name; it defaults to 0.
	 */
	public int ekibenId = 0;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

        View.inflate(mActivity, _layout("popup"), mContainer);

        Resources res = mActivity.getResources();
        // p is used below for name, description, station and price with no null check, so ekibenId
        // must name an existing product.
        ProductCSV._Product p = ProductCSV.getInstance(mActivity).get(ekibenId);

        // Background origin; the other elements add their own offsets to it, so the number label
        // lands at (20 + 51, 180 + 32) = (71, 212).
        int paddingDX = 20;
        int paddingDY = 180;

        // ポップアップ背景
        {
        	Options options = new Options();
            // ALPHA_8 is passed as the decoder's preferred config, which the decoder may replace
            // with another config for this resource.
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("zukan_popup2"), options);
            mBitmapList.put(_drawable("zukan_popup2"), bitmap);
            ImageView v = (ImageView) mActivity.findViewById(__("background_popup"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            Util.setImageSize(mActivity, v, 600, 486);
            Util.setPosition (mActivity, v, paddingDX, paddingDY);
        }

        // 駅弁番号 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_number_label"));
	        // For ekibenId 7 the label reads "No. 7".
	        t.setText("No. " + String.valueOf(ekibenId));
	        Util.setImageSize(mActivity, t, 150, 54);
	        Util.setPosition(mActivity, t, paddingDX + 51, paddingDY + 32);
        }

        // 駅弁名 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_name_label"));
	        t.setText(p.getName());
	        Util.setImageSize(mActivity, t, 422, 54);
	        Util.setPosition(mActivity, t, paddingDX + 234, paddingDY + 32);
        }

        // 駅弁画像 の表示
        {
        	// The image is found by name at run time; ekibenId 12 looks up ekiben_item_ekiben_12,
        	// and the resolved id is also the key used in mBitmapList.
        	int ekibenImgId = Util.getDrawableId(mActivity, ("ekiben_item_ekiben_" + String.valueOf(ekibenId)));

        	Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            // The image is decoded at half width and height, and the view is then set to 250 by
            // 170 at (75, 335).
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeResource(res, ekibenImgId, options);
            mBitmapList.put(ekibenImgId, bitmap);
            ImageView v = (ImageView)mActivity.findViewById(__("popup_icon"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            Util.setImageSize(mActivity, v, 250, 170);
            Util.setPosition (mActivity, v,  55 + paddingDX, 155 + paddingDY);
        }

        // 駅弁説明 の表示
        {
        	String desc = p.getDescZukan();
	        TextView t = (TextView)mActivity.findViewById(__("detail_label1"));
	        t.setText(desc);
	        Util.setImageSize(mActivity, t, 225, 400);
	        Util.setPosition(mActivity, t, 338 + paddingDX, 108 + paddingDY);
        }

        // 駅弁エリア の表示
        {
        	// The area label shows the name of the station the product belongs to, found in
        	// StationCSV by the product's station id.
        	int id = p.getStationId();
        	StationCSV._Station s = StationCSV.getInstance(mActivity).get(id);

	        TextView t = (TextView)mActivity.findViewById(__("detail_label2"));
	        t.setText(s.getName());
	        Util.setImageSize(mActivity, t, 211, 45);
	        Util.setPosition(mActivity, t, 338 + paddingDX, 338 + paddingDY);
        }

        // 駅弁値段 の表示
        {
        	int price = p.getPrice();
	        TextView t = (TextView) mActivity.findViewById(__("detail_label3"));
	        // The label is the toMoneyFormat result for the price with G appended.
	        t.setText(Util.toMoneyFormat(price) + "G");

	        Util.setImageSize(mActivity, t, 211, 45);
	        Util.setPosition(mActivity, t, 338 + paddingDX, 386 + paddingDY);
        }

        // 閉じるボタン
        {
        	Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("zukan_btn_zukan_close"), options);
            mBitmapList.put(_drawable("zukan_btn_zukan_close"), bitmap);
            ImageView v = (ImageView)mActivity.findViewById(__("close_popup_button"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            // Only a size is set for the close button; unlike the other elements, no position is
            // given here.
            Util.setImageSize(mActivity, v, 276, 76);
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	// 閉じるタッチ
                	Sound.closeTouch.start();

                    Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("popup_close", "anim"));
                    anim.setAnimationListener(new AnimationListener() {
                		@Override public void onAnimationStart (Animation animation) {}
                		@Override public void onAnimationRepeat(Animation animation) {}

                		@Override
                		public void onAnimationEnd(Animation animation) {
                			// destroy here is the popup's own destroy, reached through the
                			// enclosing instance once the closing animation ends.
                			destroy();
                		}
                    });
                    // The closing animation runs on the whole container, while the opening one
                    // runs only on the background; deferring destroy to onAnimationEnd keeps the
                    // popup visible until the animation finishes.
                    mContainer.startAnimation(anim);
                }
            });
        }

        // 開くアニメーション
        {
        	View v = mActivity.findViewById(__("background_popup"));
            Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("popup_open", "anim"));
            // The opening animation starts as the last step of setup, after all content is in
            // place.
            v.startAnimation(anim);
        }
	}

	@Override
	public void destroy() {
		// Skips everything once mDestroyed is true, which matters because the closing animation's
		// end also calls this method.
		if (mDestroyed == false) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}
			super.destroy();
		}
	}
}
