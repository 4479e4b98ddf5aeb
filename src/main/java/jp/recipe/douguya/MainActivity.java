/*
 * Single activity that also serves as the root IViewGroup. onCreate inflates the main layout,
 * wires the three navi buttons and opens the splash. changeToView keeps exactly one scene view: it
 * destroys the current one, then creates and sets up the view for the requested scene in
 * container_main. Touch, resume and pause events are forwarded to the current view, and onDestroy
 * releases it and then the shared sounds.
 */
package jp.recipe.douguya;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.FrequencyCSV;
import com.selnovo.game.db.csv.KippuCSV;
import com.selnovo.game.db.csv.MonsterCSV;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.StationCSV;
import com.selnovo.game.db.csv.StoryMainCSV;
import com.selnovo.game.db.csv.SyokuzaiCSV;
import com.selnovo.game.db.csv.ZakkaCSV;
import com.selnovo.game.view.SplashView;
import com.selnovo.game.view.machi.MachiTopView;
import com.selnovo.game.view.shop.ShopViewGroup;
import com.selnovo.game.view.syokuzai.SyokuzaiViewGroup;
import com.selnovo.game.view.zukan.ZukanViewGroup;

import jp.myem.lib.Util;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * The one activity: holds the current scene's view in container_main, front views in
 * container_front, and the navi bar that switches between the shop, the field and the town.
 */
public class MainActivity extends Activity implements IViewGroup {

	/**
	 * changeToView's switch has no default case, so callers pass only these five ids.
	 */
	public static final int
		SCENE_SPLASH = 1,
		SCENE_SHOP = 2,
		SCENE_SYOKUZAI = 3,
		SCENE_MACHI = 4,
		SCENE_ZUKAN = 5;

	// Tables loaded by SplashView.loadCSV
	public ProductCSV   ekibenCSV;
	public FrequencyCSV frequencyCSV;
	public KippuCSV     kippuCSV;
	public MonsterCSV   monsterCSV;
	public StationCSV   stationCSV;
	public SyokuzaiCSV  syokuzaiCSV;
	public ZakkaCSV     zakkaCSV;
	public StoryMainCSV storyCSV;

	/**
	 * This is the live scene view; it is null before the first changeToView and between destroy
	 * and its replacement.
	 */
	private ViewBase mCurrentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getId(this, "main", "layout"));

		setupNaviButton("navi_shop", SCENE_SHOP);
		setupNaviButton("navi_syokuzai", SCENE_SYOKUZAI);
		setupNaviButton("navi_machi", SCENE_MACHI);

		// The splash comes first and hides the navi bar.
		changeToView(SCENE_SPLASH, null);
	}

	private void setupNaviButton(String name, final int scene) {
		findViewById(Util.getId(this, name, "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The touch sound plays before the switch, and the navi button can reload the
				// scene already shown.
				Sound.naviButtonTouch.start();
				changeToView(scene, null);
			}
		});
	}

	@Override
	public void changeToView(int scene, ViewBase fromView) {
		// The old view is destroyed before the new one is set up, so its content leaves
		// container_main first.
		if (mCurrentView != null) {
			mCurrentView.destroy();
			mCurrentView = null;
		}

		switch (scene) {
		case SCENE_SPLASH:
			mCurrentView = new SplashView();
			break;
		case SCENE_SHOP:
			mCurrentView = new ShopViewGroup();
			break;
		case SCENE_SYOKUZAI:
			mCurrentView = new SyokuzaiViewGroup();
			break;
		case SCENE_MACHI:
			mCurrentView = new MachiTopView();
			break;
		case SCENE_ZUKAN:
			mCurrentView = new ZukanViewGroup();
			break;
		}

		// The navi bar stays hidden on the splash.
		findViewById(Util.getId(this, "navi", "id")).setVisibility(scene == SCENE_SPLASH ? View.GONE : View.VISIBLE);
		// The activity is passed both as Activity and as parent IViewGroup, so a scene can call
		// changeToView to move on.
		mCurrentView.setup(this, this, getChildContainer());
	}

	@Override
	public ViewGroup getChildContainer() {
		return (ViewGroup) findViewById(Util.getId(this, "container_main", "id"));
	}

	@Override
	public ViewGroup getFrontContainer() {
		return (ViewGroup) findViewById(Util.getId(this, "container_front", "id"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scene gets the event first; returning true consumes it, and otherwise the activity's
		// default handling runs.
		if (mCurrentView != null && mCurrentView.onTouchEvent(event)) return true;
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCurrentView != null) mCurrentView.onResume();
	}

	@Override
	protected void onPause() {
		// The scene pauses before super.onPause, mirroring onResume, which forwards after
		// super.onResume.
		if (mCurrentView != null) mCurrentView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mCurrentView != null) {
			mCurrentView.destroy();
			mCurrentView = null;
		}
		// The sounds are released only after the scene view that may use them is destroyed.
		Sound.release();
		super.onDestroy();
	}
}
