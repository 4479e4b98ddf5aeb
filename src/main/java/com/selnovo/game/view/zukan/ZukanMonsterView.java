/*
 * Builds the monster encyclopedia page. setup inflates a layout and decodes a placeholder icon,
 * the page background and the prev/next arrows into mBitmapList. It then sizes and positions a 3x3
 * grid of icon, number and item-label views, plus the page navigation and a popup area. Every view
 * is found by id through the activity, so the layout must be inflated first. The controller is
 * created only after every view is placed, and destroy tears the controller down before emptying
 * and detaching the content container. getLayoutName and createController are overridable, so a
 * subclass can reuse this layout code with another layout and controller.
 */
package com.selnovo.game.view.zukan;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovo.game.controller.zukan.ZukanMonsterViewController;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * モンスター図鑑ビュー
 *
 */
public class ZukanMonsterView extends ViewBase {

    ///////////////////////////////////////////////
    // 2. PROPERTY
    ///////////////////////////////////////////////
    /**
     * コントローラ
     */
    private ControllerBase mController;

    ///////////////////////////////////////////////
    // 3. CONSTRUCTOR
    ///////////////////////////////////////////////

    ///////////////////////////////////////////////
    // 4. METHOD
    ///////////////////////////////////////////////
    /**
     * ビューセットアップメソッド
     * @param Activity アクティビティの参照
     * @param parent 親であるビューグループの参照
     * @param container 子ビューの追加時に使用するコンテナ
     */
    @Override
    public void setup(Activity act, IViewGroup parent, ViewGroup container) {
        // 0. 親の参照を保持
        //  クリックイベントで遷移したビューの処理を親に任せるため親が必要
        mActivity = act;
        mParent = parent;
        mContainer = container;

        // 1. レイアウトxmlに定義されたビューをレイアウトの中に追加
        View.inflate(act, _layout(getLayoutName()), mContainer);

        Resources res = act.getResources();

        BitmapFactory.Options opt;
        Bitmap bm;
        int id;

        // 0. [未所持]アイコン画像を取得
        opt = new BitmapFactory.Options();
        // RGB_565 stores 16 bits per pixel with no alpha, half the memory of the default
        // ARGB_8888, so this placeholder cannot carry transparency; the other images keep the
        // default config.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        id = _drawable("zukan_no_image_shokuzai");
        bm = BitmapFactory.decodeResource(res, id, opt);
        // Each bitmap is stored in mBitmapList under its drawable id; the navigation setup below
        // reads the arrow and page images back with the same ids.
        mBitmapList.put(id, bm);

        // 1. ページ数背景画像を取得
        id = _drawable("zukan_bg_page");
        bm = BitmapFactory.decodeResource(res, id);
        mBitmapList.put(id, bm);

        // 2. [次へボタン]画像を取得
        id = _drawable("recipe_btn_ekinext");
        bm = BitmapFactory.decodeResource(res, id);
        mBitmapList.put(id, bm);

        // 3. [前へボタン]画像を取得
        id = _drawable("recipe_btn_ekiback");
        bm = BitmapFactory.decodeResource(res, id);
        mBitmapList.put(id, bm);

        // 4. 各モンスター表示領域の表示位置とサイズを変更
        int cellId;
        String viewId;

        for (int i=0; i<3; i++) {
            for (int j=0; j<3; j++) {

                // i is the column and j the row; the id's tens digit is row+1 and its units digit
                // column+1, so ids run 11 to 33, e.g. i=2, j=1 gives 23.
                cellId = (j+1)*10 + i + 1;
                // Columns are 210 px apart starting at x=40: 40, 250, 460.
                int x = i*210+40;

                // 4-1. モンスター画像

                viewId = "icon_" + String.valueOf(cellId);
                int resId = Util.getId(act, viewId, "id");
                ImageView iv = (ImageView)act.findViewById(resId);
                // Only image views are added to mImageViewList; the label views are positioned but
                // not recorded.
                mImageViewList.add(iv);

                // Rows are 195 px apart from y=95. For row j=1 the icon is at y=290, its number
                // label at 428 and its item label at 456, just under the 140 px icon.
                int y = j*195+95;
                Util.setImageSize(act, iv, 140, 140);
                Util.setPosition(act, iv, x, y);

                // 4-2. 番号ラベル

                viewId = "number_label_" + String.valueOf(cellId);
                resId = Util.getId(act, viewId, "id");
                View tv = act.findViewById(resId);
                y = j*195+233;
                Util.setImageSize(act, tv, 140, 30);
                Util.setPosition(act, tv, x, y);

                // 4-3. 項目ラベル

                viewId = "item_label_" + String.valueOf(cellId);
                resId = Util.getId(act, viewId, "id");
                tv = act.findViewById(resId);
                y = j*195+261;
                Util.setImageSize(act, tv, 140, 60);
                Util.setPosition(act, tv, x, y);

            }
        }

        // 5. 次へ・前へボタンの表示位置とサイズを変更
        // 5-1. 前へボタン
        ImageView iv = (ImageView) act.findViewById(__("prev_button"));
        // The prev button at x=50 and the next button at x=510, each 80 px wide, flank the 230 px
        // page strip at x=205.
        iv.setImageBitmap(mBitmapList.get(_drawable("recipe_btn_ekiback")));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 80, 80);
        Util.setPosition(act, iv, 50, 680);

        // 5-2. ページ表示背景画像
        iv = (ImageView) act.findViewById(__("page_label_background"));
        iv.setImageBitmap(mBitmapList.get(_drawable("zukan_bg_page")));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 230, 60);
        Util.setPosition(act, iv, 205, 690);

        // 5-3. ページ表示
        View tv = act.findViewById(__("page_label"));
        // The page text uses the same size and position as its background image, so it sits on top
        // of it.
        Util.setImageSize(act, tv, 230, 60);
        Util.setPosition(act, tv, 205, 690);

        // 5-4. 次へボタン
        iv = (ImageView) act.findViewById(__("next_button"));
        iv.setImageBitmap(mBitmapList.get(_drawable("recipe_btn_ekinext")));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 80, 80);
        Util.setPosition(act, iv, 510, 680);

        // 6. ポップアップ領域を初期化
        View pv = act.findViewById(__("container_popup"));
        // The popup area spans the full 640 px width from the origin and 760 px down, covering the
        // grid and the navigation row, whose buttons end at y=760.
        Util.setImageSize(act, pv, 640, 760);
        Util.setPosition(act, pv, 0, 0);


        // 7. コントローラー読み込み
        mController = createController();
        // Created last, after every view above is sized and placed; it gets this view's parent and
        // this view.
        mController.setup(act, parent, this);
    }

    /**
     * 表示するレイアウト
     */
    protected String getLayoutName() {
        // A replacement layout must still define the icon_, number_label_ and item_label_ ids for
        // cells 11 to 33 and the navigation and popup ids, since setup looks them all up.
        return "zukan_monster";
    }

    /**
     * この図鑑のコントローラ
     */
    protected ControllerBase createController() {
        return new ZukanMonsterViewController();
    }

    /**
     * リソースの解放を行う前に子ビューの解放を実行する
     */
    @Override
    public void destroy() {
        // The controller is destroyed before the views it was set up with are removed.
        if (mController != null) {
            mController.destroy();
            mController = null;
        }

        // レイアウトxmlから取得しなおしたコンテナを空にして外す
        ViewGroup zukanContents = (ViewGroup) mActivity.findViewById(
                __("container_zukan_syokuzai"));
        // Needs setup to have run, since mActivity, mContainer and the looked-up container are
        // used without null checks; the container is emptied, then detached, before the base
        // destroy runs.
        zukanContents.removeAllViews();
        mContainer.removeView(zukanContents);
        super.destroy();
    }

}
