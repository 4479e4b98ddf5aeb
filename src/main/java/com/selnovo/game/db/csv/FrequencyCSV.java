/*
 * Loads the "frequency" raw table once into a map from a kakuritsu value to its number of draw
 * slots, and hands it out through a lazily built singleton.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.List;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * 確率, 出現数
 */
public final class FrequencyCSV extends AbstractCSV
{
	/**
	 * Built on the first getInstance call with that call's Context; the Context passed on later
	 * calls is ignored.
	 */
	private static FrequencyCSV sInstance = null;

	/**
	 * kakuritsu -> number of draw slots.
	 */
	private SparseIntArray mMap = new SparseIntArray();

	public static FrequencyCSV getInstance(Context ctx)
	{
		if(sInstance == null) sInstance = new FrequencyCSV(ctx);
		return sInstance;
	}

	private FrequencyCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	/**
	 * An unknown kakuritsu gives 0 slots.
	 */
	public int get(int kakuritsu)
	{
		return mMap.get(kakuritsu, 0);
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "frequency", "raw"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// If the read throws, the trace is printed and the map stays empty, so every get returns
		// 0.
		int size = (list == null) ? 0 : list.size();

		for(int i=0; i<size; i++)
		{
			String[] line = list.get(i);
			// Both cells must parse as integers or NumberFormatException ends the load; a repeated
			// kakuritsu keeps the later row.
			mMap.put(Integer.parseInt(line[0]), Integer.parseInt(line[1]));
		}
	}
}
