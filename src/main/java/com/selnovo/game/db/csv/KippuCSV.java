/*
 * Loads the "kippu" table once into _Kippu rows (id, name, price) keyed by id, through a lazily
 * built singleton. getAll hands out the live map, which the town shop walks to list the tickets
 * not yet owned.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.util.List;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * id, 乗車券名, 値段
 */
public final class KippuCSV extends AbstractCSV
{
	private static KippuCSV sInstance = null;

	/**
	 * SparseArray keeps its keys in ascending order, so iterating getAll goes through the tickets
	 * by id.
	 */
	private SparseArray<_Kippu> mMap = new SparseArray<_Kippu>();

	public static KippuCSV getInstance(Context ctx)
	{
		if(sInstance == null) sInstance = new KippuCSV(ctx);
		return sInstance;
	}

	private KippuCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	public _Kippu get(int id)
	{
		// Returns null for an id not in the table.
		return mMap.get(id, null);
	}

	public SparseArray<_Kippu> getAll()
	{
		// Returns the internal map itself, so any change a caller makes alters the shared table.
		return mMap;
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "kippu", "raw"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// If the read throws, the trace is printed and the table stays empty.
		int size = (list == null) ? 0 : list.size();

		for(int i=0; i<size; i++)
		{
			String[] line = list.get(i);
			int id = Integer.parseInt(line[0]);
			// A repeated id replaces the earlier row.
			mMap.put(id, new _Kippu(id, line[1], Integer.parseInt(line[2])));
		}
	}

	/**
	 * A non-static inner class, so each row also holds a reference to its KippuCSV.
	 */
	public final class _Kippu
	{
		private final int    mId;
		private final String mName;
		private final int    mPrice;
		public int    getId()    { return mId; }
		public String getName()  { return mName; }
		public int    getPrice() { return mPrice; }

		public _Kippu(int id, String name, int price)
		{
			mId    = id;
			mName  = name;
			mPrice = price;
		}
	}
}
