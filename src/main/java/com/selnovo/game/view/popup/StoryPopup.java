/*
 * Shows one story level as a popup: it inflates the "popup" layout into the container, loads the
 * background and close-button bitmaps into the base class's lists, places the number, title and
 * body labels from one fixed offset, flags the level as read in PrefDAO and plays the open
 * animation. The close button plays a sound and animates the whole container. When that ends, the
 * popup destroys itself and asks the parent to switch to the shop's SCENE_TOP. mStoryId chooses
 * both the table row and the read flag, so it must be set before setup.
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
import com.selnovo.game.db.csv.StoryMainCSV;
import com.selnovo.game.view.shop.ShopViewGroup;

import jp.myem.lib.Util;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * Story popup for one level, chosen by mStoryId. Set mStoryId before setup; showing it marks that
 * level read, and closing it returns the shop to its top scene.
 */
public final class StoryPopup extends ViewBase {

	/**
	 * ShopViewGroup copies its storyId here just before calling setup.
	 */
	public int mStoryId = 0;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

        View.inflate(mActivity, _layout("popup"), mContainer);

        Resources res = mActivity.getResources();
        // The level must be in the story table, because s is used below without a check.
        StoryMainCSV._StoryMain s = StoryMainCSV.getInstance(mActivity).get(mStoryId);

        // Every element is placed from this offset: the background sits at (20, 180), and the
        // title at (20 + 234, 180 + 32) = (254, 212).
        int paddingDX = 20;
        int paddingDY = 180;

        // ポップアップ背景
        {
        	Options options = new Options();
            // ALPHA_8 keeps only an alpha value per pixel.
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("zukan_popup2"), options);
            // The bitmap goes into mBitmapList under its drawable id, and the view into
            // mImageViewList, so both stay with the base class's lists.
            mBitmapList.put(_drawable("zukan_popup2"), bitmap);
            ImageView v = (ImageView) mActivity.findViewById(__("background_popup"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            // Sized 600 by 486 at the base offset.
            Util.setImageSize(mActivity, v, 600, 486);
            Util.setPosition (mActivity, v, paddingDX, paddingDY);
        }

        // 話数 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_number_label"));
	        // Example: mStoryId 3 shows "第3話".
	        t.setText("第" + String.valueOf(mStoryId) + "話");
	        Util.setImageSize(mActivity, t, 150, 54);
	        // Placed at (71, 212).
	        Util.setPosition(mActivity, t, paddingDX + 51, paddingDY + 32);
        }

        // タイトル の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_name_label"));
	        t.setText(s.getTitle());
	        Util.setImageSize(mActivity, t, 340, 54);
	        Util.setPosition(mActivity, t, paddingDX + 234, paddingDY + 32);
        }

        // 本文 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("detail_label1"));
	        t.setText(s.getText());
	        Util.setImageSize(mActivity, t, 520, 300);
	        // Placed at (60, 288), sized 520 by 300.
	        Util.setPosition(mActivity, t, paddingDX + 40, paddingDY + 108);
        }

        // The level is flagged read as soon as the popup is built, not when it is closed.
        PrefDAO.setStoryRead(mActivity, mStoryId, true);

        // 閉じるボタン
        {
        	Options options = new Options();
            // RGB_565 keeps 16 bits per pixel and no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("zukan_btn_zukan_close"), options);
            mBitmapList.put(_drawable("zukan_btn_zukan_close"), bitmap);
            ImageView v = (ImageView)mActivity.findViewById(__("close_popup_button"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            // The button is only sized here; no setPosition call is made for it.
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
                			// mParent is copied to a local first, so the switch below does not
                			// read the field after destroy has run.
                			IViewGroup parent = mParent;
                			destroy();
                			// The parent's changeToView destroys its front view, which is this
                			// popup, a second time; the guard in destroy turns that second call
                			// into a no-op.
                			parent.changeToView(ShopViewGroup.SCENE_TOP, StoryPopup.this);
                		}
                    });
                    // The close animation runs on the whole container, while the open animation
                    // below runs only on the background image.
                    mContainer.startAnimation(anim);
                }
            });
        }

        // 開くアニメーション
        {
        	View v = mActivity.findViewById(__("background_popup"));
            Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("popup_open", "anim"));
            // Only the background image is animated; the labels and the close button appear
            // without animation.
            v.startAnimation(anim);
        }
	}

	@Override
	public void destroy() {
		// Lets destroy be called twice, once from the close listener and once from the parent's
		// scene switch, with the base destroy running only the first time.
		if (mDestroyed == false) {
			super.destroy();
		}
	}
}
