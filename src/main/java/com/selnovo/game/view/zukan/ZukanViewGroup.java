/*
 * Builds the encyclopedia screen. setup computes completion percentages for the ekiben, ingredient
 * and monster catalogues and draws the background and three header tabs showing those percentages.
 * It then opens the ekiben page and only afterwards creates the group controller. changeToView
 * swaps the single page held in container_zukan_contents, destroying the old page first and
 * recording the scene id in mCurrentScene. destroy frees the controller and then calls the base
 * destroy.
 */
package com.selnovo.game.view.zukan;

import add.xnos._XnosOverlayView;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.game.controller.zukan.ZukanViewGroupController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.csv.MonsterCSV;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;
import jp.myem.lib.view.ViewGroupBase;

/**
 * 図鑑ビューグループ
 */
public final class ZukanViewGroup extends ViewGroupBase {

    ///////////////////////////////////////////////
    // 1. CONFIG
    ///////////////////////////////////////////////
    /**
     * 画面種別のID
     */
    public static final int
        SCENE_EKIBEN = 10,
        SCENE_SYOKUZAI = 20,
        SCENE_MONSTER = 30;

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
        View.inflate(act, _layout("zukan_group"), mContainer);

        Resources res = act.getResources();
        int id;
        TextView tv;

        // 2. 平均値取得用変数
        int ekibenAverage, syokuzaiAverage, monsterAverage, ekibenCount, syokuzaiCount, monsterCount, ekibenCountMax, syokuzaiCountMax, monsterCountMax ;
        int key, productId;
        // All counters start at zero; each Max is then replaced by its catalogue size, and each
        // count rises by one per matching entry.
        ekibenCountMax = syokuzaiCountMax = monsterCountMax = ekibenCount = syokuzaiCount = monsterCount = 0;

        /*
         * [1]. 駅弁図鑑平均値を算出
         */
        SparseArray<ProductCSV._Product> productList = ProductCSV.getInstance(act).getAll();

        // 2-1. 駅弁の総数
        ekibenCountMax = productList.size();

        // 2-2. 作成状態を確認
        for (int i=0;i<ekibenCountMax;i++) {
            // SparseArray keys need not be contiguous, so entries are reached by index through
            // keyAt, and the id is read from the stored record.
            key = productList.keyAt(i);
            productId = productList.get(key).getId();

            // An ekiben counts when PrefDAO reports it created. The percentage after the loop is
            // count*100/total in integer arithmetic, truncated: 7 of 30 gives 700/30 = 23. With an
            // empty catalogue the divisor is zero and the division throws ArithmeticException, so
            // each catalogue must be non-empty.
            if (PrefDAO.isEkibenCreated(act, productId) ) {
                ekibenCount +=1;
            }
        }

        // 2-3. 平均値を算出
        ekibenAverage = ekibenCount * 100 / ekibenCountMax;


        /*
         * [2]. 食材図鑑平均値を算出
         */

        SparseArray<SyokuzaiCSV._Syokuzai> syokuzaiList = SyokuzaiCSV.getInstance(act).getAll();
        int itemId;

        // 3-1. 食材の総数
        syokuzaiCountMax = syokuzaiList.size();

        // 3-2. 所持状態を確認
        for (int i=0;i<syokuzaiCountMax;i++) {
            key = syokuzaiList.keyAt(i);
            itemId = syokuzaiList.get(key).getId();
            // An ingredient counts as held whenever its amount is anything other than -1, so an
            // amount of 0 still counts.
            if(PrefDAO.getSyokuzaiAmount(act, itemId) != -1 ) {
                syokuzaiCount +=1;
            }
        }

        // 3-3. 平均値を算出
        syokuzaiAverage = syokuzaiCount * 100 / syokuzaiCountMax;


        /*
         * [3]. モンスター図鑑平均値を算出
         */
        SparseArray<MonsterCSV._Monster> monsterList = MonsterCSV.getInstance(act).getAll();
        int monsterId;

        // 4-1. モンスターの総数
        monsterCountMax = monsterList.size();

        // 4-2. 出会い済みを確認
        for (int i=0;i<monsterCountMax;i++) {
            key = monsterList.keyAt(i);
            monsterId = monsterList.get(key).getId();
            // Monsters follow the same rule: counted unless the stored amount is -1.
            if(PrefDAO.getMonsterAmount(act, monsterId) != -1 ) {
                monsterCount +=1;
            }
        }

        // 4-3. 平均値を算出
        monsterAverage = monsterCount * 100 / monsterCountMax;


        BitmapFactory.Options opt;
        Bitmap bm;

        // 3. 画像を取得
        opt = new BitmapFactory.Options();
        // Only the background is decoded as RGB_565, 16 bits per pixel with no alpha; the tab
        // images keep the default config and so keep transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        id = _drawable("zukan_bg_zukan");
        bm = BitmapFactory.decodeResource(res, id, opt);
        mBitmapList.put(id, bm);

        // 3-1. 背景
        ImageView iv = (ImageView) act.findViewById(__("background_zukan"));
        // mBitmapList holds the bitmap decoded above, while the view gets whatever
        // Util.setBitmapSize returns for 640x960; the view is then shifted to y=-2.
        iv.setImageBitmap(Util.setBitmapSize(act, bm, 640, 960));
        mImageViewList.add(iv);
        Util.setPosition(act, iv, 0, -2);

        // 3-2. 駅弁タブOFF画像
        id = _drawable("zukan_header_ekiben_off");
        // Both the ON and OFF image of every tab are decoded into mBitmapList under their drawable
        // ids; only one of each pair is shown here.
        bm = BitmapFactory.decodeResource(res,id);
        mBitmapList.put(id, bm);

        // 3-3. 駅弁タブON画像
        id = _drawable("zukan_header_ekiben");
        bm = BitmapFactory.decodeResource(res,id);
        mBitmapList.put(id, bm);
        iv = (ImageView) act.findViewById(__("tab_zukan_ekiben_image"));
        // The first page opened is the ekiben page, so its tab shows the ON image while the
        // ingredient and monster tabs show their OFF images.
        iv.setImageBitmap(bm);
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 210, 80);
        // Tabs are 210 px wide with 3 px gaps, at x = 3, 216 and 429.
        Util.setPosition(act, iv, 3, 6);

        // 3-4. タブ・平均値
        tv = (TextView) act.findViewById(__("tab_zukan_ekiben_text"));
        // The tab text is the bare integer percentage, e.g. 23, placed over the left part of its
        // tab.
        tv.setText(String.valueOf(ekibenAverage));
        Util.setImageSize(act, tv, 150, 73);
        Util.setPosition(act, tv, 10, 0);

        // 3-5. 食材タブON画像
        id = _drawable("zukan_header_syokuzai");
        bm = BitmapFactory.decodeResource(res,id);
        mBitmapList.put(id, bm);

        // 3-6. 食材タブOFF画像
        id = _drawable("zukan_header_syokuzai_off");
        bm = BitmapFactory.decodeResource(res,id);
        mBitmapList.put(id, bm);
        iv = (ImageView) act.findViewById(__("tab_zukan_syokuzai"));
        iv.setImageBitmap(bm);
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 210, 80);
        Util.setPosition(act, iv, 216, 6);

        // 3-7. タブ・平均値
        tv = (TextView) act.findViewById(__("tab_zukan_syokuzai_text"));
        tv.setText(String.valueOf(syokuzaiAverage));
        Util.setImageSize(act, tv, 150, 73);
        Util.setPosition(act, tv, 226, 0);

        // 3-8. モンスタータブON画像
        id = _drawable("zukan_header_monster");
        bm = BitmapFactory.decodeResource(res,id);
        mBitmapList.put(id, bm);

        // 3-9. モンスタータブOFF画像
        id = _drawable("zukan_header_monster_off");
        bm = BitmapFactory.decodeResource(res,id);
        mBitmapList.put(id, bm);
        iv = (ImageView) act.findViewById(__("tab_zukan_monster"));
        iv.setImageBitmap(bm);
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 210, 80);
        Util.setPosition(act, iv, 429, 6);

        // 3-10. タブ・平均値
        tv = (TextView) act.findViewById(__("tab_zukan_monster_text"));
        tv.setText(String.valueOf(monsterAverage));
        Util.setImageSize(act, tv, 150, 73);
        Util.setPosition(act, tv, 444, 0);

        // 4. 作成時に一番最初に表示する画面を作り中位に設置
        changeToView(ZukanViewGroup.SCENE_EKIBEN, null);

        // 5. コントローラー読み込み
        mController = new ZukanViewGroupController();
        // The controller is created after the first page is opened, so it starts with the ekiben
        // page already in place.
        mController.setup(act, parent, this);
    }

    /**
     * ビューグループの画面を遷移する
     * @param scene シーンの種別
     * @param fromView 呼び出し元の画面ビュー
     */
    @Override
    public void changeToView(int scene, ViewBase fromView) {

        // 1. いまの画面を破棄
        if (mCurrentView != null) {
            // Only one page lives in the content container; the old one is destroyed before its
            // replacement is built.
            mCurrentView.destroy();
        }

        // 2. 指定された画面に切り替え
        switch (scene) {
            case SCENE_EKIBEN: {
            	// Ekiben and ingredient pages set overlay scene 12; the monster page leaves the
            	// overlay scene as it was.
            	_XnosOverlayView.setScene(12);
                mCurrentView = new ZukanEkibenView();
                break;
			}
            case SCENE_SYOKUZAI: {
            	_XnosOverlayView.setScene(12);
                mCurrentView = new ZukanSyokuzaiView();
                break;
			}
            case SCENE_MONSTER: {
                mCurrentView = new ZukanMonsterView();
                break;
			}
        }

        // 3. 作成したビューをコンテナにセットアップ
        mCurrentView.setup(this.mActivity, this, this.getChildContainer());
        // The scene id is recorded only after the new page has been set up in
        // container_zukan_contents.
        mCurrentScene = scene;
    }

    /**
     * リソースの解放
     */
    @Override
    public void destroy() {
        // The controller is freed before the base destroy runs.
        if (mController != null) {
            mController.destroy();
            mController = null;
        }
        super.destroy();
    }


    /**
     * 自身のフルスクリーン用コンテナを取得
     * @return ViewGroup 自身の保持する子コンテナ
     */
    @Override
    public ViewGroup getChildContainer() {
        // Null until setup has stored the activity; changeToView relies on this lookup once the
        // group layout is inflated.
        return (mActivity == null) ? null : (ViewGroup)mActivity.findViewById(__("container_zukan_contents"));
    }

    /**
     * 親のフロントコンテナを取得
     * @return ViewGroup 親の保持するフロントコンテナ
     */
    @Override
    public ViewGroup getFrontContainer() {
        // Returns null when no parent was set in setup.
        return (mParent == null) ? null : mParent.getFrontContainer();
    }

}
