/*
 * Runs the street-stall shop screen: it lays out a fixed-coordinate scene, shows the player's
 * money and the remaining story targets, and draws the products currently on display. A repeating
 * timer, posted back through mHandler, checks whether the products at the front of each display
 * row have been out long enough to sell. Each sale credits money and cumulative sales, clears and
 * compacts the slots in PrefDAO, and may advance the story level. Lifecycle calls pause, resume or
 * release the looping BGM and the timer, and destroy tears down the controller, the timer and the
 * player once.
 */
package com.selnovo.game.view.shop;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.game.controller.shop.ShopTopViewController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.StoryMainCSV;
import com.selnovo.game.view.popup.StoryPopup;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.img.UrlImageView;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 「露店メイン画面」。
 * 
 */
public class ShopTopView extends ViewBase {
	/**
	 * Bound to the looper of the thread that builds this view; the timer and animation callbacks
	 * post through it so that view and PrefDAO work runs there rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler();
	private ControllerBase mController;
	/**
	 * Looping BGM player, created lazily by startBgm and released only in destroy.
	 */
	private MediaPlayer mBgm;
	/**
	 * Non-null only between setupTimer and releaseTimer.
	 */
	private Timer mTimer;
	
	// ストーリーポップアップ
	private StoryPopup mPopup = null;
	// このViewが一時停止中かどうか
	public boolean isPause = false;
	// BGMを停止したかどうか
	public boolean stopBgm = false;

	private int mMaxProduct = 0;
	private HashMap<String, Rect> mPosList = new HashMap<String, Rect>();
	
	/* (非 Javadoc)
	 * @see jp.myem.lib.view.ViewBase#setup(android.app.Activity, jp.myem.lib.view.IViewGroup, android.view.ViewGroup)
	 */
	@Override
	public void setup(final Activity act, IViewGroup parent, ViewGroup container) {
		// These base-class fields must be set before anything below, because the helpers called
		// from here read mActivity, mParent and mContainer.
		mActivity  = act;
		mParent    = parent;
		mContainer = container;

		// レイアウトファイルにインフレート
		View.inflate(act, _layout("shop_top"), container);
		Resources res = act.getResources();

		// BGMを再生する
		this.startBgm();

		// 背景を設定する
		Bitmap bm;
		// The money icon is decoded at half size, and the same bitmap is reused for the three
		// money icons and for every coin animation in checkSaleTime.
		BitmapFactory.Options opt;
		opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		bm = BitmapFactory.decodeResource(res, _drawable("ekiben_icon_money"), opt);
		mBitmapList.put(_drawable("ekiben_icon_money"), bm);
		
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		bm = BitmapFactory.decodeResource(res, _drawable("ekiben_bg_ekiben"), opt);
		mBitmapList.put(_drawable("ekiben_bg_ekiben"), bm);
		ImageView v = (ImageView)act.findViewById(__("shop_top_background"));
		// Backgrounds are decoded as RGB_565, without alpha, and scaled by Util.setBitmapSize to a
		// 640x960 size; all positions below are given in that same coordinate space.
		v.setImageBitmap(Util.setBitmapSize(act, bm, 640, 960));
		mImageViewList.add(v);
		
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		bm = BitmapFactory.decodeResource(res, _drawable("tana"), opt);
		mBitmapList.put(_drawable("tana"), bm);
		v = (ImageView)act.findViewById(__("tana"));
		v.setImageBitmap(Util.setBitmapSize(act, bm, 640, 960));
		Util.setPosition(act, v, 0, 0);
		mImageViewList.add(v);

		// 所持ポイントのアイコンを設定する
		bm = BitmapFactory.decodeResource(res, _drawable("ekiben_icon_point"));
		mBitmapList.put(_drawable("ekiben_icon_point"), bm);
		v = (ImageView)act.findViewById(__("money_background"));
		v.setImageBitmap(bm);
		mImageViewList.add(v);
		Util.setImageSize(act, v, 321, 72);
		Util.setPosition(act, v, 320, 5);
		
		//お金アイコンを設定する
		bm = mBitmapList.get(_drawable("ekiben_icon_money"));
		ImageView iv = (ImageView)act.findViewById(__("money_icon_1"));
		iv.setImageBitmap(bm);
		mImageViewList.add(iv);
		Util.setImageSize(act, iv, 79, 34);
		Util.setPosition(act, iv, 320, 35);
		
		ImageView iv2 = (ImageView)act.findViewById(__("money_icon_2"));
		iv2.setImageBitmap(bm);
		mImageViewList.add(iv2);
		Util.setImageSize(act, iv2, 79, 34);
		Util.setPosition(act, iv2, 300, 25);
		
		ImageView iv3 = (ImageView)act.findViewById(__("money_icon_3"));
		iv3.setImageBitmap(bm);
		mImageViewList.add(iv3);
		Util.setImageSize(act, iv3, 79, 34);
		Util.setPosition(act, iv3, 320, 15);
		
		//所持金を設定する
		View ll = act.findViewById(__("money_label"));
		Util.setImageSize(act, ll, 280, 60);
		Util.setPosition(act, ll, 330, 10);
		
		// Must follow the label sizing above, because setupMoney writes into the same money_label
		// view.
		this.setupMoney();

		// ストーリー案内板を設定する
		bm = BitmapFactory.decodeResource(res, _drawable("story_btn_storyall"));
		v = (ImageView)act.findViewById(__("story_board"));
		v.setImageBitmap(bm);
		mImageViewList.add(v);
		Util.setImageSize(act, v, 296, 92);
		Util.setPosition(act, v, 0, 0);
		
		TextView tv_g = (TextView)act.findViewById(__("total_earnings_label"));
		Util.setImageSize(act, tv_g, 80, 30);
		Util.setPosition(act, tv_g, 175, 25);
		
		// 目標金額の表示を設定する
		this.setupEarnings();
		
		TextView tv_m = (TextView)act.findViewById(__("recipe_achievement_label"));
		Util.setImageSize(act, tv_m, 55, 30);
		Util.setPosition(act, tv_m, 175, 57);
		
		// Shows how many more recipes must be created for the next story level, clamped at zero.
		int num = this.getNextRecipeAchievement();
		
		tv_m.setText(String.valueOf(num));
		
		// AD空定位置の設定
        int id = __("ad_icon_5");
        UrlImageView adIcon = (UrlImageView)act.findViewById(id);
        Random random = new Random();
        // nextInt(3) + 1 gives 1, 2 or 3, so the icon URL is the base string followed by one of
        // those digits and ".png".
        int rand = random.nextInt(3) + 1;
        String imgBase = act.getString(_string("ad_icon_img_base"));
        adIcon.setImageUrl(imgBase + String.valueOf(rand) + ".png");
        mImageViewList.add(adIcon);
        Util.setImageSize(act, adIcon, 102, 102);
        Util.setPosition(act, adIcon, 520, 657);
        
		// 商品陳列の表示を設定する
		mPosList.clear();
		ImageView slotView;
		// Front row of six buki slots at y=260; x = i*102-60 gives -60, 42, 144, 246, 348, 450, so
		// the first slot starts partly off the left edge.
		for (int i = 0; i < 6; i++) {
			id = __("buki_" + String.valueOf(i + 1));
			slotView = (ImageView)act.findViewById(id);
			int w = 250, h = 250;
			int x = (i * 102) - 60;
			int y = 260;
			Util.setImageSize(act, slotView, w, h);
			Util.setPosition(act, slotView, x, y);
		}
		// Slots 7 to 9 form a back row at y=150 with x = 110, 195, 280; setupEkiben only fills
		// them once zakka 1 is owned.
		for (int i = 6; i < 9; i++) {
			id = __("buki_" + String.valueOf(i + 1));
			slotView = (ImageView)act.findViewById(id);
			int w = 250, h = 250;
			int x = ((i - 6) * 85) + 110;
			int y = 150;
			Util.setImageSize(act, slotView, w, h);
			Util.setPosition(act, slotView, x, y);
		}
		for (int i = 9; i < 13; i++) {
			id = __("buki_" + String.valueOf(i + 1));
			slotView = (ImageView)act.findViewById(id);
			int w = 250, h = 250;
			// Slots 10 and 11 sit at x=-60 and 25 and slots 12 and 13 at x=365 and 450, leaving a
			// gap in the middle; setupEkiben only fills them once zakka 2 is owned.
			int x = i < 11 ? ((i - 9) * 85) - 60 : ((i - 11) * 85) + 365;
			int y = 160;
			Util.setImageSize(act, slotView, w, h);
			Util.setPosition(act, slotView, x, y);
		}
		
		// Dougu row y=480 holds slots 1 to 5 at x = 0, 126, 252, 378, 504; these are the only
		// dougu slots that checkSaleTime sells from.
		for (int i = 0; i < 5; i++) {
			id = __("dougu_" + String.valueOf(i + 1));
			slotView = (ImageView)act.findViewById(id);
			int w = 136, h = 136;
			int x = i * 126;
			int y = 480;
			Util.setImageSize(act, slotView, w, h);
			Util.setPosition(act, slotView, x, y);
		}
		// Slots 6 to 11 at y=570 with x = -23 to 527 in steps of 110.
		for (int i = 5; i < 11; i++) {
			id = __("dougu_" + String.valueOf(i + 1));
			slotView = (ImageView)act.findViewById(id);
			int w = 136, h = 136;
			int x = ((i - 5) * 110) - 23;
			int y = 570;
			Util.setImageSize(act, slotView, w, h);
			Util.setPosition(act, slotView, x, y);
		}
		// Slots 12 to 15 at y=390 with x = 15, 169, 323, 477.
		for (int i = 11; i < 15; i++) {
			id = __("dougu_" + String.valueOf(i + 1));
			slotView = (ImageView)act.findViewById(id);
			int w = 136, h = 136;
			int x = ((i - 11) * 154) + 15;
			int y = 390;
			Util.setImageSize(act, slotView, w, h);
			Util.setPosition(act, slotView, x, y);
		}

		// 「駅弁を作る」ボタンを配置する
		bm = BitmapFactory.decodeResource(res, _drawable("ekiben_btn_ekibenmakes"));
		mBitmapList.put(_drawable("ekiben_btn_ekibenmakes"), bm);
		v = (ImageView)act.findViewById(__("make_button"));
		v.setImageBitmap(bm);
		mImageViewList.add(v);
		Util.setImageSize(act, v, 350, 80);
		Util.setPosition(act, v, 145, 680);
		
		// コントローラーを配置する
		mController = new ShopTopViewController();
		// The controller is created after every view is placed, and before the slots are filled
		// and the timer starts.
		mController.setup(act, parent, this);

		// 陳列されている商品状況を設定する
		this.setupEkiben();
		
		// タイマーをセットアップする
		this.setupTimer();

		// ストーリーのクリアチェックを実行する
		this.levelUpCheck();
	}
	
	/**
	 * BGMを再生する。
	 */
	public void startBgm() {
		// Any exception from the player is swallowed, so if MediaPlayer.create returns null or
		// throws, the screen simply runs without BGM.
		try {
			// Clearing the flag lets onResume restart the music again after an explicit stopBgm.
			stopBgm = false;
			if (mBgm != null) {															//既にBGMが生成されていたら
				if (!mBgm.isPlaying()) {												//BGMが流れていなかったら
					mBgm.start();														//BGM再生
				}
			} else {
				// The player is created only once; later calls reuse it and start it only if it is
				// not already playing.
				mBgm = MediaPlayer.create(mActivity, _raw("sound_bgm_yatai"));			//BGMを生成する
				if (mBgm != null) {														//生成できたら
					mBgm.setLooping(true);												//ループさせる
					mBgm.start();														//スタート
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * BGMを停止する。
	 */
	public void stopBgm() {
		try {
			// The flag remains set across onPause and onResume, which keeps onResume from
			// restarting music that was stopped on purpose.
			stopBgm = true;
			if (mBgm != null) {
				mBgm.pause();
			}
		} catch (Exception e) {}
	}
	
	/* (非 Javadoc)
	 * @see jp.myem.lib.view.ViewBase#onResume()
	 */
	@Override
	public void onResume() {
		// Slots are redrawn on resume because other screens may have changed the displayed
		// products in PrefDAO while this view was paused.
		super.onResume();
		
		// 陳列されている商品状況を再設定する
		this.setupEkiben();
		
		// BGMを再開する
		try {
			if (mBgm != null && 
				!this.stopBgm) {
				// prepare is wrapped separately so that a failure there, for example on a player
				// that is already prepared, does not prevent start from being called.
				try {
					mBgm.prepare();
				} catch (Exception e) {}
				mBgm.start();
			}
		} catch (Exception e) {}
		
		// タイマーを再設定する
		this.setupTimer();
	}
	
	/* (非 Javadoc)
	 * @see jp.myem.lib.view.ViewBase#onPause()
	 */
	@Override
	public void onPause() {
		// The timer is cancelled, not merely flagged, so no sale checks run while the screen is in
		// the background; onResume creates a fresh one.
		super.onPause();

		// BGMを一時停止する
		try {
			if (mBgm != null) {
				mBgm.pause();
			}
		} catch (Exception e) {}
		
		// タイマーを解放する
		this.releaseTimer();
	}
	
	/* (非 Javadoc)
	 * @see jp.myem.lib.view.ViewBase#destroy()
	 */
	@Override
	public void destroy() {
		// mDestroyed guards against a second teardown, since the controller and player references
		// are nulled here and super.destroy runs only once.
		if (!mDestroyed) {
			// コントローラーを解放する
			if (mController != null) {
				mController.destroy();
				mController = null;
			}

			// タイマーを解放する
			this.releaseTimer();
			// BGMを開放する
			try {
				if (mBgm != null) {
					// reset before release returns the player to its idle state; mBgm is nulled so
					// later startBgm or onResume calls skip it.
					mBgm.reset();
					mBgm.release();
					mBgm = null;
				}
			} catch (Exception e) {}

			super.destroy();
		}
	}
	
	/**
	 * 陳列されている商品状況を設定する。
	 */
	public void setupEkiben() {
		// 武器表示のセットアップ
		int end = 6,
			start = 0;
		// The visible buki range grows from 6 to 9 slots with zakka 1 and to 13 with zakka 2; the
		// later check wins when both are owned.
		if (PrefDAO.hasZakka(mActivity, 1)) {
			end = 9;
		}
		if (PrefDAO.hasZakka(mActivity, 2)) {
			end = 13;
		}
		for (int i = start; i < end; i++) {
			// A saling id packs the display time in ms times 1000 plus an item id below 1000, with
			// -1 meaning empty; for example 5000042 gives item 42 put out at 5000 ms.
			long salingId = PrefDAO.getSalingBuki(mActivity, i);
			int id = __("buki_" + String.valueOf(i + 1));
			ImageView v = (ImageView)mActivity.findViewById(id);
			if (salingId == -1) {
				v.setImageDrawable(null);
			} else {
				int itemId = (int) (salingId % 1000);
				
				int bukiId = _drawable("ekiben_item_ekiben_" + String.valueOf(itemId));
				// Bitmaps are cached in mBitmapList by drawable id, so each product image is
				// decoded only once and then shared across slots and redraws.
				Bitmap bm = mBitmapList.get(bukiId, null);
				if (bm == null) {
					// Buki images are decoded at half size as ALPHA_8, then scaled to 250x250 to
					// match the slot size set in setup.
					BitmapFactory.Options opt = new BitmapFactory.Options();
	                opt.inSampleSize = 2;
	                opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
					bm = BitmapFactory.decodeResource(mActivity.getResources(), bukiId, opt);
					mBitmapList.put(bukiId, bm);
				}
				v.setImageBitmap(Util.setBitmapSize(mActivity, bm, 250, 250));
			}
		}
		
		// 防具表示のセットアップ
		start = 0;
		end = 5;
		if (PrefDAO.hasZakka(mActivity, 1)) {
			end = 11;
		}
		if (PrefDAO.hasZakka(mActivity, 2)) {
			end = 15;
		}
		for (int i = start; i < end; i++) {
			long salingId = PrefDAO.getSalingDougu(mActivity, i);
			int id = __("dougu_" + String.valueOf(i + 1));
			ImageView v = (ImageView)mActivity.findViewById(id);
			if (salingId == -1) {
				v.setImageDrawable(null);			
			} else {
				int itemId = (int) (salingId % 1000);
				
				int douguId = _drawable("ekiben_item_ekiben_" + String.valueOf(itemId));
				Bitmap bm = mBitmapList.get(douguId, null);
				if (bm == null) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
	                // Decoded at one third size before being scaled to 136x136; the cache is keyed
	                // by drawable id alone, so whichever of the two loops decodes an item first
	                // sets its sample size.
	                opt.inSampleSize = 3;
	                opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
					bm = BitmapFactory.decodeResource(mActivity.getResources(), douguId, opt);
					mBitmapList.put(douguId, bm);
				}
				v.setImageBitmap(Util.setBitmapSize(mActivity, bm, 136, 136));
			}
		}
	}
	
	/**
	 * 所持ポイントを設定する。
	 */
	public void setupMoney() {
		// 所持ポイントの表示を設定する
		TextView vTextPoint = (TextView)mActivity.findViewById(__("money_label"));
		
		int money = PrefDAO.getMoney(mActivity);						//現在の所持金を出す
		vTextPoint.setText(Util.toMoneyFormat(money) + "G");						//G追加
	}
	
	/**
	 * 目標累計売上金額を設定する。
	 */
	public void setupEarnings() {
		// 目標累計売上金額の表示を設定する
		TextView vTextPoint = (TextView)mActivity.findViewById(__("total_earnings_label"));
		
		// The label shows the amount still needed to reach the next level, not cumulative sales.
		int earnings = this.getNextEarnings();											
		vTextPoint.setText(Util.toMoneyFormat(earnings));
	}
	
	/**
	 * タイマーを作成する。
	 */
	private void setupTimer() {
		mTimer = new Timer();
		// Fires first after 1500 ms and then every 1500 ms on the Timer's own thread, so the work
		// is handed to mHandler.
		mTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onTick();
					}
				});
			}
		}, 1500, 1500);
	}
	
	/**
	 * タイマーを解放する。
	 */
	private void releaseTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	/**
	 * ゲームのループ制御イベント。
	 */
	private void onTick() {
		// isPause and mDestroyed are checked here and checked again inside the posted runnable,
		// because either can change between posting and running.
		if (!isPause &&
			!mDestroyed) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isPause &&
						!mDestroyed) {
						checkSaleTime();
					}
				}
			});
		}
	}
	
	/**
	 * 陳列されている商品の販売時間をチェックする。
	 */
	private void checkSaleTime() {
		// Only buki slots 0 to 5 and dougu slots 0 to 4 are checked, and each loop stops at the
		// first empty or unsold slot, so sales always form a prefix of the row.
		int saleCount = 0,		//販売が成立した駅弁の数
			teppanSaleCount = 0;	//販売が成立した店具の数
		for (int i = 0; i < 6; i++) {
			long salingId = PrefDAO.getSalingBuki(mActivity, i);
			if (salingId == -1) {
				break;
			}
			int itemId = (int) (salingId % 1000);
			long salingTime = salingId / 1000;
			long currentTime = new Date().getTime();								//現在何msか
			// EKIBEN_SOLD_TIME is read in seconds; a product sells once strictly more than that
			// many seconds, times 1000 in ms, have passed since it was displayed.
			long targetTime = mActivity.getResources().getInteger(_integer("EKIBEN_SOLD_TIME"));		//いくつで売れるか
			if (currentTime - salingTime > 1000 * targetTime) {		//売れる！！
				saleCount++;
								
				// コインが跳ねるアニメーションをさせる
				ImageView iv = new ImageView(mActivity);
				Bitmap bm = mBitmapList.get(_drawable("ekiben_icon_money"));
				// The timestamp plus the slot index makes the tag distinct from other coins, so
				// the end listener can find and remove exactly this view.
				final String tag = "coin" + String.valueOf(new Date().getTime()) + String.valueOf(i);
				iv.setImageBitmap(bm);
				iv.setTag(tag);
				mContainer.addView(iv);
				Util.setImageSize(mActivity, iv, 79, 34);
				Util.setPosition(mActivity, iv, 20 + (i * 105), 360);

				// Moves the coin 20 px down over 800 ms; without fillAfter the view snaps back
				// before it is removed.
				TranslateAnimation ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 20
				);
				ta.setDuration(800);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						// Removal is posted rather than done inside onAnimationEnd, which avoids
						// changing the container's children while the animation callback is being
						// dispatched.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mContainer != null) {
									ImageView imageView = (ImageView)mContainer.findViewWithTag(tag);
									if (imageView != null) {
										imageView.setImageDrawable(null);
										mContainer.removeView(imageView);
									}
								}
							}
						});
					}
				});
				iv.startAnimation(ta);

				// 陳列スロットの商品を解除し、所持金を増やす
				ProductCSV._Product prd = ProductCSV.getInstance(mActivity).get(itemId);
				int money = PrefDAO.getMoney(mActivity);
				PrefDAO.setMoney(mActivity, money + prd.getPrice());		//DAOに上書き
				PrefDAO.setSalingBuki(mActivity, i, -1);
				int gokei = PrefDAO.getUriage(mActivity);
				PrefDAO.setUriage(mActivity, gokei + prd.getPrice());	//累計売上に加算
				this.setupEarnings();									//HOME画面表示金額を更新
				// Checked after each single sale, so a sale that crosses a story threshold
				// triggers an advance straight away.
				this.levelUpCheck();									//ストーリークリアチェック

			} else {
				// 販売時間に達していない商品以降はまだ売れない
				break;
			}
		}
		for (int i = 0; i < 5; i++) {
			long salingId = PrefDAO.getSalingDougu(mActivity, i);
			if (salingId == -1) {
				break;
			}
			int itemId = (int) (salingId % 1000);
			long salingTime = salingId / 1000;
			long currentTime = new Date().getTime();								//現在何msか
			long targetTime = mActivity.getResources().getInteger(_integer("EKIBEN_SOLD_TIME"));		//いくつで売れるか
			if (currentTime - salingTime > 1000 * targetTime) {
				teppanSaleCount++;

				// コインが跳ねるアニメーションをさせる
				ImageView iv = new ImageView(mActivity);
				Bitmap bm = mBitmapList.get(_drawable("ekiben_icon_money"));
				// A different prefix keeps dougu coin tags apart from buki coin tags created in
				// the same millisecond.
				final String tag = "coin_teppan" + String.valueOf(new Date().getTime()) + String.valueOf(i);
				iv.setImageBitmap(bm);
				iv.setTag(tag);
				mContainer.addView(iv);
				Util.setImageSize(mActivity, iv, 79, 34);
				Util.setPosition(mActivity, iv, 30 + (i * 125), 550);
				
				TranslateAnimation ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 20
				);
				ta.setDuration(800);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mContainer != null) {
									ImageView imageView = (ImageView)mContainer.findViewWithTag(tag);
									if (imageView != null) {
										imageView.setImageDrawable(null);
										mContainer.removeView(imageView);
									}
								}
							}
						});
					}
				});
				iv.startAnimation(ta);
				
				// 陳列スロットの商品を解除し、所持金を増やす
				ProductCSV._Product item = ProductCSV.getInstance(mActivity).get(itemId);
				int money = PrefDAO.getMoney(mActivity);
				PrefDAO.setMoney(mActivity, money + item.getPrice());
				PrefDAO.setSalingDougu(mActivity, i, -1);
				int gokei = PrefDAO.getUriage(mActivity);
				PrefDAO.setUriage(mActivity, gokei + item.getPrice());
				this.setupEarnings();
				this.levelUpCheck();
			} else {
				// 販売時間に達していない商品以降はまだ売れない
				break;
			}
		}
		// Sound, money label and compaction run once per tick, however many items sold.
		if (saleCount > 0 ||
			teppanSaleCount > 0) {
			// レジ音を再生する
			Sound.ekibenSold.start();

			// 所持ポイントを設定する
			this.setupMoney();

			// 陳列スロットを詰める
			if (saleCount > 0) {
				// Shifts the remaining items down by saleCount so the row stays packed from slot
				// 0; for example, if slots 0 and 1 sold and C and D sit in 2 and 3, C moves to 0
				// and D to 1, then slot 4 is empty and the loop stops. The bound of 100 caps the
				// scan.
				for (int i = 0; i < 100; i++) {
					long salingId = PrefDAO.getSalingBuki(mActivity, i + saleCount);
					if (salingId == -1) {
						break;
					}
					PrefDAO.setSalingBuki(mActivity, i, salingId);
					PrefDAO.setSalingBuki(mActivity, i + saleCount, -1);
				}
			}
			if (teppanSaleCount > 0) {
				for (int i = 0; i < 100; i++) {
					long salingId = PrefDAO.getSalingDougu(mActivity, i + teppanSaleCount);
					if (salingId == -1) {
						break;
					}
					PrefDAO.setSalingDougu(mActivity, i, salingId);
					PrefDAO.setSalingDougu(mActivity, i + teppanSaleCount, -1);
				}
			}
			// Redraws every slot after compaction so the images match the shifted PrefDAO
			// contents.
			this.setupEkiben();
		}
	}
	
	/**
	 * 目標累計売上金額を取得する。
	 */
	private int getNextEarnings() {
		
		int earnings;
		int level = StoryMainCSV.getInstance(mActivity).getNextLevel(mActivity);
		
		// If no story row exists for the level, for example when getNextLevel returns -1, the
		// target is shown as 0.
		StoryMainCSV._StoryMain mainst = StoryMainCSV.getInstance(mActivity).get(level);
		if (mainst == null) {
			 earnings = 0;
		} else {
			// For example, a target of 10000 with 7500 sold gives 2500, and sales of 12000 are
			// clamped to 0.
			earnings = mainst.getTotalEarnings() - PrefDAO.getUriage(mActivity);
			if (earnings < 0) {
				earnings = 0;
			}
		}
		return earnings;		
	}
	
	/**
	 * 目標レシピ製造個数を取得する。
	 */
	private int getNextRecipeAchievement() {
		
		int recipeAchievement;
		int level = StoryMainCSV.getInstance(mActivity).getNextLevel(mActivity);
		
		StoryMainCSV._StoryMain mainst = StoryMainCSV.getInstance(mActivity).get(level);
		if (mainst == null) {
			recipeAchievement = 0;
		} else {
			// The count still needed is the level's recipe target minus the number of products
			// created so far, never below 0.
			recipeAchievement = mainst.getRecipeAchievement() - ProductCSV.getInstance(mActivity).getCreated(mActivity);
			if (recipeAchievement < 0) {
				recipeAchievement = 0;
			}
		}
		return recipeAchievement;		
	}
	
	
	/**
	 * ストーリーのクリア判定を行う。
	 */
	private void levelUpCheck() {
		int nextLevel = StoryMainCSV.getInstance(mActivity).getNextLevel(mActivity);
		// A next level of -1 is treated as one past the last story, so every level can still be
		// reached.
		int totalLevels = StoryMainCSV.getInstance(mActivity).mMap.size();
		if (nextLevel == -1) {
			nextLevel = totalLevels;
		}
		// 現在のストーリーレベルを取得する
		int storyLevel = PrefDAO.getStoryLevel(mActivity);
		// -1 means no story has started yet: the opening story 0 is marked as set and read, then
		// the parent switches to the story scene.
		if (storyLevel == -1) {
			// ストーリーレベル = -1 がデフォルト値
			// 0 の開始ストーリーへ迷わず飛ばす
			((ShopViewGroup)mParent).storyId = 0;
			PrefDAO.setStoryLevel(mActivity, 0);
			PrefDAO.setStoryRead(mActivity, 0, true);
			mParent.changeToView(ShopViewGroup.SCENE_STORY, this);
		} else if (storyLevel >= 0) {
			// The level rises by only one per call, even if nextLevel is further ahead; for
			// example, stored level 2 with nextLevel 5 stores 3 and shows story 3, and later calls
			// continue from there.
			if (nextLevel > storyLevel + 1) {
				// 次のストーリーレベルをDAOに設定する
				PrefDAO.setStoryLevel(mActivity, storyLevel + 1);
				// ストーリー更新ポップアップを生成する
				this.popupStoryUpdated(storyLevel + 1);
			}
		}
	}
	
	/**
	 * ストーリーの更新状況をポップアップする。
	 * @param storyId ポップアップに表示するストーリーID
	 */
	private void popupStoryUpdated(final int storyId) {
		// A destroyed popup is discarded so a new one can be built; while a live popup is open, a
		// new storyId is not shown.
		if (mPopup != null &&
			mPopup.isDestroyed()) {
			mPopup = null;
		}
		if (mPopup == null) {
			RelativeLayout container = (RelativeLayout)mActivity.findViewById(__("container_popup"));
			mPopup = new StoryPopup();
			mPopup.mStoryId = storyId;
			// The popup is attached to container_popup and gets mParent, so it works inside the
			// same parent view group as this screen.
			mPopup.setup(mActivity, mParent, container);
		}
	}
}
