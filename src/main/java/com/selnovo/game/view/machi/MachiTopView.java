/*
 * Builds the town top screen. It inflates the machi_top layout into the container, decodes the
 * background, header, money icon and four shop button images, and gives each view a fixed size and
 * position through Util. It points three ad icons at URLs and finally hands the finished screen to
 * a MachiTopViewController. Each decoded bitmap is stored in the inherited mBitmapList under its
 * drawable id, and each filled ImageView is added to mImageViewList. destroy tears down the
 * controller before the base class.
 */
package com.selnovo.game.view.machi;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovo.game.controller.machi.MachiTopViewController;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.img.UrlImageView;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public final class MachiTopView extends ViewBase {
	/**
	 * Created as the last step of setup and released in destroy, so it is null before setup and
	 * after teardown.
	 */
	private ControllerBase mController;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		// These inherited fields must be set before inflating, since every later lookup goes
		// through mActivity and the layout is inflated into mContainer.
		mActivity = act;
		mParent = parent;
		mContainer = container;

        // Inflating attaches machi_top to mContainer, which is what lets the findViewById calls
        // below resolve its views through the activity.
        View.inflate(mActivity, _layout("machi_top"), mContainer);

        Resources res = mActivity.getResources();

        // 現在所持金 の表示
        {
        	Options options = new Options();
        	// inSampleSize 2 decodes the icon at half width and half height, a quarter of the
        	// pixels; each view using it is then sized to 79 by 34.
        	options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("ekiben_icon_money"), options);
            // The money bitmap is only stored here, not shown; the three money icon views below
            // fetch it back by the same id, so this put must run before them.
            mBitmapList.put(_drawable("ekiben_icon_money"), bitmap);
        }

        // コンテナ
        {
        	View v = mActivity.findViewById(__("container_machi_top"));
            // The container gets the same 640 by 960 size that the background bitmap is scaled to
            // below.
            Util.setImageSize(mActivity, v, 640, 960);
        }

        // 背景画像
        {
        	Options options = new Options();
        	// RGB_565 keeps no alpha channel and uses two bytes per pixel, which suits an opaque
        	// full-screen background.
        	options.inPreferredConfig = Bitmap.Config.RGB_565;

        	Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("machi_bg_machi"), options);
            mBitmapList.put(_drawable("machi_bg_machi"), bitmap);

            ImageView v = (ImageView)mActivity.findViewById(__("background_machi_top"));
            // mBitmapList keeps the decoded bitmap, while the view shows whatever
            // Util.setBitmapSize returns for 640 by 960.
            v.setImageBitmap(Util.setBitmapSize(mActivity, bitmap, 640, 960));
            mImageViewList.add(v);
        }

        // ヘッダー画像
        {
        	Options options = new Options();
        	options.inPreferredConfig = Bitmap.Config.RGB_565;

        	Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("machi_header_machi"), options);
            mBitmapList.put(_drawable("machi_header_machi"), bitmap);

            ImageView v = (ImageView)mActivity.findViewById(__("title_bar"));
            // The header is scaled to the full 640 width of the container and 86 high.
            v.setImageBitmap(Util.setBitmapSize(mActivity, bitmap, 640, 86));
            mImageViewList.add(v);
        }

        // お金
        {
        	{ // 1
        		// All three icons share the one bitmap decoded above and differ only in position,
        		// (320, 35), (300, 25) and (320, 15), offset from each other by 20 or 10 units.
        		Bitmap bitmap = mBitmapList.get(_drawable("ekiben_icon_money"));

        		ImageView v = (ImageView)mActivity.findViewById(__("money_icon_1"));
                v.setImageBitmap(bitmap);
                mImageViewList.add(v);

                Util.setImageSize(mActivity, v, 79, 34);
                Util.setPosition (mActivity, v, 320, 35);
        	}

        	{ // 2
        		Bitmap bitmap = mBitmapList.get(_drawable("ekiben_icon_money"));

        		ImageView v = (ImageView)mActivity.findViewById(__("money_icon_2"));
                v.setImageBitmap(bitmap);
                mImageViewList.add(v);

                Util.setImageSize(mActivity, v, 79, 34);
                Util.setPosition (mActivity, v, 300, 25);
        	}

        	{ // 3
        		Bitmap bitmap = mBitmapList.get(_drawable("ekiben_icon_money"));

        		ImageView v = (ImageView)mActivity.findViewById(__("money_icon_3"));
                v.setImageBitmap(bitmap);
                mImageViewList.add(v);

                Util.setImageSize(mActivity, v, 79, 34);
                Util.setPosition (mActivity, v, 320, 15);
        	}

        	{ // 所持金 label
	            // The label sits at (330, 10), just right of the money icons, which start at x 300
	            // or 320.
	            View v = mActivity.findViewById(__("money_label"));
	            Util.setImageSize(mActivity, v, 280, 60);
	            Util.setPosition (mActivity, v, 330, 10);
        	}
        }

        // ショップアイコン
        { // 乗車券ショップ
        	// Shop buttons are decoded with default options, so at full resolution, and each is
        	// set to 200 by 200; the four positions form a two by two grid with x 90 or 350 and y
        	// 120 or 380.
        	Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("machi_btn_kippu"));
            mBitmapList.put(_drawable("machi_btn_kippu"), bitmap);

            ImageView v = (ImageView)mActivity.findViewById(__("shop_icon_1"));
            v.setImageBitmap(bitmap);
        	mImageViewList.add(v);

        	Util.setImageSize(mActivity, v, 200, 200);
        	Util.setPosition (mActivity, v,  90, 120);
        }

        { // 駅弁市場ショップ
        	Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("machi_btn_ichiba"));
            mBitmapList.put(_drawable("machi_btn_ichiba"), bitmap);

            ImageView v = (ImageView)mActivity.findViewById(__("shop_icon_2"));
            v.setImageBitmap(bitmap);
        	mImageViewList.add(v);

        	Util.setImageSize(mActivity, v, 200, 200);
        	Util.setPosition (mActivity, v, 350, 120);
        }

        { // 雑貨ショップ
        	Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("machi_btn_zakka"));
            mBitmapList.put(_drawable("machi_btn_zakka"), bitmap);

            ImageView v = (ImageView)mActivity.findViewById(__("shop_icon_3"));
            v.setImageBitmap(bitmap);
        	mImageViewList.add(v);

        	Util.setImageSize(mActivity, v, 200, 200);
        	Util.setPosition (mActivity, v,  90, 380);
        }

        { // 記録
        	Bitmap bitmap = BitmapFactory.decodeResource(res, _drawable("machi_btn_kiroku"));
            mBitmapList.put(_drawable("machi_btn_kiroku"), bitmap);

            ImageView v = (ImageView)mActivity.findViewById(__("shop_icon_4"));
            v.setImageBitmap(bitmap);
        	mImageViewList.add(v);

        	Util.setImageSize(mActivity, v, 200, 200);
        	Util.setPosition (mActivity, v, 350, 380);
        }

		// 広告アイコン
        {
        	for (int i = 0; i < 3; i++) {
	        	// i runs from 0 to 2, so the ids looked up are ad_icon_1 through ad_icon_3.
	        	int resId = __("ad_icon_" + String.valueOf(i + 1));

	            UrlImageView v = (UrlImageView) mActivity.findViewById(resId);
	            mImageViewList.add(v);
	            // The URL is the ad_icon_img_base string followed by the 1-based index and .png;
	            // for example i = 1 gives the base plus 2.png.
	            v.setImageUrl(mActivity.getString(_string("ad_icon_img_base")) + String.valueOf(i + 1) + ".png");

	        	Util.setImageSize(mActivity, v, 100, 100);
	        	// x = i*120 + 15 gives 15, 135 and 255, so the 100-wide icons sit 20 apart in one
	        	// row at y 640.
	        	Util.setPosition (mActivity, v, (i*120 + 15), 640);
        	}
        }

        // The controller is built only after every view is inflated and laid out, so its setup
        // receives this view in finished form.
        mController = new MachiTopViewController();
        mController.setup(mActivity, mParent, this);
	}

	@Override
	public void destroy() {
		// Does nothing once mDestroyed is true; otherwise the controller is destroyed and dropped
		// before the base teardown runs.
		if (mDestroyed == false) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}
			super.destroy();
		}
	}
}
