/*
 * Runs a harvest screen with three groups of slot views (sora, riku, mizu), each slot backed by a
 * PrefDAO status keyed by an id whose hundreds digit is the group (1 riku, 2 mizu, 3 sora) and
 * whose units digit is the slot number. setup decodes bitmaps, derives each group's level from
 * owned zakka, positions the slots, then setupAvailableMap fills the per-group monster lists,
 * grants growth earned while away and redraws every slot from its stored status. A one-second
 * Timer hands onTick to the Handler, which plays idle animations and moves one slot at a time
 * through statuses 0 to 3 via checkEvo, evoStep1 and evoStep2. Touching a slot at status 3 calls
 * syukaku, which resets it, credits its items and floats their icons; destroy stops the timer and
 * stores the time used for the next catch-up.
 */
package com.selnovo.game.view.syokuzai;

import add.xnos._XnosOverlayView;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.selnovo.game.controller.syokuzai.SyokuzaiTopViewController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.FrequencyCSV;
import com.selnovo.game.db.csv.MonsterCSV;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 食材：トップ画面
 */
public final class SyokuzaiTopView extends ViewBase {

	/**
	 * Counts harvests across every instance because it is static and is never reset here; once it
	 * exceeds 7, each later touch calls _XnosOverlayView.setScene(2).
	 */
	public static int sGetAmount = 0;
	
	private ControllerBase mController;
	
	/**
	 * The timer thread only posts to mHandler, which is bound to the Looper of the thread that
	 * builds this view, so onTick and every view change it makes run on that thread.
	 */
	private Timer mTimer;
	private Handler mHandler = new Handler();

	/**
	 * Id of the one slot currently growing, or 0 when none is; checkEvo sets and clears it, so at
	 * most one slot grows at a time. It is not persisted, so a new screen starts with 0.
	 */
	private int mEvoId = 0;
	/**
	 * Slot ids unlocked by the group levels, added in setupAvailableMap in the order sora, riku,
	 * mizu. It holds at least 3 + 3 + 2 = 8 ids, which checkEvo relies on when it draws a random
	 * start index.
	 */
	private List<Integer> mIdMap = new ArrayList<Integer>();
	public boolean isPause = false;
	/**
	 * Each level is 0 to 2, one step per owned zakka of its pair; it chooses the background image
	 * and the number of usable slots.
	 */
	private int mSoraLevel = 0;
	private int mRikuLevel = 0;
	private int mMizuLevel = 0;
	/**
	 * Multipliers that setupAvailableMap, evoStep1 and evoStep2 apply to decoded bitmap sizes
	 * before drawing them in a slot.
	 */
	private float mScaleX = 0;
	private float mScaleY = 0;
	/**
	 * Size of every slot view in layout units; slot images are centred by offsetting them half the
	 * difference between this size and the bitmap size.
	 */
	private final int mMonsterWidth = 388;
	private final int mMonsterHeight = 347;
	
	/**
	 * Monsters that may appear in each group, keyed by monster id and filled once in
	 * setupAvailableMap. A list must hold at least one monster whenever a monster is drawn from
	 * it, since Random.nextInt(0) throws.
	 */
	private SparseArray<MonsterCSV._Monster> mSoraList = new SparseArray<MonsterCSV._Monster>();
	private SparseArray<MonsterCSV._Monster> mRikuList = new SparseArray<MonsterCSV._Monster>();
	private SparseArray<MonsterCSV._Monster> mMizuList = new SparseArray<MonsterCSV._Monster>();
	
	/**
	 * Builds the screen in a fixed order: inflate the layout, compute scales and load shared
	 * bitmaps, derive group levels, place backgrounds, buttons and slots, then restore slot state,
	 * create the controller and start the timer. setupAvailableMap needs the syutugen bitmap, the
	 * scales and the positioned slots, and the timer starts last so onTick never sees an empty
	 * mIdMap.
	 */
	@Override
	public void setup(final Activity act, final IViewGroup parent, final ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
		// The layout must be in the container before any findViewById call below can find the
		// views.
		View.inflate(act, _layout("syokuzai_top"), container);
		
		Resources res = act.getResources();
		// Ratio of the display size Util reports for the full support width to that width; if it
		// reported twice SUPPORTSIZEX, slot bitmaps would be drawn at twice their decoded width.
		mScaleX = (float) Util.getDisplayX(act, Util.SUPPORTSIZEX) / Util.SUPPORTSIZEX;
		mScaleY = (float) Util.getDisplayY(act, Util.SUPPORTSIZEY) / Util.SUPPORTSIZEY;
		// Both bitmaps are read from mBitmapList later without a null check (the new button in
		// syukaku, the syutugen image in the slot code), so they must be decoded here first.
		Bitmap bm = BitmapFactory.decodeResource(res, _drawable("syokuzai_btn_syukakubutsu_new"));
		mBitmapList.put(_drawable("syokuzai_btn_syukakubutsu_new"), bm);
		bm = BitmapFactory.decodeResource(res, _drawable("syokuzai_syutugen"));
		mBitmapList.put(_drawable("syokuzai_syutugen"), bm);

		
		// Each group counts two zakka ids. With both 8 and 7 owned, mSoraLevel is 2, the sky
		// background becomes syokuzai_bg03_c and seven sora slots are used.
		if ( PrefDAO.hasZakka(act, 8)) mSoraLevel++;
		if ( PrefDAO.hasZakka(act, 7)) mSoraLevel++;
		if ( PrefDAO.hasZakka(act, 4)) mRikuLevel++;
		if ( PrefDAO.hasZakka(act, 3)) mRikuLevel++;
		if ( PrefDAO.hasZakka(act, 6)) mMizuLevel++;
		if ( PrefDAO.hasZakka(act, 5)) mMizuLevel++;
		
		//背景（空）
		String drawableName = "syokuzai_bg0" + String.valueOf(mSoraLevel + 1) + "_c";
		// The background is decoded with ALPHA_8 as the preferred config, then scaled to the 640
		// by 960 layout size.
		BitmapFactory.Options soraOpt = new BitmapFactory.Options();
		soraOpt.inPreferredConfig = Bitmap.Config.ALPHA_8;
	    bm = BitmapFactory.decodeResource(res, _drawable(drawableName), soraOpt);
		
		mBitmapList.put(_drawable(drawableName), bm);
		ImageView backgroundSora = (ImageView) act.findViewById(__("background_sora"));
		backgroundSora.setImageBitmap(Util.setBitmapSize(act, bm, 640, 960));
		mImageViewList.add(backgroundSora);
		//背景（陸）
		drawableName = "syokuzai_bg0" + String.valueOf(mRikuLevel + 1) + "_a";
		
		BitmapFactory.Options rikuOpt = new BitmapFactory.Options();
		rikuOpt.inPreferredConfig = Bitmap.Config.ALPHA_8;
	    bm = BitmapFactory.decodeResource(res, _drawable(drawableName), rikuOpt);
	    
		mBitmapList.put(_drawable(drawableName), bm);
		ImageView backgroundRiku = (ImageView) act.findViewById(__("background_riku"));
		backgroundRiku.setImageBitmap(Util.setBitmapSize(act, bm, 640, 960));
		mImageViewList.add(backgroundRiku);
		//背景（海）
		drawableName = "syokuzai_bg0" + String.valueOf(mMizuLevel + 1) + "_b";
		
		BitmapFactory.Options mizuOpt = new BitmapFactory.Options();
		mizuOpt.inPreferredConfig = Bitmap.Config.ALPHA_8;
	    bm = BitmapFactory.decodeResource(res, _drawable(drawableName), mizuOpt);
		
		mBitmapList.put(_drawable(drawableName), bm);
		ImageView backgroundMizu = (ImageView) act.findViewById(__("background_mizu"));
		backgroundMizu.setImageBitmap(Util.setBitmapSize(act, bm, 640, 960));
		mImageViewList.add(backgroundMizu);
		//収穫ボタン
		bm = BitmapFactory.decodeResource(res, _drawable("syokuzai_btn_syukakubutsu"));
		mBitmapList.put(_drawable("syokuzai_btn_syukakubutsu"), bm);
		ImageView syukakuButton = (ImageView) act.findViewById(__("syukaku_button"));
		syukakuButton.setImageBitmap(bm);
		mImageViewList.add(syukakuButton);
		// Sizes and positions passed to Util are in layout units, the same 640 by 960 space the
		// backgrounds fill.
		Util.setImageSize(act, syukakuButton, 280, 80);
		Util.setPosition(act, syukakuButton, 30, 680);
		//確認ボタン
		bm = BitmapFactory.decodeResource(res, _drawable("syokuzai_btn_kakunin"));
		mBitmapList.put(_drawable("syokuzai_btn_kakunin"), bm);
		ImageView kakuninButton = (ImageView) act.findViewById(__("kakunin_button"));
		kakuninButton.setImageBitmap(bm);
		mImageViewList.add(kakuninButton);
		Util.setImageSize(act, kakuninButton, 280, 80);
		Util.setPosition(act, kakuninButton, 330, 680);
		//食材エリア（空）
		ImageView sora1 = (ImageView) act.findViewById(__("sora_1"));
		// Each slot keeps a fixed place tied to its number, which must match the PrefDAO id
		// (sora_1 is id 301); negative x or y lets a slot run past the container's edge.
		Util.setImageSize(act, sora1, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, sora1, 126, -60);
		ImageView sora2 = (ImageView) act.findViewById(__("sora_2"));
		Util.setImageSize(act, sora2, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, sora2, -126, -100);
		ImageView sora3 = (ImageView) act.findViewById(__("sora_3"));
		Util.setImageSize(act, sora3, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, sora3, 378, -100);
		ImageView sora4 = (ImageView) act.findViewById(__("sora_4"));
		Util.setImageSize(act, sora4, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, sora4, 0, -20);
		ImageView sora5 = (ImageView) act.findViewById(__("sora_5"));
		Util.setImageSize(act, sora5, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, sora5, 252, -20);
		ImageView sora6 = (ImageView) act.findViewById(__("sora_6"));
		Util.setImageSize(act, sora6, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, sora6, 60, 10);
		ImageView sora7 = (ImageView) act.findViewById(__("sora_7"));
		Util.setImageSize(act, sora7, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, sora7, 192, 10);
		//食材エリア（陸）
		ImageView riku1 = (ImageView) act.findViewById(__("riku_1"));
		Util.setImageSize(act, riku1, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, riku1, 126, 180);
		ImageView riku2 = (ImageView) act.findViewById(__("riku_2"));
		Util.setImageSize(act, riku2, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, riku2, 0, 240);
		ImageView riku3 = (ImageView) act.findViewById(__("riku_3"));
		Util.setImageSize(act, riku3, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, riku3, 252, 240);
		ImageView riku4 = (ImageView) act.findViewById(__("riku_4"));
		Util.setImageSize(act, riku4, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, riku4, -104, 150);
		ImageView riku5 = (ImageView) act.findViewById(__("riku_5"));
		Util.setImageSize(act, riku5, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, riku5, 356, 150);
		ImageView riku6 = (ImageView) act.findViewById(__("riku_6"));
		Util.setImageSize(act, riku6, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, riku6, 60, 80);
		ImageView riku7 = (ImageView) act.findViewById(__("riku_7"));
		Util.setImageSize(act, riku7, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, riku7, 192, 80);
		//食材エリア（海）
		ImageView mizu1 = (ImageView) act.findViewById(__("mizu_1"));
		Util.setImageSize(act, mizu1, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, mizu1, 60, 460);
		ImageView mizu2 = (ImageView) act.findViewById(__("mizu_2"));
		Util.setImageSize(act, mizu2, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, mizu2, 192, 460);
		ImageView mizu3 = (ImageView) act.findViewById(__("mizu_3"));
		Util.setImageSize(act, mizu3, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, mizu3, 0, 390);
		ImageView mizu4 = (ImageView) act.findViewById(__("mizu_4"));
		Util.setImageSize(act, mizu4, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, mizu4, 252, 390);
		ImageView mizu5 = (ImageView) act.findViewById(__("mizu_5"));
		Util.setImageSize(act, mizu5, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, mizu5, -104, 440);
		ImageView mizu6 = (ImageView) act.findViewById(__("mizu_6"));
		Util.setImageSize(act, mizu6, mMonsterWidth, mMonsterHeight);
		Util.setPosition(act, mizu6, 356, 440);
		
		// Needs the slot views, mScaleX and mScaleY and the syutugen bitmap, all prepared above.
		setupAvailableMap();
		
		mController = new SyokuzaiTopViewController();
		mController.setup(act, parent, this);
		
		setupTimer();
	}
	
	/**
	 * mDestroyed makes a second call do nothing. Storing the current time as the last evolution
	 * start means the next setupAvailableMap counts offline growth from the moment this screen was
	 * left.
	 */
	@Override
	public void destroy() {
		if (!mDestroyed) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}
			releaseTimer();
			if (mActivity != null) {
				long now = new Date().getTime();
				PrefDAO.setLastEvoStartTime(mActivity, now);
			}
			super.destroy();
		}
	}

	/**
	 * Picks candidate bands from the touch's y in layout units relative to the container top, then
	 * harvests every status-3 slot in those bands whose on-screen rectangle contains the touch.
	 * The bands overlap (180 to 250 tests sora and riku, 420 to 450 tests riku and mizu), so one
	 * touch can harvest slots from two groups.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int localLocation[] = new int[2];
		mContainer.getLocationOnScreen(localLocation);
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		Util.getX(mActivity, touchX);
		// Both the touch y and the container's screen top go through Util.getY, so y is measured
		// in layout units from the container's top edge.
		int y = Util.getY(mActivity, touchY) - Util.getY(mActivity, localLocation[1]);
		
		// 空の收穫
		if ( y < 250 ) {
			for ( int i = 0; i < 7; i++ ) {
				// Only slots at status 3 count as ready; each hit plays that group's sound and
				// then calls syukaku, which drops the slot to status 0.
				if ( PrefDAO.getSyokuzaiStatus(mActivity, i + 301) >= 3 ) {
					int id = Util.getId(mActivity, "sora_"+String.valueOf(i+1), "id");
					ImageView v = (ImageView)mActivity.findViewById(id);
					if ( isHit(v, touchX, touchY) ) {
						Sound.sakanaPicked.start();
						syukaku(i + 301, v);
					}
				}
			}
		}
		
		// 陸の收穫
		if ( 180 < y && y < 450 ) {
			for ( int i = 0; i < 7; i++ ) {
				if ( PrefDAO.getSyokuzaiStatus(mActivity, i + 101) >= 3 ) {
					int id = __("riku_"+String.valueOf(i+1));
					ImageView v = (ImageView)mActivity.findViewById(id);
					if ( isHit(v, touchX, touchY) ) {
						Sound.yasaiPicked.start();
						syukaku(i + 101, v);
					}
				}
			}
		}
		
		// 海の收穫
		if ( 420 < y ) {
			for ( int i = 0; i < 6; i++ ) {
				if ( PrefDAO.getSyokuzaiStatus(mActivity, i + 201) >= 3 ) {
					int id = __("mizu_"+String.valueOf(i+1));
					ImageView v = (ImageView)mActivity.findViewById(id);
					if ( isHit(v, touchX, touchY) ) {
						Sound.toriPicked.start();
						syukaku(i + 201, v);
					}
				}
			}
		}
		
		// Checked on every touch, not only on a harvesting one, so once the count passes 7 each
		// later touch calls setScene again.
		if ( sGetAmount > 7 ) _XnosOverlayView.setScene(2);
		
		return super.onTouchEvent(event);
    }
	
	/**
	 * 1秒ごとに呼ばれる
	 */
	public void onTick() {
		// Posted ticks can still run after releaseTimer, because cancelling the Timer does not
		// remove messages already queued on the Handler; this check keeps them away from a
		// destroyed view.
		if (!mDestroyed) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			// Idle motion runs first, then the growth step; the loops below then start looping
			// animations on slots that have none.
			monsterAnimation();
			checkEvo();
			// Covers ids 301 to 309; the null check skips any number with no view, and an
			// animation is only started when the view has none attached, so it is not restarted
			// every second.
			for ( int i = 1; i < 10; i++ ) {
				if ( PrefDAO.getSyokuzaiStatus(mActivity, 300+i) >= 3 ) {
					int id = __("sora_"+String.valueOf(i));
					View v = mActivity.findViewById(id);
					if ( v != null && v.getAnimation() == null ) {
						Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("sora_yureru", "anim"));
						v.startAnimation(anim);
					}
				}
			}
			// Slots at status 1 or 2 (circle shown or growing) get the growth animation.
			final int size = mIdMap.size();
			for ( int i = 0; i < size; i++ ) {
				final int id = mIdMap.get(i);
				if ( PrefDAO.getSyokuzaiStatus(mActivity, id) == 1
						|| PrefDAO.getSyokuzaiStatus(mActivity, id) == 2 ) {
					// The id is split back into group and slot: 204 gives type 2 and number 4, so
					// the view is mizu_4.
					int type = id / 100;
					int number = id % 100;
					int resId = 0;
					switch(type) {
					case 1:
						resId = __("riku_"+String.valueOf(number));
						break;
					case 2:
						resId = __("mizu_"+String.valueOf(number));
						break;
					case 3:
						resId = __("sora_"+String.valueOf(number));
						break;
					}
					View v = mActivity.findViewById(resId);
					if ( v != null && v.getAnimation() == null ) {
						Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("mahoujin_seityou", "anim"));
						v.startAnimation(anim);
					}
				}
			}
		}
	}
	
	/**
	 * First tick after 1000 ms and then every 1000 ms; run only posts onTick to mHandler.
	 */
	private void setupTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							onTick();
						}
					});
				}
			},
			1000,
			1000);
	}
	
	/**
	 * The null check makes a second call a no-op; purge drops the cancelled task from the timer's
	 * queue.
	 */
	private void releaseTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	/**
	 * Fills the group monster lists, builds mIdMap from the group levels, grants slots that
	 * finished growing while the screen was closed, and redraws every unlocked slot from its
	 * stored status.
	 */
	private void setupAvailableMap() {
		int evoCount = 0;
		long lastEvoStart = PrefDAO.getLastEvoStartTime(mActivity);
		// -1 means no start time has been stored, so no growth is granted.
		if ( lastEvoStart != -1 ) {
			long now = new Date().getTime();
			long diffTime = now - lastEvoStart;
			// The resource value is in seconds and must be positive, since a zero divisor throws
			// here. If it were 60 and 150000 ms had passed, tmpCount would be 2, so two slots
			// would be made ready.
			long evoSpeed = mActivity.getResources().getInteger(_integer("SYUUKAKU_EVOLVE_TIME")) * 1000;
			long tmpCount = diffTime / evoSpeed;
			
			// The count is clamped so the cast to int cannot wrap.
			if ( tmpCount > Integer.MAX_VALUE ) {
				evoCount = Integer.MAX_VALUE;
			} else {
				evoCount = (int)tmpCount;
			}
			
			// Moving the baseline to now keeps the same elapsed time from being granted again on
			// the next visit.
			PrefDAO.setLastEvoStartTime(mActivity, now);
		}
		SparseArray<MonsterCSV._Monster> list = MonsterCSV.getInstance(mActivity).getAll();
		for ( int i = 0; i < list.size(); i++ ) {
			int key = list.keyAt(i);
			MonsterCSV._Monster m = list.get(key);
			int syokuzaiId = m.getRelatedSyokuzaiId();
			// A monster is kept only if all three links pass, with 0 meaning no link: its syokuzai
			// amount is not -1, its ekiben item has not been created, and its zakka is owned. Area
			// 1 goes to riku, 2 to mizu, 3 to sora; any other area is dropped.
			if ( syokuzaiId == 0 ||
					PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId) != -1 ) {
				int itemId = m.getRelatedItemId();
				if ( itemId == 0 ||
						PrefDAO.isEkibenCreated(mActivity, itemId) == false ) {
					int zakkaId = m.getRelatedZakkaId();
					if ( zakkaId == 0 ||
							PrefDAO.hasZakka(mActivity, zakkaId) ) {
						switch(m.getArea()) {
						case 1:
							mRikuList.put(m.getId(), m);
							break;
						case 2:
							mMizuList.put(m.getId(), m);
							break;
						case 3:
							mSoraList.put(m.getId(), m);
							break;
						}
					}
				}
			}
		}
		// Slot count per level is 3, 5 or 7 for sora and riku and 2, 4 or 6 for mizu.
		int max = 0;
		switch(mSoraLevel) {
		case 0:
			max = 3;
			break;
		case 1:
			max = 5;
			break;
		case 2:
			max = 7;
			break;
		}
		for ( int i = 0; i < max; i++ ) {
			mIdMap.add(301 + i);
			int id = 0;
			// evoCount is shared by the three loops and spent in order sora, riku, mizu: with 4 to
			// grant and three sora slots below status 3, all three become ready and one grant is
			// left for slot 101. A granted slot gets status 3, a random monster from its group and
			// that monster's items.
			if ( evoCount > 0 &&
					PrefDAO.getSyokuzaiStatus(mActivity, 301+i) < 3 ) {
				evoCount--;
				PrefDAO.setSyokuzaiStatus(mActivity, 301+i, 3);
				Random r = new Random();
				int index = r.nextInt(mSoraList.size());
				int key = mSoraList.keyAt(index);
				int monsterId = mSoraList.get(key).getId();
				List<Integer> itemList = getItems(monsterId);
				PrefDAO.setSyukakuItems(mActivity, 301+i, itemList);
				PrefDAO.setSyokuzaiMonsterId(mActivity, 301+i, monsterId);
			}
			id = __("sora_"+String.valueOf(i+1));
			ImageView v = (ImageView)mActivity.findViewById(id);
			// Status 1 redraws the circle and its appearance animation; status 2 or 3 draws the
			// slot's monster image and stores status 3, so a slot left mid-growth is ready on the
			// next visit.
			if ( PrefDAO.getSyokuzaiStatus(mActivity, 301+i) == 1 ) {
				Bitmap bm = mBitmapList.get(_drawable("syokuzai_syutugen"));
				int w = (int)(bm.getWidth() * mScaleX);
				int h = (int)(bm.getHeight() * mScaleY);
				bm = Util.setBitmapSize(mActivity, bm, w, h);
				Matrix m = new Matrix();
				// Centring: a 300-wide bitmap in the 388-wide slot is shifted by (388 - 300) / 2 =
				// 44, converted by Util.getDisplayX.
				m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
				v.setImageMatrix(m);
				v.setImageBitmap(bm);
				Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("mahoujin_syutsugen", "anim"));
				v.startAnimation(anim);
			} else if ( PrefDAO.getSyokuzaiStatus(mActivity, 301+i) >= 2 ) {
				int monsterId = PrefDAO.getSyokuzaiMonsterId(mActivity, 301+i);
				// Monster images are decoded once and then reused from mBitmapList.
				Bitmap bm = mBitmapList.get(_drawable("monster_item_"+String.valueOf(monsterId)), null);
				if ( bm == null ) {
					bm = BitmapFactory.decodeResource(mActivity.getResources(), _drawable("monster_item_"+String.valueOf(monsterId)));
					mBitmapList.put(_drawable("monster_item_"+String.valueOf(monsterId)), bm);
				}
				int w = (int)(bm.getWidth() * mScaleX);
				int h = (int)(bm.getHeight() * mScaleY);
				bm = Util.setBitmapSize(mActivity, bm, w, h);
				Matrix m = new Matrix();
				m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
				v.setImageMatrix(m);
				v.setImageBitmap(bm);
				PrefDAO.setSyokuzaiStatus(mActivity, 301+i, 3);
			}
		}
		max = 0;
		switch(mRikuLevel) {
		case 0:
			max = 3;
			break;
		case 1:
			max = 5;
			break;
		case 2:
			max = 7;
			break;
		}
		for ( int i = 0; i < max; i++ ) {
			mIdMap.add(101 + i);
			int id = 0;
			if ( evoCount > 0 &&
					PrefDAO.getSyokuzaiStatus(mActivity, 101+i) < 3 ) {
				evoCount--;
				PrefDAO.setSyokuzaiStatus(mActivity, 101+i, 3);
				Random r = new Random();
				int index = r.nextInt(mRikuList.size());
				int key = mRikuList.keyAt(index);
				int monsterId = mRikuList.get(key).getId();
				List<Integer> itemList = getItems(monsterId);
				PrefDAO.setSyukakuItems(mActivity, 101+i, itemList);
				PrefDAO.setSyokuzaiMonsterId(mActivity, 101+i, monsterId);
			}
			id = __("riku_"+String.valueOf(i+1));
			ImageView v = (ImageView)mActivity.findViewById(id);
			if ( PrefDAO.getSyokuzaiStatus(mActivity, 101+i) == 1 ) {
				Bitmap bm = mBitmapList.get(_drawable("syokuzai_syutugen"));
				// Riku and mizu images use 0.8 of the scaled size; sora images use the full size.
				int w = (int)(bm.getWidth() * mScaleX * 0.8);
				int h = (int)(bm.getHeight() * mScaleY * 0.8);
				bm = Util.setBitmapSize(mActivity, bm, w, h);
				Matrix m = new Matrix();
				m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
				v.setImageMatrix(m);
				v.setImageBitmap(bm);
				Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("mahoujin_syutsugen", "anim"));
				v.startAnimation(anim);
			} else if ( PrefDAO.getSyokuzaiStatus(mActivity, 101+i) >= 2 ) {
				int monsterId = PrefDAO.getSyokuzaiMonsterId(mActivity, 101+i);
				Bitmap bm = mBitmapList.get(_drawable("monster_item_"+String.valueOf(monsterId)), null);
				if ( bm == null ) {
					bm = BitmapFactory.decodeResource(mActivity.getResources(), _drawable("monster_item_"+String.valueOf(monsterId)));
					mBitmapList.put(_drawable("monster_item_"+String.valueOf(monsterId)), bm);
				}
				int w = (int)(bm.getWidth() * mScaleX * 0.8);
				int h = (int)(bm.getHeight() * mScaleY * 0.8);
				bm = Util.setBitmapSize(mActivity, bm, w, h);
				Matrix m = new Matrix();
				m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
				v.setImageMatrix(m);
				v.setImageBitmap(bm);
				PrefDAO.setSyokuzaiStatus(mActivity, 101+i, 3);
			}
		}
		max = 0;
		switch(mMizuLevel) {
		case 0:
			max = 2;
			break;
		case 1:
			max = 4;
			break;
		case 2:
			max = 6;
			break;
		}
		for ( int i = 0; i < max; i++ ) {
			mIdMap.add(201 + i);
			int id = 0;
			if ( evoCount > 0 &&
					PrefDAO.getSyokuzaiStatus(mActivity, 201+i) < 3 ) {
				evoCount--;
				PrefDAO.setSyokuzaiStatus(mActivity, 201+i, 3);
				Random r = new Random();
				int index = r.nextInt(mMizuList.size());
				int key = mMizuList.keyAt(index);
				int monsterId = mMizuList.get(key).getId();
				List<Integer> itemList = getItems(monsterId);
				PrefDAO.setSyukakuItems(mActivity, 201+i, itemList);
				PrefDAO.setSyokuzaiMonsterId(mActivity, 201+i, monsterId);
			}
			id = __("mizu_"+String.valueOf(i+1));
			ImageView v = (ImageView)mActivity.findViewById(id);
			if ( PrefDAO.getSyokuzaiStatus(mActivity, 201+i) == 1 ) {
				Bitmap bm = mBitmapList.get(_drawable("syokuzai_syutugen"));
				int w = (int)(bm.getWidth() * mScaleX * 0.8);
				int h = (int)(bm.getHeight() * mScaleY * 0.8);
				bm = Util.setBitmapSize(mActivity, bm, w, h);
				Matrix m = new Matrix();
				m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
				v.setImageMatrix(m);
				v.setImageBitmap(bm);
				Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("mahoujin_syutsugen", "anim"));
				v.startAnimation(anim);
			} else if ( PrefDAO.getSyokuzaiStatus(mActivity, 201+i) >= 2 ) {
				int monsterId = PrefDAO.getSyokuzaiMonsterId(mActivity, 201+i);
				Bitmap bm = mBitmapList.get(_drawable("monster_item_"+String.valueOf(monsterId)), null);
				if ( bm == null ) {
					bm = BitmapFactory.decodeResource(mActivity.getResources(), _drawable("monster_item_"+String.valueOf(monsterId)));
					mBitmapList.put(_drawable("monster_item_"+String.valueOf(monsterId)), bm);
				}
				int w = (int)(bm.getWidth() * mScaleX * 0.8);
				int h = (int)(bm.getHeight() * mScaleY * 0.8);
				bm = Util.setBitmapSize(mActivity, bm, w, h);
				Matrix m = new Matrix();
				m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
				v.setImageMatrix(m);
				v.setImageBitmap(bm);
				PrefDAO.setSyokuzaiStatus(mActivity, 201+i, 3);
			}
		}
	}
	
	/**
	 * Each tick has one chance in three to pick a random riku or mizu slot from numbers 1 to 7; if
	 * its status is above 2 it plays idle motion. Sora slots are never chosen here.
	 */
	private void monsterAnimation() {
		Random r = new Random();
		if ( r.nextInt(3) == 1 ) {
			int type = r.nextInt(2) + 1;
			int number = r.nextInt(7) + 1;
			int id = type * 100 + number;
			int status = PrefDAO.getSyokuzaiStatus(mActivity, id);
			if ( status > 2 ) {
				int resId = 0;
				switch(type) {
				case 1:
					resId = __("riku_"+String.valueOf(number));
					break;
				case 2:
					resId = __("mizu_"+String.valueOf(number));
					break;
				}
				if ( resId != 0 ) {
					View v = mActivity.findViewById(resId);
					if ( type == 2 ) {
						// The mizu motion moves the view from 2 pixels up back to rest in 200 ms,
						// repeated twice more.
						TranslateAnimation t = new TranslateAnimation(
								Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, -2,
								Animation.ABSOLUTE, 0);
						t.setDuration(200);
						t.setRepeatCount(2);
						t.setFillAfter(false);
						v.startAnimation(t);
					} else {
						Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("niku_scale", "anim"));
						v.startAnimation(anim);
					}
				}
			}
		}
	}
	
	/**
	 * When no slot is growing, scans mIdMap circularly from a random index for the first slot
	 * below status 2, starts it and records the start time; once the growing slot has been running
	 * longer than SYUUKAKU_EVOLVE_TIME seconds, it calls evoStep2 and frees mEvoId for the next
	 * tick. A slot already at status 1 is adopted again with a fresh start time.
	 */
	private void checkEvo() {
		Random r = new Random();
		if ( mEvoId == 0 ) {
			int size = mIdMap.size();
			int cursor = r.nextInt(size);
			for ( int i = 0; i < size; i++ ) {
				int id = mIdMap.get(cursor);
				int status = PrefDAO.getSyokuzaiStatus(mActivity, id);
				if ( status < 2 ) {
					// Only a slot at status 0 or lower needs its circle shown; a slot at status 1
					// already has one.
					if ( status <= 0 ) evoStep1(id);
					mEvoId = id;
					PrefDAO.setSyokuzaiStartTime(mActivity, id, new Date().getTime());
					int type = id / 100;
					// Draws 1 to 3 items by the slot's group number through the frequency table.
					int amount = r.nextInt(3) + 1;
					List<Integer> items = getItems(type, amount);
					PrefDAO.setSyukakuItems(mActivity, id, items);
					PrefDAO.setLastEvoStartTime(mActivity, new Date().getTime());
					break;
				}
				if ( ++cursor >= size ) {
					cursor = 0;
				}
			}
		}
		if ( mEvoId != 0 ) {
			int evoTime = mActivity.getResources().getInteger(_integer("SYUUKAKU_EVOLVE_TIME"));
			long startTime = PrefDAO.getSyokuzaiStartTime(mActivity, mEvoId);
			long diffTime = new Date().getTime() - startTime;
			if ( (int)diffTime > evoTime * 1000 ) {
				evoStep2(mEvoId);
				mEvoId = 0;
			}
		}
	}
	
	/**
	 * Shows the scaled syutugen bitmap centred in the slot for the given id, plays its appearance
	 * animation and stores status 1.
	 */
	private void evoStep1(int id) {
		int number = id % 100;
		int type = id / 100;
		int resId = 0;
		switch(type) {
		case 1:
			resId = __("riku_"+String.valueOf(number));
			break;
		case 2:
			resId = __("mizu_"+String.valueOf(number));
			break;
		case 3:
			resId = __("sora_"+String.valueOf(number));
			break;
		}
		ImageView v = (ImageView)mActivity.findViewById(resId);
		Bitmap bm = mBitmapList.get(_drawable("syokuzai_syutugen"));
		int w = (int)(bm.getWidth() * mScaleX);
		int h = (int)(bm.getHeight() * mScaleY);
		bm = Util.setBitmapSize(mActivity, bm, w, h);
		v.setImageBitmap(bm);
		Matrix m = new Matrix();
		m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
		v.setImageMatrix(m);
		
		Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("mahoujin_syutsugen", "anim"));
		v.startAnimation(anim);
		
		PrefDAO.setSyokuzaiStatus(mActivity, id, 1);
	}
	
	
	/**
	 * Sets status 2 and chooses the slot's monster and items right away, then chains the growth
	 * animation (one repeat), the before animation, and on its end swaps in the monster image,
	 * plays the sound and the after animation and stores status 3. The listener reads the monster
	 * id stored below, which is written before any animation ends.
	 */
	private void evoStep2(final int id) {
		final int number = id % 100;
		final int type = id / 100;
		int resId = 0;
		switch(type) {
		case 1:
			resId = __("riku_"+String.valueOf(number));
			break;
		case 2:
			resId = __("mizu_"+String.valueOf(number));
			break;
		case 3:
			resId = __("sora_"+String.valueOf(number));
			break;
		}
		final ImageView v = (ImageView)mActivity.findViewById(resId);
		// The growth animation is attached first when onTick has not started one, so the repeat
		// count and listener have an animation to act on.
		if ( v.getAnimation() == null ) {
			Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("mahoujin_seityou", "anim"));
			v.startAnimation(anim);
		}
		v.getAnimation().setRepeatCount(1);
		v.getAnimation().setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("syukakubutsu_seityou_before", "anim"));
					anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// The slot id is rebuilt from the captured group and number to
								// read the monster chosen below.
								int id = type * 100 + number;
								int monsterId = PrefDAO.getSyokuzaiMonsterId(mActivity, id);
								int drawableId = _drawable("monster_item_"+String.valueOf(monsterId));
								Bitmap bm = mBitmapList.get(drawableId, null);
								if ( bm == null ) {
									Resources res = mActivity.getResources();
									bm = BitmapFactory.decodeResource(res, drawableId);
									mBitmapList.put(drawableId, bm);
								}
								int w = (int)(bm.getWidth() * mScaleX);
								int h = (int)(bm.getHeight() * mScaleY);
								bm = Util.setBitmapSize(mActivity, bm, w, h);
								v.setImageBitmap(bm);
								Matrix m = new Matrix();
								m.postTranslate(Util.getDisplayX(mActivity, (mMonsterWidth - w)/2), Util.getDisplayY(mActivity, (mMonsterHeight - h)/2));
								v.setImageMatrix(m);
								Sound.monSyutsugen.start();
								Animation anim = AnimationUtils.loadAnimation(mActivity, ___2("syukakubutsu_seityou_after", "anim"));
								v.startAnimation(anim);
								PrefDAO.setSyokuzaiStatus(mActivity, type * 100 + number, 3);
							}
						});
					v.startAnimation(anim);
				}
		 	});
		
		Random r = new Random();
		int monsterId = 0;
		switch(type) {
		case 1: {
			int index = r.nextInt(mRikuList.size());
			int key = mRikuList.keyAt(index);
			monsterId = mRikuList.get(key).getId();
		} break;
		case 2: {
			int index = r.nextInt(mMizuList.size());
			int key = mMizuList.keyAt(index);
			monsterId = mMizuList.get(key).getId();
		} break;
		case 3: {
			int index = r.nextInt(mSoraList.size());
			int key = mSoraList.keyAt(index);
			monsterId = mSoraList.get(key).getId();
		} break;
		}
		PrefDAO.setSyokuzaiMonsterId(mActivity, id, monsterId);
		List<Integer> list = getItems(monsterId);
		PrefDAO.setSyukakuItems(mActivity, id, list);

		PrefDAO.setSyokuzaiStatus(mActivity, type * 100 + number, 2);
	}
	
	
	/**
	 * True when the view's on-screen rectangle contains the point.
	 */
	private boolean isHit(View v, int x, int y) {
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		Rect r = new Rect(pos[0],pos[1],pos[0] + v.getWidth(),pos[1] + v.getHeight());
		return r.contains(x, y);
	}

	/**
	 * 得ることができるアイテムリストを作りだす。
	 */
	private List<Integer> getItems(int monsterId) {
		// Draws 1 to 3 items. For each one, if the monster has preferred syokuzai and the first is
		// not 0, nextInt(10) <= 5 gives a 6 in 10 chance of a random preferred id; otherwise any
		// syokuzai is drawn through SyokuzaiCSV.getIdByRandom.
		List<Integer> items = new ArrayList<Integer>();
		MonsterCSV._Monster m = MonsterCSV.getInstance(mActivity).get(monsterId);
		List<Integer> preferred = m.getPreferredSyokuzaiIdList();
		Random r = new Random();
		int amount = r.nextInt(3) + 1; //取得個数(1〜3)
		for ( int i = 0; i < amount; i++ ) {
			if ( preferred.size() > 0 &&
					preferred.get(0) != 0 &&
					r.nextInt(10) <= 5 ) {
				int index = r.nextInt(preferred.size());
				items.add(preferred.get(index));
			} else {
				int id = SyokuzaiCSV.getInstance(mActivity).getIdByRandom();
				items.add(id);
			}
		}
		return items;
	}
	
	//特定タイプの食材を出現頻度に応じてランダムに取得
	private List<Integer> getItems(int type, int amount) {
		// A uniform pick from the frequency list, so each id's chance matches its repeat count:
		// with A listed 3 times and B once, A comes up 3 times in 4. The list for the type must
		// not be empty, or nextInt(0) throws.
		List<Integer> item = new ArrayList<Integer>();
		List<Integer> freq = getFreq(type);
		Random r = new Random();
		for(int i = 0; i < amount; i++) {
			int size = freq.size();
			int rnd = r.nextInt(size);
			item.add(freq.get(rnd));
		}
		return item;
	}
	
	/**
	 * Lazily built cache of available syokuzai ids grouped by kind 1 to 5. A kind of -1 from
	 * SyokuzaiCSV falls back to id / 100, so id 412 goes to kind 4; kinds outside 1 to 5 are
	 * dropped, and an unknown type gets a new empty list.
	 */
	private SparseArray<List<Integer>> mListByType = null;
	//特定タイプの食材リストを取得
	private List<Integer> getList(int type) {
		if( mListByType==null) {
			mListByType = new SparseArray<List<Integer>>(5);
			List<Integer> all  = SyokuzaiCSV.getInstance(mActivity).getAllAvailableId(mActivity);
			List<Integer> yasai = new ArrayList<Integer>();
			List<Integer> tori = new ArrayList<Integer>();
			List<Integer> buta = new ArrayList<Integer>();
			List<Integer> ushi = new ArrayList<Integer>();
			List<Integer> ami = new ArrayList<Integer>();
			for(int i=0, size=all.size(); i<size; i++) {
				int sid = all.get(i);
				int kind = SyokuzaiCSV.getInstance(mActivity).getType(sid);
				if( kind==-1 ) {
					kind = sid/ 100;
				}
				switch(kind) {
				case 1:
					yasai.add(sid); break;
				case 2:
					tori.add(sid); break;
				case 3:
					buta.add(sid); break;
				case 4:
					ushi.add(sid); break;
				case 5:
					ami.add(sid); break;
				}
			}
			mListByType.put(1, yasai);
			mListByType.put(2, tori);
			mListByType.put(3, buta);
			mListByType.put(4, ushi);
			mListByType.put(5, ami);
		}
		return mListByType.get(type, new ArrayList<Integer>());
	}
	
	/**
	 * Lazily built cache for kinds 1 to 5 in which each id appears f times, f being the
	 * FrequencyCSV value for its kakuritsu; an id with f of 0 or less never appears.
	 */
	private SparseArray<List<Integer>> mFreqByType = null;
	//出現頻度の分だけ食材IDを重ねたリストを取得
	private List<Integer> getFreq(int type) {
		if( mFreqByType==null ) {
			mFreqByType = new SparseArray<List<Integer>>(5);
			FrequencyCSV csv = FrequencyCSV.getInstance(mActivity);
			for(int i=1; i<=5; i++) {
				List<Integer> list = getList(i);
				List<Integer> flist = new ArrayList<Integer>();
				for(int j=0; j<list.size(); j++) {
					int id = list.get(j);
					SyokuzaiCSV._Syokuzai s = SyokuzaiCSV.getInstance(mActivity).get(id);
					int f = csv.get(s.getKakuritsu());
					for(int k=0; k<f; k++) {
						flist.add(id);
					}
				}
				mFreqByType.put(i, flist);
			}
		}
		return mFreqByType.get(type, new ArrayList<Integer>());
	}
	
	/**
	 * syokuzai_item_xxxからbitmapを生成して返すヘルパーメソッド
	 */
	private Bitmap getSyokuzaiBitmap(int id) {
		// Items are decoded with inSampleSize 3 to cut memory and cached by resource id, so
		// harvesting the same item again reuses the bitmap.
		int resId = Util.getDrawableId(mActivity, "syokuzai_item_"+String.valueOf(id));
		Bitmap bm = mBitmapList.get(resId, null);
		if ( bm == null ) {
			Resources res = mActivity.getResources();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 3;
			bm = BitmapFactory.decodeResource(res, resId, opts);
			mBitmapList.put(resId, bm);
		}
		return bm;
	}
	
	/**
	 * 收穫処理とアニメーション
	 */
	private void syukaku(int syokuzaiId, final ImageView v) {
		// Status and start time go back to 0 first, so neither touches nor checkEvo treat the slot
		// as ready again, and checkEvo can pick it for a new growth.
		sGetAmount++;
		int type = syokuzaiId / 100;
		PrefDAO.setSyokuzaiStartTime(mActivity, syokuzaiId, 0);
		PrefDAO.setSyokuzaiStatus(mActivity, syokuzaiId, 0);
		int monsterId = PrefDAO.getSyokuzaiMonsterId(mActivity, syokuzaiId);
		PrefDAO.setMonsterAmount(mActivity, monsterId, 1);
		// The slot's image is cleared only when the harvest animation ends, so the animation runs
		// on the old image.
		int animId = ___2("syukaku", "anim");
		Animation anim = AnimationUtils.loadAnimation(mActivity, animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setImageDrawable(null);
			}
		});
		v.startAnimation(anim);
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		List<Integer> items = PrefDAO.getSyukakuItems(mActivity, syokuzaiId);
		int size = items.size();
		int[] xpos = new int[size];
		int[] location = new int[2];
		mContainer.getLocationOnScreen(location);
		// Icons are 70 layout units wide and placed across the slot's spare width: with 300 px to
		// spare, one icon sits at 150, two at 150 and 200, three at 120, 180 and 240, each added
		// to the slot's screen x.
		switch (size) {
        case 1:
                xpos[0] = pos[0] + (v.getWidth() - Util.getDisplayX(mActivity, 70)) / 2;
                break;
        case 2:
                xpos[0] = pos[0] + (v.getWidth() - Util.getDisplayX(mActivity, 70)) / 6 * 3;
                xpos[1] = pos[0] + (v.getWidth() - Util.getDisplayX(mActivity, 70)) / 6 * 4;
                break;
        case 3:
                xpos[0] = pos[0] + (v.getWidth() - Util.getDisplayX(mActivity, 70)) / 5 * 2;
                xpos[1] = pos[0] + (v.getWidth() - Util.getDisplayX(mActivity, 70)) / 5 * 3;
                xpos[2] = pos[0] + (v.getWidth() - Util.getDisplayX(mActivity, 70)) / 5 * 4;
                break;
        }
		for ( int i = 0; i < size; i++ ) {
			int id = items.get(i);
			// This check must come before the loop below raises the amounts: an item still at -1
			// has never been obtained, so the harvest button switches to its new image.
			if ( PrefDAO.getSyokuzaiAmount(mActivity, id) == -1 ) {
				Bitmap bm = mBitmapList.get(_drawable("syokuzai_btn_syukakubutsu_new"));
				ImageView syukakuButton = (ImageView) mActivity.findViewById(__("syukaku_button"));
				syukakuButton.setImageBitmap(bm);
			}
		}

		PrefDAO.addLatestSyukakuList(mActivity, items);
		for ( int i = 0; i < size; i++ ) {
			int id = items.get(i);
			Bitmap bm = getSyokuzaiBitmap(id);
			// A timestamp plus the index makes each icon's tag unique, so the removal callback
			// finds only its own icon.
			final String tag = "syukakubutsu" + String.valueOf(new Date().getTime()) + String.valueOf(i);
			ImageView syukakubutsu = new ImageView(mActivity);
			syukakubutsu.setTag(tag);
			mContainer.addView(syukakubutsu);
			syukakubutsu.setImageBitmap(bm);
			Util.setImageSize(mActivity, syukakubutsu, 70, 70);
			// The y is the slot's top relative to the container plus 150 pixels, converted to
			// layout units together with x.
			Util.setPosition(mActivity, syukakubutsu, Util.getX(mActivity, xpos[i]), Util.getY(mActivity, pos[1] - location[1] + 150));
			// Sora icons move 40 down and the rest 40 up over 800 ms, then are removed.
			Animation a = new TranslateAnimation(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, (type == 3) ? 40 : -40);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal is posted to run later rather than inside onAnimationEnd, so the
					// container is not changed while it is drawing the ending animation; the null
					// checks cover a view that has already been destroyed.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (mContainer != null) {
									ImageView v = (ImageView)mContainer.findViewWithTag(tag);
									if (v != null) {
										v.setImageDrawable(null);
										mContainer.removeView(v);
									}
								}
							} catch (Exception e) {
							}
						}
					});
				}
			});
			a.setDuration(800);
			syukakubutsu.startAnimation(a);
			// An item at -1 moves to 0 here and then no longer counts as new for the button check
			// above.
			int amount = PrefDAO.getSyokuzaiAmount(mActivity, id);
			PrefDAO.setSyokuzaiAmount(mActivity, id, amount + 1);
		}
	}

}
