/*
 * Hosts the ingredient screens. setup inflates the group layout and places the top screen in this
 * group's own container. It then picks a looping BGM track from how many of six zakka items are
 * owned, and starts it. changeToView keeps the top screen alive underneath and opens the harvest
 * or held-item list as a front view in the parent's front container, pausing the top screen while
 * that view is up. onResume, onPause and destroy resume, pause and free the same MediaPlayer, so
 * destroy must come last.
 */
package com.selnovo.game.view.syokuzai;

import add.xnos._XnosOverlayView;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.selnovo.game.db.PrefDAO;

import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;
import jp.myem.lib.view.ViewGroupBase;

/**
 * 食材ビューグループ
 */
public final class SyokuzaiViewGroup extends ViewGroupBase {

    ///////////////////////////////////////////////
    // 1. CONFIG
    ///////////////////////////////////////////////
    /**
     * 画面種別のID
     */
    public static final int
        SCENE_TOP = 10,
        SCENE_SYUKAKU = 20,
        SCENE_TEMOCHI = 30;

    ///////////////////////////////////////////////
    // 2. PROPERTY
    ///////////////////////////////////////////////
    /**
     * BGMプレイヤー
     */
    private MediaPlayer mBgm;

    /**
     * 空に属性の食材を何種類所持してるか
     */
    private int mSoraLevel;

    /**
     * 陸に属性の食材を何種類所持してるか
     */
    private int mRikuLevel;

    /**
     * 水に属性の食材を何種類所持してるか
     */
    private int mMizuLevel;

    ///////////////////////////////////////////////
    // 3. CONSTRUCTOR
    ///////////////////////////////////////////////
    /**
     * コンストラクタ
     */
    public SyokuzaiViewGroup() {
        // Each level counts up from zero in setup, one per owned zakka item, so each ends in the
        // range 0 to 2.
        mSoraLevel = mRikuLevel = mMizuLevel = 0;
    }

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
        View.inflate(act, _layout("syokuzai_group"), container);

        // 3. 作成時に一番最初に表示する画面を作り中位に設置
        mCurrentView = new SyokuzaiTopView();
        // Runs after the inflate above, because getChildContainer looks up container_syokuzai
        // through the activity and would not find it before the group layout is in place.
        mCurrentView.setup(act, this, this.getChildContainer());

        // 属性のレベルを計算
        if(PrefDAO.hasZakka(act, 8)) {
            // Zakka ids 8 and 7 feed the sky level, 4 and 3 the land level, and 6 and 5 the water
            // level.
            mSoraLevel++;
        }
        if(PrefDAO.hasZakka(act, 7)) {
            mSoraLevel++;
        }
        if(PrefDAO.hasZakka(act, 4)) {
            mRikuLevel++;
        }
        if(PrefDAO.hasZakka(act, 3)) {
            mRikuLevel++;
        }
        if(PrefDAO.hasZakka(act, 6)) {
            mMizuLevel++;
        }
        if(PrefDAO.hasZakka(act, 5)) {
            mMizuLevel++;
        }

        // BGMを作る
        if( (mSoraLevel >= 2 && mRikuLevel >= 2 && mMizuLevel >= 2) ) {
            // The track follows the lowest of the three levels: all at 2 gives bgm3, all at least
            // 1 gives bgm2, otherwise bgm1. For example, sky 2, land 1, water 2 gives bgm2, and
            // any level at 0 gives bgm1.
            mBgm = MediaPlayer.create(act, _raw("sound_bgm3"));
        } else if( (mSoraLevel >= 1 && mRikuLevel >= 1 && mMizuLevel >= 1) ) {
            mBgm = MediaPlayer.create(act, _raw("sound_bgm2"));
        } else {
            mBgm = MediaPlayer.create(act, _raw("sound_bgm1"));
        }
        try {
            // BGMを再生する
            if (mBgm != null) {
                // MediaPlayer.create returns null when it cannot build a player, so playback is
                // skipped then and the lifecycle methods below skip it too; any exception from
                // start is swallowed so setup still finishes.
                mBgm.setLooping(true);
                mBgm.start();
            }
        } catch(Exception e) {
        }

        // Overlay scene 1 goes with the top screen; changeToView sets it back to 1 when returning
        // to SCENE_TOP and to -1 for the list screens.
        _XnosOverlayView.setScene(1);
    }

    /**
     * ビューグループの画面を遷移する
     * @param scene シーンの種別
     * @param fromView 呼び出し元の画面ビュー
     */
    @Override
    public void changeToView(int scene, ViewBase fromView) {

        // 1. いまの前画面を破棄
        if (mFrontView != null) {
            // At most one front view exists at a time; the old one is destroyed before any new one
            // is built, even when going back to SCENE_TOP.
            mFrontView.destroy();
            mFrontView = null;
        }

		// 2. 現在の画面を一時停止
        if (mCurrentView != null) {
            ((SyokuzaiTopView) mCurrentView).isPause = true;
        }

        // 3. 指定された画面に切り替え
        switch (scene) {
            // Every transition first pauses the top view; only SCENE_TOP clears that flag again.
            // The cast holds because setup always stores a SyokuzaiTopView in mCurrentView, and an
            // unlisted scene id leaves the top view paused with no front view.
            case SCENE_TOP: {
			    // 画面のポーズを解除
                if (mCurrentView != null) {
                    ((SyokuzaiTopView) mCurrentView).isPause = false;
                    _XnosOverlayView.setScene(1);
                }
                break;
			}
            case SCENE_SYUKAKU: {
                // Both list screens set overlay scene -1 while they cover the top view.
                _XnosOverlayView.setScene(-1);
                mFrontView = new SyukakuListView();

                break;
			}
            case SCENE_TEMOCHI: {
                _XnosOverlayView.setScene(-1);
                mFrontView = new TemochiListView();
                break;
			}
        }

        // 4. 作成したビューをコンテナにセットアップ
        if (mFrontView != null) {
            // Front views go into the parent's front container, not this group's own container, so
            // they sit above the paused top view.
            mFrontView.setup(this.mActivity, this, this.getFrontContainer());
        }
    }

    /**
     * アクティビティ再開処理
     */
    @Override
    public void onResume() {
        super.onResume();
        // BGMを再生する
        try {
            if( mBgm != null) {
                try {
                    // A player from MediaPlayer.create is already prepared, so an exception from
                    // prepare here is ignored and start still runs.
                    mBgm.prepare();
                } catch(Exception e) {}
                mBgm.start();
            }
        } catch(Exception e) {
        }
    }

    /**
     * アクティビティ一時停止処理
     */
    @Override
    public void onPause() {
        super.onPause();
        // BGMをポーズする
        try {
            if( mBgm != null) {
                // pause keeps the playback position, so the start in onResume continues the track
                // rather than restarting it.
                mBgm.pause();
            }
        } catch(Exception e) {
        }
    }

    /**
     * リソースの解放
     */
    @Override
    public void destroy() {
        try {
            // BGMを開放する
            if( mBgm != null) {
                // reset then release frees the player; nulling the field makes any later onResume
                // or onPause skip the BGM.
                mBgm.reset();
                mBgm.release();
                mBgm = null;
            }
        } catch(Exception e) {
        }
        super.destroy();
    }

    /**
     * 自身のフルスクリーン用コンテナを取得
     * @return ViewGroup 自身の保持する子コンテナ
     */
    @Override
    public ViewGroup getChildContainer() {
        // Null until setup has stored the activity.
        return (mActivity == null) ? null : (ViewGroup)mActivity.findViewById(__("container_syokuzai"));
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
