/*
 * Lists the latest harvest from PrefDAO as plain text rows in a ListView, newest first, with a
 * back button to the ingredient group's SCENE_TOP. The class is not final and getTitle and getRows
 * are protected, so a subclass can change the title and rows and keep the layout and back button.
 */
package com.selnovo.game.view.syokuzai;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 収穫物一覧: the latest harvest, newest first, with a back button to the field.
 */
public class SyukakuListView extends ViewBase {

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

		View.inflate(act, _layout("syokuzai_list"), container);

		((TextView) act.findViewById(__("syokuzai_list_title"))).setText(getTitle());
		ListView listView = (ListView) act.findViewById(__("syokuzai_listview"));
		// The rows are built once during setup, so the list does not change while it is shown.
		listView.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, getRows()));

		act.findViewById(__("syokuzai_list_back_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.closeTouch.start();
				mParent.changeToView(SyokuzaiViewGroup.SCENE_TOP, SyukakuListView.this);
			}
		});
	}

	protected String getTitle() {
		return "最近の収穫";
	}

	/**
	 * Each stored entry is id * 100, plus 10 the first time that item was obtained, plus the amount.
	 */
	protected List<String> getRows() {
		// Each entry packs the id, the first-time mark and the amount into one int, as the method
		// comment describes.
		List<Integer> latest = PrefDAO.getLatestSyukakuList(mActivity);
		List<String> rows = new ArrayList<String>();
		// Reading from the last element reverses the stored order.
		for (int i = latest.size() - 1; i >= 0; i--) {
			int entry = latest.get(i);
			String name = SyokuzaiCSV.getInstance(mActivity).getName(entry / 100);
			// Example: 1213 gives id 12, an amount of 1213 % 10 = 3 and 1213 % 100 = 13 ≥ 10, so
			// the row reads "<name> ×3  NEW"; 705 gives id 7 and "×5". Only the last digit shows
			// as the amount.
			rows.add(name + " ×" + String.valueOf(entry % 10) + ((entry % 100 >= 10) ? "  NEW" : ""));
		}
		return rows;
	}

	@Override
	public void destroy() {
		// The guard makes a second destroy a no-op; the listener and adapter are detached before
		// the base destroy runs.
		if (!mDestroyed) {
			mActivity.findViewById(__("syokuzai_list_back_button")).setOnClickListener(null);
			((ListView) mActivity.findViewById(__("syokuzai_listview"))).setAdapter(null);
			super.destroy();
		}
	}
}
