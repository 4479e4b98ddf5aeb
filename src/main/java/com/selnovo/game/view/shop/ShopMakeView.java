/*
 * Builds the shop screen where the player makes ekiben that are already marked created and puts
 * them into selling slots. setup loads header and button bitmaps, sorts created product ids into
 * six price-ordered lists by recipe cook value 1–6, and shows the first list; next, prev and
 * changeList swap which list the ListView shows. Tapping a row finds the first empty slot, checks
 * ingredient stock, consumes it and stores a time-plus-id value in the slot. Cook values 1–2 use
 * buki slots and the rest use dougu slots. setup must run first, since every other method reads
 * the activity, lists and slot limits it sets.
 */
package com.selnovo.game.view.shop;

import add.xnos._XnosOverlayView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovo.game.controller.shop.ShopMakeViewController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.view.listview.adapter.EkibenArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IListViewClickListener;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public final class ShopMakeView extends ViewBase {

	//--------------------------------
	// Fields
	//--------------------------------

	public ControllerBase mController;

	/**
	 * Six lists, one per recipe cook value 1–6, holding ids of created products; filled once in
	 * setup and only read afterwards.
	 */
	final private List<Integer> mChouri1List = new ArrayList<Integer>();
	final private List<Integer> mChouri2List = new ArrayList<Integer>();
	final private List<Integer> mChouri3List = new ArrayList<Integer>();
	final private List<Integer> mChouri4List = new ArrayList<Integer>();
	final private List<Integer> mChouri5List = new ArrayList<Integer>();
	final private List<Integer> mChouri6List = new ArrayList<Integer>();

	/**
	 * Stays 0 until setup calls changeList(1), then always holds the id of the list on screen;
	 * onClickListView and updateAmount use it to pick buki or dougu slots.
	 */
	private int mCurrentChouriId = 0;

	private EkibenArrayAdapter mAdapter;
	/**
	 * Slot limits for buki (cook 1–2) and dougu (other cooks), set in setup from how many zakka
	 * are owned.
	 */
	private int mMaxBuki;
	private int mMaxDougu;

	//--------------------------------
	// Initialization
	//--------------------------------

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

		//----------------
		// Adds
		//----------------
		View.inflate(act, _layout("shop_make"), container);

		Resources res = act.getResources();

		//----------------
		// 所持している雑貨の数で枠数が決まる
		//----------------
		int zakkaCount = 0;
		// Zakka 1 and 2 each add one to the count, so owning either gives the same limits: 0 owned
		// → 6 buki/5 dougu, 1 → 9/11, 2 → 13/15.
		if(PrefDAO.hasZakka(act, 1)) {
			zakkaCount++;
		}

		if(PrefDAO.hasZakka(act, 2)) {
			zakkaCount++;
		}

		switch(zakkaCount) {
		case 1:
			mMaxBuki = 9;
			mMaxDougu = 11;
			break;
		case 2:
			mMaxBuki = 13;
			mMaxDougu = 15;
			break;
		default:
			mMaxBuki = 6;
			mMaxDougu = 5;
			break;
		}

		//----------------
		// Title
		//----------------
		BitmapFactory.Options opts;
		// RGB_565 drops alpha and uses two bytes per pixel, half of ARGB_8888, for these large
		// header images.
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		// All six headers are decoded up front and keyed by drawable id in mBitmapList, so
		// changeList can swap the title by lookup without decoding again.
		for(int i = 0; i < 6; i++) {
			int id = _drawable("ekiben_header_chouri" + String.valueOf(i+1));
			Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
			mBitmapList.put(id, bitmap);
		}

		Bitmap bitmap = mBitmapList.get(_drawable("ekiben_header_chouri1")); 
		ImageView imageView = (ImageView)act.findViewById(__("title_bar_shop_make"));
		imageView.setImageBitmap(bitmap);
		mImageViewList.add(imageView);
		imageView.setImageBitmap(Util.setBitmapSize(act, bitmap, 640, 86));
		Util.setPosition(act, imageView, 0, 0);

		//----------------
		// Next
		//----------------
		bitmap = BitmapFactory.decodeResource(res, _drawable("recipe_btn_ekinext"));
		mBitmapList.put(_drawable("recipe_btn_ekinext"), bitmap);
		imageView = (ImageView)act.findViewById(__("next_button"));
		imageView.setImageBitmap(bitmap);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 80, 80);
		Util.setPosition(act, imageView, 540, 3);

		//----------------
		// Prev
		//----------------
		bitmap = BitmapFactory.decodeResource(res, _drawable("recipe_btn_ekiback"));
		mBitmapList.put(_drawable("recipe_btn_ekiback"), bitmap);
		imageView = (ImageView)act.findViewById(__("prev_button"));
		imageView.setImageBitmap(bitmap);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 80, 80);
		Util.setPosition(act, imageView, 20, 3);

		//----------------
		// ListView
		//----------------
		final SparseArray<ProductCSV._Product> ekibenList = ProductCSV.getInstance(act).getAll();
		// Iterates by index with keyAt, since SparseArray keys need not be contiguous.
		int n = ekibenList.size();
		for(int i = 0; i < n; i++) {
			final int key = ekibenList.keyAt(i);
			final ProductCSV._Product product = ekibenList.get(key);

			// Only products already created are listed; a product whose cook value is outside 1–6
			// lands in no list.
			if(PrefDAO.isEkibenCreated(act, product.getId())) {
				switch(product.getRecipeCook()) {
				case 1:
					mChouri1List.add(product.getId());
					break;
				case 2:
					mChouri2List.add(product.getId());
					break;
				case 3:
					mChouri3List.add(product.getId());
					break;
				case 4:
					mChouri4List.add(product.getId());
					break;
				case 5:
					mChouri5List.add(product.getId());
					break;
				case 6:
					mChouri6List.add(product.getId());
					break;
				}
			}
		}

		//----------------
		// 価格の安い順に並べる
		//----------------		
		Collections.sort(mChouri1List, new Comparator<Integer> () {
			@Override
			public int compare(Integer arg0, Integer arg1) {
				ProductCSV._Product p0 = ekibenList.get(arg0);
				ProductCSV._Product p1 = ekibenList.get(arg1);
				// Ascending price by subtraction: prices 500 and 800 give -300, so the 500 product
				// comes first; equal prices keep their insertion order because Collections.sort is
				// stable.
				return (p0.getPrice() - p1.getPrice());
			}
		});

		Collections.sort(mChouri2List, new Comparator<Integer> () {
			@Override
			public int compare(Integer arg0, Integer arg1) {
				ProductCSV._Product p0 = ekibenList.get(arg0);
				ProductCSV._Product p1 = ekibenList.get(arg1);
				return (p0.getPrice() - p1.getPrice());
			}
		});

		Collections.sort(mChouri3List, new Comparator<Integer> () {
			@Override
			public int compare(Integer arg0, Integer arg1) {
				ProductCSV._Product p0 = ekibenList.get(arg0);
				ProductCSV._Product p1 = ekibenList.get(arg1);
				return (p0.getPrice() - p1.getPrice());
			}
		});

		Collections.sort(mChouri4List, new Comparator<Integer> () {
			@Override
			public int compare(Integer arg0, Integer arg1) {
				ProductCSV._Product p0 = ekibenList.get(arg0);
				ProductCSV._Product p1 = ekibenList.get(arg1);
				return (p0.getPrice() - p1.getPrice());
			}
		});

		Collections.sort(mChouri5List, new Comparator<Integer> () {
			@Override
			public int compare(Integer arg0, Integer arg1) {
				ProductCSV._Product p0 = ekibenList.get(arg0);
				ProductCSV._Product p1 = ekibenList.get(arg1);
				return (p0.getPrice() - p1.getPrice());
			}
		});

		Collections.sort(mChouri6List, new Comparator<Integer> () {
			@Override
			public int compare(Integer arg0, Integer arg1) {
				ProductCSV._Product p0 = ekibenList.get(arg0);
				ProductCSV._Product p1 = ekibenList.get(arg1);
				return (p0.getPrice() - p1.getPrice());
			}
		});

		// The ListView is sized and placed before changeList(1) gives it its first adapter.
		ListView listView = (ListView)act.findViewById(__("listview"));
		Util.setImageSize(act, listView, 640, 718);
		Util.setPosition(act, listView, 0, 86);

		//----------------
		// とりあえず
		//----------------
		changeList(1);

		//----------------
		// Footer
		//----------------
		BitmapFactory.Options opts1;
		opts1 = new BitmapFactory.Options();
		opts1.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeResource(res, _drawable("ekiben_footer_ekibenmakes"), opts1); 
		mBitmapList.put(_drawable("ekiben_footer_ekibenmakes"), bitmap);
		imageView = (ImageView)act.findViewById(__("footer"));
		imageView.setImageBitmap(bitmap);
		mImageViewList.add(imageView);
		imageView.setImageBitmap(Util.setBitmapSize(act, bitmap, 640, 60));
		Util.setPosition(act, imageView, 0, 802);

		//----------------
		// 残りキャパシティ
		//----------------
		View view = act.findViewById(__("capacity_label"));
		Util.setImageSize(act, view, 100, 50);
		Util.setPosition(act, view, 100, 807);

		// Runs again after the capacity label has been sized and positioned; mCurrentChouriId is
		// already 1 here, so buki slots are counted.
		updateAmount();

		//----------------
		// Footer
		//----------------
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeResource(res, _drawable("recipe_btn_back"), opts); 
		mBitmapList.put(_drawable("recipe_btn_back"), bitmap);
		imageView = (ImageView)act.findViewById(__("exit_button"));
		imageView.setImageBitmap(bitmap);
		mImageViewList.add(imageView);
		imageView.setImageBitmap(Util.setBitmapSize(act, bitmap, 250, 60));
		Util.setPosition(act, imageView, 410, 802);

		//----------------
		// 広告
		//----------------
		setWebView(
				__("webview_shop_make"), 
				_string("ad03"), 
				640, 
				100);

		//----------------
		// Controller
		//----------------
		mController = new ShopMakeViewController();
		// The controller is created last, once every view it may look up exists.
		mController.setup(act, parent, this);
	}

	//--------------------------------
	// Destroy
	//--------------------------------

	@Override
	public void destroy() {
		// The mDestroyed guard turns a second destroy into a no-op; the controller is released
		// before the adapter and the base class.
		if(!mDestroyed) {
			if(mController != null) {
				mController.destroy();
				mController = null;
			}

			cleanListView();
			super.destroy();
		}
	}

	//--------------------------------
	// Events
	//--------------------------------

	public void next() {
		// Wraps forward: from 6, 7 becomes 1.
		int id = mCurrentChouriId + 1;
		if(id > 6) {
			id = 1;
		}

		changeList(id);
	}

	public void prev() {
		// Wraps backward: from 1, 0 becomes 6.
		int id = mCurrentChouriId - 1;
		if(id < 1) {
			id = 6;
		}

		changeList(id);
	}

	public void changeList(int id) {
		// The old adapter loses its listener and is destroyed before the new one replaces it.
		cleanListView();

		List<Integer> list;
		// Any id other than 1–5, such as 0 or 7, selects the sixth list; the adapter gets a copy,
		// so the list built in setup stays unchanged.
		switch(id) {
		case 1:
			list = new ArrayList<Integer>(mChouri1List);
			break;
		case 2:
			list = new ArrayList<Integer>(mChouri2List);
			break;
		case 3:
			list = new ArrayList<Integer>(mChouri3List);
			break;
		case 4:
			list = new ArrayList<Integer>(mChouri4List);
			break;
		case 5:
			list = new ArrayList<Integer>(mChouri5List);
			break;
		default:
			list = new ArrayList<Integer>(mChouri6List);
			break;
		}

		mAdapter = new EkibenArrayAdapter(mActivity, _layout("listview_ekiben"), list);
		mAdapter.setOnListViewClickListener(new IListViewClickListener() {
			@Override
			public void onClickListView(View v, Object obj) {
				// The row object is cast to Integer as the product id, the slot and stock handling
				// runs, then _XnosOverlayView.setScene(10) is called.
				ShopMakeView.this.onClickListView(v, (Integer) obj);

				_XnosOverlayView.setScene(10);
			}
		});

		ListView listView = (ListView)mActivity.findViewById(__("listview"));
		listView.setAdapter(mAdapter);

		//----------------
		// Title
		//----------------
		int headerId = _drawable("ekiben_header_chouri" + String.valueOf(id));

		// Reuses the header decoded in setup for this id and scales it to 640 by 86.
		Bitmap bitmap = mBitmapList.get(headerId); 
		ImageView imageView = (ImageView)mActivity.findViewById(__("title_bar_shop_make"));
		imageView.setImageBitmap(Util.setBitmapSize(mActivity, bitmap, 640, 86));

		View view = mActivity.findViewById(__("no_item_label"));
		// An empty list shows no_item_label instead of rows.
		view.setVisibility((list.size() == 0)?View.VISIBLE:View.INVISIBLE);

		// Stored before updateAmount so the label counts the slot kind of the newly shown list.
		mCurrentChouriId = id;

		updateAmount();
	}

	/**
	 * Both checks allow calling this from destroy and from the first changeList, when no adapter
	 * exists yet.
	 */
	private void cleanListView() {
		ListView listView = (ListView)mActivity.findViewById(__("listview"));
		if(listView != null) {
			listView.setAdapter(null);
		}

		if(mAdapter != null) {
			mAdapter.setOnListViewClickListener(null);
			mAdapter.destroy();
			mAdapter = null;
		}
	}

	// 選んだ駅弁を作って販売枠に入れる
	private void onClickListView(View v, int ekibenId) {
		// SLOT を確保
		int salingSlot = -1;
		// The scan takes the first slot holding -1; if none does, salingSlot becomes maxSlot,
		// meaning full. With mMaxBuki 6 and slots 0–5 filled, salingSlot is 6 and the full branch
		// runs.
		int maxSlot = -1;

		switch(mCurrentChouriId) {
		case 1:
		case 2:
			maxSlot = mMaxBuki;
			for(int i = 0; i < maxSlot; i++) {
				long salingId = PrefDAO.getSalingBuki(mActivity, i);
				if(salingId == -1L) {
					salingSlot = i;
					break;
				}
			}

			break;
		default:
			maxSlot = mMaxDougu;
			for(int i = 0; i < maxSlot; i++) {
				long salingId = PrefDAO.getSalingDougu(mActivity, i);
				if(salingId == -1L) {
					salingSlot = i;
					break;
				}
			}

			break;
		}

		if(salingSlot == -1) {
			salingSlot = maxSlot;
		}

		//----------------
		// Slotがオーバーか未確認
		//----------------
		if(maxSlot != salingSlot) {
			//----------------
			// これを作る材料がまだあるか確認
			//----------------
			final ProductCSV._Product ekiben = ProductCSV.getInstance(mActivity).get(ekibenId);
			// The check runs over the whole recipe before anything is consumed, so a failure
			// leaves all stock unchanged.
			List<Integer> ekibenRecipeList = ekiben.getRecipeSyokuzai();

			int n = ekibenRecipeList.size();
			SparseIntArray ary = new SparseIntArray();

			for(int i = 0; i < n; i++) {
				int syokuzaiId = ekibenRecipeList.get(i);

				// k counts how often this ingredient has appeared so far, so a repeat needs more
				// stock: recipe [3,3,7] with one of ingredient 3 fails at the second 3 (k=2 > 1).
				int k = ary.get(syokuzaiId, 0) + 1;
				ary.put(syokuzaiId, k);

				if(PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId) < k) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(_string("MSG_SYOKUZAI_NOT_ENOUGH"));
					builder.setPositiveButton("OK", null);
					AlertDialog alert = builder.create();
					alert.show();

					return;
				}
			}

			//----------------
			// 調理の効果音
			//----------------
			switch(mCurrentChouriId) {
			case 1:
				Sound.cookSonomama.start();
				break;
			case 2:
				Sound.cookCollaboRice.start();
				break;
			case 3:
				Sound.cookYakuItameru.start();
				break;
			case 4:
				Sound.cookNikomu.start();
				break;
			case 5:
				Sound.cookAgeru.start();
				break;
			case 6:
				Sound.cookMusu.start();
				break;
			}

			// Subtracts one per recipe entry, so a repeated ingredient is consumed once per
			// repeat, matching the count checked above.
			for(int i = 0; i < n; i++) {
				int syokuzaiId = ekibenRecipeList.get(i);
				int amount = PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId);
				PrefDAO.setSyokuzaiAmount(mActivity, syokuzaiId, amount - 1);
			}

			// 作成時刻と駅弁IDを一つの値にまとめる
			long salingId = (new Date()).getTime() * 1000 + ekibenId;

			// The value is milliseconds times 1000 plus the id, e.g. 5 ms and id 42 give 5042; for
			// nonnegative ids it is never -1, so the slot no longer reads as empty.
			if(mCurrentChouriId == 1 || mCurrentChouriId == 2) {
				PrefDAO.setSalingBuki(mActivity, salingSlot, salingId);
			} else {
				PrefDAO.setSalingDougu(mActivity, salingSlot, salingId);
			}

			// Tells the adapter to redraw its rows now that stock has changed, then refreshes the
			// free-slot count.
			mAdapter.notifyDataSetChanged();

			updateAmount();
		} else {
			//----------------
			// しまうところがない
			//----------------
			Sound.closeTouch.start();

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			String msg;
			if(mCurrentChouriId == 1 || mCurrentChouriId == 2) {
				msg = mActivity.getString(_string("MSG_PRODUCT_SELLING_MAX_BUKI"));
			} else {
				msg = mActivity.getString(_string("MSG_PRODUCT_SELLING_MAX_DOUGU"));
			}

			// Only the last slot of each kind (limit minus one) is read; if it holds -1, that
			// kind's extra message is appended.
			if(PrefDAO.getSalingBuki(mActivity, mMaxBuki - 1) == -1) {
				msg += "\n" + mActivity.getString(_string("MSG_PRODUCT_SELLING_MORE_BUKI"));
			}

			if(PrefDAO.getSalingDougu(mActivity, mMaxDougu - 1) == -1) {
				msg += "\n" + mActivity.getString(_string("MSG_PRODUCT_SELLING_MORE_DOUGU"));
			}

			builder.setMessage(msg);
			builder.setPositiveButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Repeats the slot scan from onClickListView and shows maxSlot minus the first empty index.
	 * With mMaxDougu 5 and slots 0–2 filled, it shows 2; when all are filled, it shows 0. When
	 * mCurrentChouriId is 0, the default branch counts dougu slots.
	 */
	private void updateAmount() {
		int salingSlot = -1;
		int maxSlot = -1;

		switch(mCurrentChouriId) {
		case 1:
		case 2:
			maxSlot = mMaxBuki;
			for(int i = 0; i < maxSlot; i++) {
				long salingId = PrefDAO.getSalingBuki(mActivity, i);
				if(salingId == -1L) {
					salingSlot = i;
					break;
				}
			}

			break;
		default:
			maxSlot = mMaxDougu;
			for(int i = 0; i < maxSlot; i++) {
				long salingId = PrefDAO.getSalingDougu(mActivity, i);
				if(salingId == -1L) {
					salingSlot = i;
					break;
				}
			}

			break;
		}

		if(salingSlot == -1) {
			salingSlot = maxSlot;
		}

		int amount = maxSlot - salingSlot;
		TextView textView = (TextView)mActivity.findViewById(__("capacity_label"));
		textView.setText(String.valueOf(amount));
	}
}
