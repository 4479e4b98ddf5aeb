/*
 * Loads the "station" table once into _Station rows (id, name) keyed by id, through a lazily built
 * singleton; both lookups return null for an unknown id.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.util.List;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * id, 駅名
 */
public final class StationCSV extends AbstractCSV
{
	/**
	 * Built on the first getInstance call with that call's Context and then reused.
	 */
	private static StationCSV sInstance = null;

	private SparseArray<_Station> mMap = new SparseArray<_Station>();

	public static StationCSV getInstance(Context ctx)
	{
		if(sInstance == null) sInstance = new StationCSV(ctx);
		return sInstance;
	}

	private StationCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	public _Station get(int id)
	{
		return mMap.get(id, null);
	}

	public String getName(int id)
	{
		// The null check lets getName answer null instead of throwing for a missing id.
		_Station s = mMap.get(id, null);
		return (s != null) ? s.getName() : null;
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "station", "raw"));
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
			mMap.put(id, new _Station(id, line[1]));
		}
	}

	/**
	 * A non-static inner class, so each row also holds a reference to its StationCSV.
	 */
	public final class _Station
	{
		private final int    mId;
		private final String mName;
		public int    getId()   { return mId; }
		public String getName() { return mName; }

		public _Station(int id, String name)
		{
			mId   = id;
			mName = name;
		}
	}
}
