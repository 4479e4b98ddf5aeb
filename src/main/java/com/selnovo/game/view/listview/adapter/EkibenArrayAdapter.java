/*
 * Backs a list of ekiben ids. getView looks each id up in ProductCSV, shows a half-size image
 * cached by drawable id, fills in the name and price, and builds the ingredient text by counting
 * the recipe's ids against the amounts PrefDAO holds. A tap on a row passes its id to the listener
 * from setOnListViewClickListener, and destroy drops the listener, clears the items and recycles
 * the cached images.
 */
package com.selnovo.game.view.listview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import java.util.List;

import jp.myem.lib.Util;
import jp.myem.lib.view.IListViewClickListener;

/**
 * Rows of ekiben ids: image, name, price and the recipe's ingredients as "name needed/held". A tap
 * on a row hands its ekiben id to the listener.
 */
public final class EkibenArrayAdapter extends ArrayAdapter<Integer> {

	/**
	 * The same layout goes to the base adapter and is inflated for every new row.
	 */
	private final int mLayoutId;
	/**
	 * May stay null; taps are then ignored.
	 */
	private IListViewClickListener mListener;
	/** Row images keyed by drawable id; recycled by destroy. */
	private final SparseArray<Bitmap> mBitmapList = new SparseArray<Bitmap>();

	public EkibenArrayAdapter(Context context, int layoutId, List<Integer> ekibenIds) {
		super(context, layoutId, ekibenIds);
		mLayoutId = layoutId;
	}

	public void setOnListViewClickListener(IListViewClickListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context ctx = getContext();
		// A recycled row is reused and refilled in full below; only a missing one is inflated,
		// with no parent.
		View row = (convertView != null) ? convertView : View.inflate(ctx, mLayoutId, null);
		final int ekibenId = getItem(position);
		// Each id in the list must exist in the product table, because p is used below without a
		// check.
		ProductCSV._Product p = ProductCSV.getInstance(ctx).get(ekibenId);

		int drawableId = Util.getDrawableId(ctx, "ekiben_item_ekiben_" + String.valueOf(ekibenId));
		// A cache hit skips decoding; rows showing the same ekiben share one Bitmap.
		Bitmap bm = mBitmapList.get(drawableId, null);
		if (bm == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 decodes at half the width and half the height, a quarter of the
			// pixels.
			opts.inSampleSize = 2;
			bm = BitmapFactory.decodeResource(ctx.getResources(), drawableId, opts);
			mBitmapList.put(drawableId, bm);
		}
		((ImageView) row.findViewById(Util.getId(ctx, "ekiben_icon", "id"))).setImageBitmap(bm);
		((TextView) row.findViewById(Util.getId(ctx, "ekiben_name_label", "id"))).setText(p.getName());
		((TextView) row.findViewById(Util.getId(ctx, "ekiben_price_label", "id"))).setText(Util.toMoneyFormat(p.getPrice()) + "G");

		// 材料: 必要数/所持数
		SparseIntArray needed = new SparseIntArray();
		// Counts repeats: the recipe [4, 4, 7] becomes {4: 2, 7: 1}.
		for (int id : p.getRecipeSyokuzai()) needed.put(id, needed.get(id, 0) + 1);
		StringBuilder recipe = new StringBuilder();
		for (int i = 0; i < needed.size(); i++) {
			int id = needed.keyAt(i);
			// A negative stored amount shows as 0.
			int held = Math.max(0, PrefDAO.getSyokuzaiAmount(ctx, id));
			if (i > 0) recipe.append("  ");
			// Keys come out in ascending id order. With 3 of id 4 held and none of id 7, the text
			// reads "<name of 4> 2/3  <name of 7> 1/0".
			recipe.append(SyokuzaiCSV.getInstance(ctx).getName(id)).append(' ').append(needed.valueAt(i)).append('/').append(held);
		}
		((TextView) row.findViewById(Util.getId(ctx, "ekiben_recipe_label", "id"))).setText(recipe);

		// Set on every bind, so a recycled row reports the id it shows now, not the one it was
		// built for.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after binding still receives taps
				// and one cleared by destroy stops them.
				if (mListener != null) mListener.onClickListView(v, ekibenId);
			}
		});
		return row;
	}

	public void destroy() {
		mListener = null;
		clear();
		// Each cached Bitmap is recycled, so destroy belongs after the list has stopped drawing
		// these rows.
		for (int i = 0; i < mBitmapList.size(); i++) mBitmapList.valueAt(i).recycle();
		mBitmapList.clear();
	}
}
