package com.selnovo.game.view.syokuzai;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import java.util.ArrayList;
import java.util.List;

/**
 * 手持ち一覧: every ingredient held, with its amount, on the same screen as the harvest list.
 */
public final class TemochiListView extends SyukakuListView {

	@Override
	protected String getTitle() {
		return "手持ちの食材";
	}

	@Override
	protected List<String> getRows() {
		SyokuzaiCSV csv = SyokuzaiCSV.getInstance(mActivity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < csv.getSize(); i++) {
			int id = csv.getIdAt(i);
			int amount = PrefDAO.getSyokuzaiAmount(mActivity, id);
			if (amount > 0) rows.add(csv.getName(id) + " ×" + String.valueOf(amount));
		}
		return rows;
	}
}
