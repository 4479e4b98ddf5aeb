/*
 * Shows the splash image and plays background music while a worker thread loads the CSV tables and
 * sound, then moves to the shop scene. Two flags gate the move: mInitialized, set when the worker
 * finishes, and mTimePast, set by a timer no sooner than five seconds in. Each sets its flag and
 * then calls checkFinish, so whichever comes last posts the scene change onto the Handler's
 * thread. A launch-counting rating prompt is shown just before the change, and destroy stops the
 * timer and the music.
 */
package com.selnovo.game.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.FrequencyCSV;
import com.selnovo.game.db.csv.KippuCSV;
import com.selnovo.game.db.csv.MonsterCSV;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.StationCSV;
import com.selnovo.game.db.csv.StoryMainCSV;
import com.selnovo.game.db.csv.SyokuzaiCSV;
import com.selnovo.game.db.csv.ZakkaCSV;

import java.util.Timer;
import java.util.TimerTask;

import jp.myem.lib.Util;
import jp.myem.lib.img.ImageCache;
import jp.myem.lib.img.UrlImageView;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;
import jp.recipe.douguya.MainActivity;

public class SplashView extends ViewBase
{
	/**
	 * Both flags are written from the worker and timer threads and read in checkFinish; the move
	 * happens only once both are true.
	 */
	private boolean mInitialized = false;
	private boolean mTimePast = false;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * view, and that is the thread where the scene change runs.
	 */
	private Handler mHandler  = new Handler();
	private Timer   mTimer    = new Timer();

	private MediaPlayer mBgm;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container)
	{
		mActivity = act;
		mParent = parent;
		mContainer = container;
		
		//---- 各オブジェクトの初期化・移動
		View.inflate(act, _layout("splash"), container);

		Resources res = act.getResources();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha, halving memory for this opaque
		// full-screen image.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = BitmapFactory.decodeResource(res, _drawable("common_splash"), opt);
		mBitmapList.put(_drawable("common_splash"), bm);
		final ImageView v = (ImageView)act.findViewById(__("splash"));
		v.setImageBitmap(bm);
		mImageViewList.add(v);
		Util.setImageSize(act, v, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);

		//---- キャッシュ取得
		// The old cache is cleared before the icons are fetched into it.
		try {
			// Failures are ignored, so a missing or unreadable cache directory does not stop the
			// splash.
			ImageCache.deleteAll(act.getCacheDir());
		}
		catch (Exception e) {}

		// Builds icon URLs 1 to 5 by appending the number and ".png" to the base string. Each view
		// is created only to call setImageUrl and is never added to the layout.
		for(int i=1; i<=5; i++)
		{
			UrlImageView icon = new UrlImageView(act);
			icon.setImageUrl(act.getString(_string("ad_icon_img_base")) + String.valueOf(i) + ".png");
		}

		// Loading runs off the calling thread and ends by setting mInitialized and calling
		// checkFinish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}).start();


		//---- BGMを再生
		try {
			// If the player cannot be created or started, the error is ignored and the splash runs
			// silently.
			mBgm = MediaPlayer.create(act, ___2("sound_bgm1", "raw"));
			if(mBgm != null) mBgm.start();
		} catch (Exception e) {}

		//---- 5秒以上待つ
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mTimePast = true;
				checkFinish();
			}
		}, 5*1000, 1*1000);
	}

	@Override
	public void destroy()
	{
		// Cancelling the timer first stops further checkFinish calls. The player is reset before
		// release, then nulled so a second destroy skips it.
		mTimer.cancel();
		try {
			if(mBgm != null) {
				mBgm.reset();
				mBgm.release();
				mBgm = null;
			}
		}
		catch (Exception e) {}
		super.destroy();
	}

	private void init()
	{
		// The CSV tables load before initSyokuzai, and mInitialized is set only after every step,
		// so checkFinish never proceeds on half-loaded data.
		loadCSV();
		Sound.init(mActivity);

		initSyokuzai();

		mInitialized = true;
		checkFinish();
	}

	//---- CSVをロード
	private void loadCSV()
	{
		MainActivity act = (MainActivity)mActivity;

		act.ekibenCSV     = ProductCSV.getInstance(act);
		act.frequencyCSV  = FrequencyCSV.getInstance(act);
		act.kippuCSV      = KippuCSV.getInstance(act);
		act.monsterCSV    = MonsterCSV.getInstance(act);
		act.stationCSV    = StationCSV.getInstance(act);
		// SyokuzaiCSV comes after FrequencyCSV here, although its getInstance creates FrequencyCSV
		// on its own as well.
		act.syokuzaiCSV   = SyokuzaiCSV.getInstance(act);
		act.zakkaCSV      = ZakkaCSV.getInstance(act);
		act.storyCSV      = StoryMainCSV.getInstance(act);
	}

	private void initSyokuzai()
	{
		if(mDestroyed) return;
		Context act = mActivity;

		//---- 初回起動
		int bootCount = PrefDAO.getBootCount(act);
		if(bootCount == 0) {
			PrefDAO.setLastEvoStartTime(act, 100L);
		}
	}

	private void checkFinish()
	{
		if(mDestroyed) return;
		if(!mInitialized) return;
		if(!mTimePast) return;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Each tick posts again until the splash is gone, so a post that runs after an
				// earlier one has already moved on does nothing.
				if(mDestroyed) return;
				try
				{
					askReview();

					//---- 次の画面へ移動
					mParent.changeToView(MainActivity.SCENE_SHOP, SplashView.this);
				}
				catch (Exception e) {}
			}
		});
	}

	private void askReview()
	{
		final Context act = mActivity;

		// Incremented each time the posted move runs. Example: on the third such run the count
		// goes from 2 to 3 and the prompt becomes eligible.
		int bootCount = PrefDAO.getBootCount(act);
		bootCount++;
		PrefDAO.setBootCount(act, bootCount);

		//---- ３回以上起動かつレビュー依頼がまだ有効な場合
		if(bootCount >= 3 && PrefDAO.getAskReview(act))
		{
			try {
				//---- ダイアログで確認
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage(_string("REVIEW_REQUEST"));
				builder.setNegativeButton("後で", null);
				builder.setNeutralButton("以後表示しない", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {PrefDAO.setAskReview(act, false);} catch (Exception e1) {}
					}
				});
				builder.setPositiveButton("実行", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try {
							// The flag is cleared only after startActivity returns, so if opening
							// the link throws, the prompt comes back on the next launch.
							Uri uri = Uri.parse(act.getString(Util.getId(act, "GOOGLE_PLAY_LINK", "string")));
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							act.startActivity(i);

							PrefDAO.setAskReview(act, false);
						} catch (Exception e) {}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {}
		}
	}
}
