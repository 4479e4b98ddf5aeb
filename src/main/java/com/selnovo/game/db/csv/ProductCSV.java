/*
 * Loads the "product" table once: each ekiben row holds a name, station id, cooking method number,
 * ingredient id list, price and zukan text, keyed by id. getCreated counts the rows that PrefDAO
 * flags as created, and StoryMainCSV compares that count with its level targets. The town shop
 * flags rows created by matching getStationId against a bought ticket id.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import com.selnovo.game.db.PrefDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * id, 駅弁名, 駅ID, 調理方法, 材料, 値段, 図鑑説明
 */
public final class ProductCSV extends AbstractCSV
{
	/**
	 * Built on the first getInstance call with that call's Context and then reused.
	 */
	private static ProductCSV sInstance = null;

	private SparseArray<_Product> mMap = new SparseArray<_Product>();

	public static ProductCSV getInstance(Context ctx)
	{
		if(sInstance == null) sInstance = new ProductCSV(ctx);
		return sInstance;
	}

	private ProductCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	public _Product get(int id)
	{
		// Returns null for an id not in the table.
		return mMap.get(id, null);
	}

	public SparseArray<_Product> getAll()
	{
		return mMap;
	}

	public String getName(int id)
	{
		_Product p = mMap.get(id, null);
		// Null when the id is not in the table.
		return (p != null) ? p.getName() : null;
	}

	/**
	 * How many ekiben have been created so far.
	 */
	public int getCreated(Context ctx)
	{
		// Only ids present in this table are checked: with three products of which two are
		// flagged, the result is 2, and a flag saved for an id outside the table is never counted.
		int count = 0;
		int size = mMap.size();
		for(int i=0; i<size; i++)
		{
			if(PrefDAO.isEkibenCreated(ctx, mMap.keyAt(i))) count++;
		}
		return count;
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "product", "raw"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// If the read throws, the trace is printed and the table stays empty, so getCreated
		// returns 0.
		int size = (list == null) ? 0 : list.size();

		for(int i=0; i<size; i++)
		{
			String[] line = list.get(i);
			int    id          = Integer.parseInt(line[0]);
			String name        = line[1];
			int    stationId   = Integer.parseInt(line[2]);
			// Column 3 holds the cooking method as a number.
			int    recipeCook  = Integer.parseInt(line[3]);
			// Dot-separated ingredient ids; an id listed twice is needed twice.
			List<Integer> recipeSyokuzai = new ArrayList<Integer>();
			// Example: "4.4.7" gives [4, 4, 7]. The cell must hold at least one integer, since
			// parseInt throws NumberFormatException on an empty piece.
			for(String s : line[4].split("\\.")) recipeSyokuzai.add(Integer.parseInt(s));
			int    price       = Integer.parseInt(line[5]);
			String descZukan   = line[6];

			// A repeated id replaces the earlier row.
			mMap.put(id, new _Product(id, name, stationId, recipeCook, recipeSyokuzai, price, descZukan));
		}
	}

	public final class _Product
	{
		private final int           mId;
		private final String        mName;
		private final int           mStationId;
		private final int           mRecipeCook;
		/**
		 * The parsed list is stored and returned as is, so a caller that changes it changes the
		 * table.
		 */
		private final List<Integer> mRecipeSyokuzai;
		private final int           mPrice;
		private final String        mDescZukan;
		public int           getId()             { return mId; }
		public String        getName()           { return mName; }
		public int           getStationId()      { return mStationId; }
		public int           getRecipeCook()     { return mRecipeCook; }
		public List<Integer> getRecipeSyokuzai() { return mRecipeSyokuzai; }
		public int           getPrice()          { return mPrice; }
		public String        getDescZukan()      { return mDescZukan; }

		public _Product(int id,
						String name,
						int stationId,
						int recipeCook,
						List<Integer> recipeSyokuzai,
						int price,
						String descZukan)
		{
			mId             = id;
			mName           = name;
			mStationId      = stationId;
			mRecipeCook     = recipeCook;
			mRecipeSyokuzai = recipeSyokuzai;
			mPrice          = price;
			mDescZukan      = descZukan;
		}
	}
}
