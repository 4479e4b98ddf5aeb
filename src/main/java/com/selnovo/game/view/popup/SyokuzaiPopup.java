/*
 * Shows a detail popup for one ingredient. It reads the record for syokuzaiId from SyokuzaiCSV and
 * the owned amount from PrefDAO, then fills the shared popup layout with number, name, image,
 * description, amount and price. All positions are offsets from the background's top-left corner
 * at (paddingDX, paddingDY). Opening animates only the background, while closing plays a sound,
 * animates the whole container and calls destroy when the animation ends. Bitmaps are kept in
 * mBitmapList and image views in mImageViewList.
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

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public final class SyokuzaiPopup extends ViewBase {
	private ControllerBase mController;

	/**
	 * Must be set before setup, which uses it for the CSV lookup, the saved amount, the number
	 * label and the image name; defaults to 0.
	 */
	public int syokuzaiId = 0;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

        View.inflate(mActivity, _layout("popup"), mContainer);

        Resources res = mActivity.getResources();
        // s must exist for syokuzaiId; its name, description and price are read below without a
        // check.
        SyokuzaiCSV._Syokuzai s = SyokuzaiCSV.getInstance(mActivity).get(syokuzaiId);

        // Origin of the background; the description label, for example, goes to (338 + 20, 108 +
        // 180) = (358, 288).
        int paddingDX = 20;
        int paddingDY = 180;

        // ポップアップ背景
        {
        	Options options = new Options();
            // ALPHA_8 is a preference passed to the decoder, which may pick a different config.
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("zukan_popup2"), options);
            mBitmapList.put(_drawable("zukan_popup2"), bitmap);
            ImageView v = (ImageView) mActivity.findViewById(__("background_popup"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            Util.setImageSize(mActivity, v, 600, 486);
            Util.setPosition (mActivity, v, paddingDX, paddingDY);
        }

        // 材料番号 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_number_label"));
	        // For syokuzaiId 4 this shows "No. 4".
	        t.setText("No. " + String.valueOf(syokuzaiId));
	        Util.setImageSize(mActivity, t, 150, 54);
	        Util.setPosition(mActivity, t, paddingDX + 51, paddingDY + 32);
        }

        // 材料名 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_name_label"));
	        t.setText(s.getName());
	        Util.setImageSize(mActivity, t, 422, 54);
	        Util.setPosition(mActivity, t, paddingDX + 234, paddingDY + 32);
        }

        // 材料画像 の表示
        {
        	// The image id comes from the name, so syokuzaiId 4 loads syokuzai_item_4; the same id
        	// keys the bitmap in mBitmapList.
        	int syokuzaiImgId = _drawable("syokuzai_item_" + String.valueOf(syokuzaiId));

        	Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            // Decoded at full resolution, since no inSampleSize is set; the view is then 200 by
            // 200 at (100, 320).
            Bitmap bitmap = BitmapFactory.decodeResource(res, syokuzaiImgId, options);
            mBitmapList.put(syokuzaiImgId, bitmap);
            ImageView v = (ImageView)mActivity.findViewById(__("popup_icon"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            Util.setImageSize(mActivity, v, 200, 200);
            Util.setPosition (mActivity, v, 80 + paddingDX, 140 + paddingDY);
        }

        // 材料説明 の表示
        {
        	String desc = s.getDescription();
	        TextView t = (TextView)mActivity.findViewById(__("detail_label1"));
	        t.setText(desc);
	        Util.setImageSize(mActivity, t, 225, 400);
	        Util.setPosition(mActivity, t, 338 + paddingDX, 108 + paddingDY);
        }

        // 所得数 の表示
        {
        	// The owned count is read from PrefDAO at setup time, so the popup shows the amount as
        	// of opening; an amount of 3 gives "所得 3 個".
        	int amount = PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId);
	        TextView t = (TextView)mActivity.findViewById(__("detail_label2"));
	        t.setText("所得 " + String.valueOf(amount) + " 個");
	        Util.setImageSize(mActivity, t, 211, 45);
	        Util.setPosition(mActivity, t, 338 + paddingDX, 338 + paddingDY);
        }

        // 価格 の表示
        {
	        int price = s.getPrice();
	        TextView t = (TextView) mActivity.findViewById(__("detail_label3"));
	        // The price is shown as the toMoneyFormat result followed by G.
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

            // Only a size is set for the close button here; no position call is made for it.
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
                			// destroy is the popup's own method, invoked only after the closing
                			// animation finishes so the popup stays visible until then.
                			destroy();
                		}
                    });
                    // The closing animation targets the whole container, not just the background
                    // that the opening animation uses.
                    mContainer.startAnimation(anim);
                }
            });
        }

        // 開くアニメーション
        {
        	View v = mActivity.findViewById(__("background_popup"));
            Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("popup_open", "anim"));
            // Started last in setup, after all content has been filled and positioned.
            v.startAnimation(anim);
        }
	}

	@Override
	public void destroy() {
		// Returns without work once mDestroyed is true; this method is also reached from the
		// closing animation's end.
		if (mDestroyed == false) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}
			super.destroy();
		}
	}
}
