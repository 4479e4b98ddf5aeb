/*
 * Loads the "zakka" table once into _Zakka rows (id, name, price) keyed by id, through a lazily
 * built singleton. getAll hands out the live map, which the town shop walks to list the zakka not
 * yet owned.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.util.List;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * id, 雑貨名, 値段
 */
public final class ZakkaCSV extends AbstractCSV
{
	private static ZakkaCSV sInstance = null;

	/**
	 * SparseArray keeps its keys in ascending order, so iterating getAll goes through the items by
	 * id.
	 */
	private SparseArray<_Zakka> mMap = new SparseArray<_Zakka>();

	public static ZakkaCSV getInstance(Context ctx)
	{
		if(sInstance == null) sInstance = new ZakkaCSV(ctx);
		return sInstance;
	}

	private ZakkaCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	public _Zakka get(int id)
	{
		// Returns null for an id not in the table.
		return mMap.get(id, null);
	}

	public SparseArray<_Zakka> getAll()
	{
		// Returns the internal map itself, so any change a caller makes alters the shared table.
		return mMap;
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "zakka", "raw"));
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
			mMap.put(id, new _Zakka(id, line[1], Integer.parseInt(line[2])));
		}
	}

	/**
	 * A non-static inner class, so each row also holds a reference to its ZakkaCSV.
	 */
	public final class _Zakka
	{
		private final int    mId;
		private final String mName;
		private final int    mPrice;
		public int    getId()    { return mId; }
		public String getName()  { return mName; }
		public int    getPrice() { return mPrice; }

		public _Zakka(int id, String name, int price)
		{
			mId    = id;
			mName  = name;
			mPrice = price;
		}
	}
}
