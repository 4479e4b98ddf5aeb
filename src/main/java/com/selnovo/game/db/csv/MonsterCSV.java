/*
 * Loads the monster raw CSV once into an id-keyed table of immutable _Monster rows and answers
 * lookups against it. getInstance builds the single instance, and its constructor parses every row
 * before any getter can run, so the table does not change afterwards. The per-field getters return
 * -1 or null for an unknown id instead of throwing. getAllByArea filters the table by area and
 * memoizes each result per area.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * id, 動物名, エリア, 確率, 関連食材, 関連アイテム, 関連雑貨, 好きな食材, 図鑑説明
 */
public final class MonsterCSV extends AbstractCSV
{
	/**
	 * Created on the first getInstance call and reused on every later call, whatever Context is
	 * passed then.
	 */
	private static MonsterCSV sInstance = null;

	private SparseArray<_Monster> mMap        = new SparseArray<_Monster>();
	/**
	 * Area mapped to an id-to-row subset, built lazily by getAllByArea and never cleared. That
	 * stays correct only because mMap is filled once, in the constructor.
	 */
	private SparseArray<SparseArray<_Monster>> mMapCache = new SparseArray<SparseArray<_Monster>>();

	public static MonsterCSV getInstance(Context ctx)
	{
		if(sInstance == null) sInstance = new MonsterCSV(ctx);
		return sInstance;
	}

	private MonsterCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	public _Monster get(int id)
	{
		return mMap.get(id, null);
	}

	/**
	 * Returns the live internal table, not a copy, so a caller that puts or removes entries
	 * changes what every other getter sees.
	 */
	public SparseArray<_Monster> getAll()
	{
		return mMap;
	}

	/**
	 * The first call for an area scans the whole table and caches the subset, and later calls
	 * return that same SparseArray. An area with no monsters yields an empty array, which is also
	 * cached. Example: rows 4 (area 2), 9 (area 1) and 11 (area 2) give {4, 11} for area 2.
	 */
	public SparseArray<_Monster> getAllByArea(int area)
	{
		SparseArray<_Monster> list = mMapCache.get(area, null);
		if(list == null) {
			list = new SparseArray<_Monster>();
			int size = mMap.size();
			for(int i=0;i<size;i++) {
				int key = mMap.keyAt(i);
				_Monster m = mMap.get(key);
				if(m.getArea() == area) {
					list.put(m.getId(), m);
				}
			}
			mMapCache.put(area, list);
		}
		return list;
	}

	public String getName(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m != null) ? m.getName() : null;
	}

	public int getArea(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m == null) ? -1 : m.getArea();
	}

	public int getKakuritsu(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m == null) ? -1 : m.getKakuritsu();
	}

	public int getRelatedSyokuzaiId(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m == null) ? -1 : m.getRelatedSyokuzaiId();
	}

	public int getRelatedZakkaId(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m == null) ? -1 : m.getRelatedZakkaId();
	}

	public int getRelatedItemId(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m == null) ? -1 : m.getRelatedItemId();
	}

	/**
	 * An unknown id gets a fresh empty list; a known id gets the row's stored list itself, so
	 * edits made by the caller persist in the row.
	 */
	public List<Integer> getPreferredSyokuzaiIdList(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m == null) ? new ArrayList<Integer>() : m.getPreferredSyokuzaiIdList();
	}

	public String getDescZukan(int id)
	{
		_Monster m = mMap.get(id, null);
		return (m != null) ? m.getDescZukan() : null;
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		// A read failure is only logged, which leaves list null and size 0, so the table stays
		// empty and later lookups return -1, null or empty lists.
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "monster", "raw"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		int size = (list == null) ? 0 : list.size();

		for(int i=0; i<size; i++)
		{
			// Each row needs at least nine columns, with integer text in columns 0 and 2 to 6, or
			// parsing throws out of the constructor. A repeated id replaces the earlier row.
			String[] line = list.get(i);
			int    id                    = Integer.parseInt(line[0]);
			String name                  = line[1];
			int    area                  = Integer.parseInt(line[2]);
			int    kakuritsu             = Integer.parseInt(line[3]);
			int    relatedSyokuzaiId     = Integer.parseInt(line[4]);
			// Column 5 is the item id and column 6 the zakka id, the reverse of SyokuzaiCSV's
			// column order.
			int    relatedItemId         = Integer.parseInt(line[5]);
			int    relatedZakkaId        = Integer.parseInt(line[6]);
			// Preferred ids share one column, separated by dots; for example "3.7.12" becomes [3,
			// 7, 12].
			List<Integer> preferredSyokuzaiIdList = parseStringToIntArray(line[7], "\\.");
			String descZukan             = line[8];

			_Monster m = new _Monster(id,
									  name,
									  area,
									  kakuritsu,
									  relatedSyokuzaiId,
									  relatedItemId,
									  relatedZakkaId,
									  preferredSyokuzaiIdList,
									  descZukan);

			mMap.put(id, m);
		}
	}

	/**
	 * Splits with a regex, so a literal dot must be escaped as the caller does. An empty string
	 * splits into one empty token and Integer.parseInt then throws, so the column must hold at
	 * least one id.
	 */
	private List<Integer> parseStringToIntArray(String str, String splitter)
	{
		String[] strList = str.split(splitter);
		int length = strList.length;

		List<Integer> list = new ArrayList<>();
		for(int i=0; i<length; i++) list.add(Integer.parseInt(strList[i]));
		return list;
	}

	/**
	 * Non-static inner class, so each row keeps a reference to the MonsterCSV that created it. All
	 * its fields are final and set only by the constructor.
	 */
	public final class _Monster
	{
		private final int            mId;
		private final String         mName;
		private final int            mArea;
		private final int            mKakuritsu;
		private final int            mRelatedSyokuzaiId;
		private final int            mRelatedZakkaId;
		private final int            mRelatedItemId;
		private final List<Integer>  mPreferredSyokuzaiIdList;
		private final String         mDescZukan;
		public int            getId()                          { return mId; }
		public String         getName()                        { return mName; }
		public int            getArea()                        { return mArea; }
		public int            getKakuritsu()                   { return mKakuritsu; }
		public int            getRelatedSyokuzaiId()           { return mRelatedSyokuzaiId; }
		public int            getRelatedZakkaId()              { return mRelatedZakkaId; }
		public int            getRelatedItemId()               { return mRelatedItemId; }
		public List<Integer>  getPreferredSyokuzaiIdList()     { return mPreferredSyokuzaiIdList; }
		public String         getDescZukan()                   { return mDescZukan; }

		public _Monster(int id,
						String name,
						int area,
						int kakuritsu,
						int relatedSyokuzaiId,
						int relatedItemId,
						int relatedZakkaId,
						List<Integer> preferredSyokuzaiIdList,
						String descZukan)
		{
			mId                   = id;
			mName                 = name;
			mArea                 = area;
			mKakuritsu            = kakuritsu;
			mRelatedSyokuzaiId    = relatedSyokuzaiId;
			mRelatedItemId        = relatedItemId;
			mRelatedZakkaId       = relatedZakkaId;
			mPreferredSyokuzaiIdList = preferredSyokuzaiIdList;
			mDescZukan            = descZukan;
		}
	}
}
