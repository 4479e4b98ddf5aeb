/*
 * Shows a detail popup for one monster. It looks up the monster by monsterId and fills the shared
 * popup layout with its number, name, image and description, a fixed area heading and an area name
 * chosen from the monster's area code. Each element is offset from the background's top-left
 * corner at (paddingDX, paddingDY). The close button plays a sound and animates the container
 * closed, calling destroy when the animation ends. Decoded bitmaps go into mBitmapList keyed by
 * drawable id, and image views go into mImageViewList.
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
import com.selnovo.game.db.csv.MonsterCSV;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public final class MonsterPopup extends ViewBase {
	private ControllerBase mController;

	/**
	 * Read by setup for the lookup, the number label and the image name, so it must be assigned
	 * before setup runs; 0 by default.
	 */
	public int monsterId = 0;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

        View.inflate(mActivity, _layout("popup"), mContainer);

        Resources res = mActivity.getResources();
        // m is used for name, description and area without a null check, so monsterId must match a
        // monster in MonsterCSV.
        MonsterCSV._Monster m = MonsterCSV.getInstance(mActivity).get(monsterId);

        // All positions below add these offsets; the name label, for example, goes to (20 + 234,
        // 180 + 32) = (254, 212).
        int paddingDX = 20;
        int paddingDY = 180;

        // ポップアップ背景
        {
        	Options options = new Options();
            // The decoder treats ALPHA_8 only as a preferred config and may choose another.
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("zukan_popup2"), options);
            mBitmapList.put(_drawable("zukan_popup2"), bitmap);
            ImageView v = (ImageView) mActivity.findViewById(__("background_popup"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            Util.setImageSize(mActivity, v, 600, 486);
            Util.setPosition (mActivity, v, paddingDX, paddingDY);
        }

        // モンスター番号 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_number_label"));
	        // For monsterId 3 this shows "No. 3".
	        t.setText("No. " + String.valueOf(monsterId));
	        Util.setImageSize(mActivity, t, 150, 54);
	        Util.setPosition(mActivity, t, paddingDX + 51, paddingDY + 32);
        }

        // モンスター名 の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("popup_name_label"));
	        t.setText(m.getName());
	        Util.setImageSize(mActivity, t, 422, 54);
	        Util.setPosition(mActivity, t, paddingDX + 234, paddingDY + 32);
        }

        // モンスター画像 の表示
        {
        	// The drawable is resolved by name, so monsterId 5 loads monster_item_5; that id also
        	// keys the bitmap in mBitmapList.
        	int monsterImgId = _drawable("monster_item_" + String.valueOf(monsterId));

        	Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            // No inSampleSize is set, so the image decodes at full resolution before the view is
            // set to 200 by 200 at (100, 320).
            Bitmap bitmap = BitmapFactory.decodeResource(res, monsterImgId, options);
            mBitmapList.put(monsterImgId, bitmap);
            ImageView v = (ImageView)mActivity.findViewById(__("popup_icon"));
            v.setImageBitmap(bitmap);
            mImageViewList.add(v);

            Util.setImageSize(mActivity, v, 200, 200);
            Util.setPosition (mActivity, v, 80 + paddingDX, 140 + paddingDY);
        }

        // モンスター説明 の表示
        {
        	String desc = m.getDescZukan();
	        TextView t = (TextView)mActivity.findViewById(__("detail_label1"));
	        t.setText(desc);
	        Util.setImageSize(mActivity, t, 225, 400);
	        Util.setPosition(mActivity, t, 338 + paddingDX, 108 + paddingDY);
        }

        // 出現エリア 見出し の表示
        {
	        TextView t = (TextView)mActivity.findViewById(__("detail_label2"));
	        // Unlike the other popups, this label holds a fixed heading rather than data from the
	        // record.
	        t.setText("出現エリア");
	        Util.setImageSize(mActivity, t, 211, 45);
	        Util.setPosition(mActivity, t, 338 + paddingDX, 338 + paddingDY);
        }

        // 出現エリア名 の表示
        {
        	int area = m.getArea();
	        TextView t = (TextView) mActivity.findViewById(__("detail_label3"));
	        // Area codes 1, 2 and 3 each map to one area name; any other value sets no text, so
	        // the label keeps whatever text the layout gave it.
	        switch (area) {
	        case 1: t.setText("大地"); break;
	        case 2: t.setText("水"); break;
	        case 3: t.setText("空"); break;
	        }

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

            // The close button is only sized here; no position is set for it in this method.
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
                			// Calls the popup's destroy through the enclosing instance, only after
                			// the closing animation completes.
                			destroy();
                		}
                    });
                    // The closing animation applies to the whole container, whereas the opening
                    // one below applies only to background_popup.
                    mContainer.startAnimation(anim);
                }
            });
        }

        // 開くアニメーション
        {
        	View v = mActivity.findViewById(__("background_popup"));
            Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("popup_open", "anim"));
            // The opening animation is started last, once every label and image has been filled.
            v.startAnimation(anim);
        }
	}

	@Override
	public void destroy() {
		// The mDestroyed check keeps this from repeating its work once the view is marked
		// destroyed, since the close animation also ends here.
		if (mDestroyed == false) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}
			super.destroy();
		}
	}
}
