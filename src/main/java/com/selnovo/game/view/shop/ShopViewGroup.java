/*
 * Holds the shop scenes: a ShopTopView that stays in the child container, plus at most one front
 * view, a ShopMakeView or a StoryPopup, in the parent's front container. changeToView destroys any
 * front view and pauses the top view. It then either resumes the top view and refreshes its ekiben
 * and money, or creates the new front view and sets it up. storyId carries the level chosen by the
 * top controller into the popup.
 */
package com.selnovo.game.view.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selnovo.game.view.popup.StoryPopup;

import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;
import jp.myem.lib.view.ViewGroupBase;

/**
 * 露店ビューグループ
 */
public final class ShopViewGroup extends ViewGroupBase {

    /**
     * 画面種別のID
     */
    public static final int
        SCENE_TOP = 10,
        SCENE_MAKE = 20,
        SCENE_STORY = 40;

    /**
     * SCENE_STORY で表示するストーリーのレベル
     */
    public int storyId = 0;

    @Override
    public void setup(Activity act, IViewGroup parent, ViewGroup container) {
        mActivity = act;
        mParent = parent;
        mContainer = container;

        // The shop layout is inflated first, because getChildContainer looks up container_shop in
        // the activity's views.
        View.inflate(act, _layout("shop_group"), container);

        // The top view may switch straight to SCENE_STORY from its own setup.
        mCurrentScene = SCENE_TOP;
        // Built once and kept across scene changes; changeToView casts mCurrentView to
        // ShopTopView, so setup must have run first.
        mCurrentView = new ShopTopView();
        mCurrentView.setup(act, this, this.getChildContainer());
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
            // The old front view is destroyed before any new one is made, so at most one exists at
            // a time.
            mFrontView.destroy();
            mFrontView = null;
        }

        ShopTopView top = (ShopTopView) mCurrentView;
        // 2. 現在の画面を一時停止
        top.isPause = true;

        // 3. 指定された画面に切り替え
        switch (scene) {
            // Only this case resumes the top view; the make and story scenes leave it paused
            // behind the front view.
            case SCENE_TOP: {
                // 画面のポーズを解除し、陳列と所持金を更新
                top.isPause = false;
                top.setupEkiben();
                top.setupMoney();
                break;
            }
            case SCENE_MAKE: {
                mFrontView = new ShopMakeView();
                break;
            }
            case SCENE_STORY: {
                StoryPopup popup = new StoryPopup();
                // Copied at switch time, so storyId must be set before changeToView is called.
                popup.mStoryId = storyId;
                mFrontView = popup;
                break;
            }
        }
        // An unknown scene still sets mCurrentScene, and leaves no front view with the top view
        // paused.
        mCurrentScene = scene;

        // 4. 作成したビューをコンテナにセットアップ
        if (mFrontView != null) {
            // Front views go into the parent's front container, not into this group's child
            // container.
            mFrontView.setup(this.mActivity, this, this.getFrontContainer());
        }
    }

    @Override
    public ViewGroup getChildContainer() {
        // Null until setup has stored the activity.
        return (mActivity == null) ? null : (ViewGroup)mActivity.findViewById(__("container_shop"));
    }

    @Override
    public ViewGroup getFrontContainer() {
        // Null until setup has stored the parent; otherwise the parent's front container is used.
        return (mParent == null) ? null : mParent.getFrontContainer();
    }
}
