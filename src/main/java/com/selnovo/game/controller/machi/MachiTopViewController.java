/*
 * Runs the town screen: it shows the player's money, opens a purchase dialog for each of three
 * shop icons and sends a fourth icon to the zukan scene. openShop fills three parallel lists of
 * ids, prices and labels from the chosen shop's CSV table, leaving out tickets and zakka already
 * owned. The dialog's row index picks from those lists, and buy takes the money through PrefDAO,
 * records the goods and redraws the money label. setup must run before any tap, because every
 * listener uses the activity, parent and view it stores.
 */
package com.selnovo.game.controller.machi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.KippuCSV;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.SyokuzaiCSV;
import com.selnovo.game.db.csv.ZakkaCSV;

import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;
import jp.recipe.douguya.MainActivity;

/**
 * 町: the money label, the three shops (乗車券, 駅弁市場, 雑貨) and the record (記録 -> 図鑑).
 */
public final class MachiTopViewController extends ControllerBase {

	/**
	 * Shop numbers are used three ways: as the icon id suffix ("shop_icon_1" to "shop_icon_3"), as
	 * the switch case in openShop and buy, and as the index into SHOP_TITLE.
	 */
	private static final int SHOP_KIPPU = 1, SHOP_ICHIBA = 2, SHOP_ZAKKA = 3;

	/**
	 * Slot 0 is never read, so that SHOP_TITLE[shop] lines up with the shop numbers 1 to 3.
	 */
	private static final String[] SHOP_TITLE = { "", "乗車券", "駅弁市場", "雑貨" };

	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;

		setupMoney();

		for (int i = SHOP_KIPPU; i <= SHOP_ZAKKA; i++) {
			// Copied to a final local so that each anonymous listener captures its own shop
			// number.
			final int shop = i;
			mActivity.findViewById(__("shop_icon_" + String.valueOf(i))).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sound.buttonTouch.start();
					openShop(shop);
				}
			});
		}

		// Icon 4 is not a shop: it leaves the town for the zukan scene.
		mActivity.findViewById(__("shop_icon_4")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				mParent.changeToView(MainActivity.SCENE_ZUKAN, mView);
			}
		});
	}

	@Override
	public void destroy() {
		// Covers the three shop icons and the record icon; the null check skips an icon the
		// current layout no longer has.
		for (int i = 1; i <= 4; i++) {
			View v = mActivity.findViewById(__("shop_icon_" + String.valueOf(i)));
			if (v != null) v.setOnClickListener(null);
		}
		super.destroy();
	}

	private void setupMoney() {
		TextView t = (TextView) mActivity.findViewById(__("money_label"));
		t.setText(Util.toMoneyFormat(PrefDAO.getMoney(mActivity)) + "G");
	}

	/**
	 * Lists what the shop has for sale: tickets and zakka not held yet, or the ingredients that can
	 * be had now.
	 */
	private void openShop(final int shop) {
		// ids, prices and labels stay parallel, so index i in each describes the same dialog row,
		// and the dialog's which selects the id and price passed to buy.
		final List<Integer> ids = new ArrayList<Integer>();
		final List<Integer> prices = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();

		switch (shop) {
		case SHOP_KIPPU: {
			SparseArray<KippuCSV._Kippu> all = KippuCSV.getInstance(mActivity).getAll();
			for (int i = 0; i < all.size(); i++) {
				KippuCSV._Kippu k = all.valueAt(i);
				if (!PrefDAO.hasTicket(mActivity, k.getId())) {
					ids.add(k.getId());
					prices.add(k.getPrice());
					labels.add(k.getName());
				}
			}
		} break;
		case SHOP_ICHIBA: {
			SyokuzaiCSV csv = SyokuzaiCSV.getInstance(mActivity);
			for (int id : csv.getAllAvailableId(mActivity)) {
				ids.add(id);
				prices.add(csv.getPrice(id));
				labels.add(csv.getName(id));
			}
		} break;
		case SHOP_ZAKKA: {
			SparseArray<ZakkaCSV._Zakka> all = ZakkaCSV.getInstance(mActivity).getAll();
			for (int i = 0; i < all.size(); i++) {
				ZakkaCSV._Zakka z = all.valueAt(i);
				if (!PrefDAO.hasZakka(mActivity, z.getId())) {
					ids.add(z.getId());
					prices.add(z.getPrice());
					labels.add(z.getName());
				}
			}
		} break;
		}

		// Each row reads as the label, two spaces, the price through Util.toMoneyFormat, then "G";
		// with no goods left the array is empty and the dialog shows only its title and close
		// button.
		String[] items = new String[labels.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = labels.get(i) + "  " + Util.toMoneyFormat(prices.get(i)) + "G";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(SHOP_TITLE[shop]);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buy(shop, ids.get(which), prices.get(which));
			}
		});
		// An AlertDialog button with a null listener just dismisses the dialog.
		builder.setNegativeButton("閉じる", null);
		builder.create().show();
	}

	/**
	 * Spends the price and hands the goods over; with too little money nothing changes.
	 */
	private void buy(int shop, int id, int price) {
		int money = PrefDAO.getMoney(mActivity);
		// Example: with 500 money and a price of 800 only the message shows and nothing is saved;
		// equal money and price passes and leaves 0.
		if (money < price) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("お金が足りません。");
			builder.setPositiveButton("OK", null);
			builder.create().show();
			return;
		}

		// The money is saved before the goods are granted; the label only catches up at the end.
		PrefDAO.setMoney(mActivity, money - price);
		Sound.itemBuy.start();
		switch (shop) {
		case SHOP_KIPPU:
			// The ticket id is compared with each product's station id, so every ekiben row whose
			// station id equals this ticket id is flagged as created.
			PrefDAO.setHasTicket(mActivity, id, true);
			// the ticket's station opens its ekiben for making
			SparseArray<ProductCSV._Product> products = ProductCSV.getInstance(mActivity).getAll();
			for (int i = 0; i < products.size(); i++) {
				if (products.valueAt(i).getStationId() == id) PrefDAO.setEkibenCreated(mActivity, products.keyAt(i), true);
			}
			break;
		case SHOP_ICHIBA: {
			int amount = PrefDAO.getSyokuzaiAmount(mActivity, id);
			// A negative stored amount counts as 0 before one is added: -1 gives 1, while 3 gives
			// 4.
			PrefDAO.setSyokuzaiAmount(mActivity, id, Math.max(0, amount) + 1);
		} break;
		case SHOP_ZAKKA:
			PrefDAO.setHasZakka(mActivity, id, true);
			break;
		}
		// Redraws the money label from the value just saved.
		setupMoney();
	}
}
