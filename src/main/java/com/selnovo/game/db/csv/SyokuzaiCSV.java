/*
 * Loads the syokuzai raw CSV once into an id-keyed table of immutable _Syokuzai rows, and builds
 * alongside it a weighted draw pool for random picks. As each row is parsed, its kakuritsu value
 * is turned into a repeat count through FrequencyCSV, and the id is appended to the pool that many
 * times. getIdByRandom draws uniformly from that pool, and getAllAvailableId filters the table
 * against saved progress read through PrefDAO. The per-field getters return -1 or null for unknown
 * ids.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.selnovo.game.db.PrefDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * id, 食材名, 種類, 確率, 関連食材, 関連雑貨, 関連アイテム, 値段, 解説
 */
public final class SyokuzaiCSV extends AbstractCSV
{
	private static SyokuzaiCSV sInstance = null;

	private SparseArray<_Syokuzai> mMap        = new SparseArray<_Syokuzai>();
	/**
	 * Draw pool with dense keys 0..n-1, each mapped to a row id. Example: id 1 with frequency 3
	 * and id 2 with frequency 1 give keys 0, 1, 2 mapped to 1 and key 3 mapped to 2, so id 1 is
	 * drawn with probability 3/4.
	 */
	private SparseIntArray         mKakuritsuMap = new SparseIntArray();

	public static SyokuzaiCSV getInstance(Context ctx)
	{
		// Makes sure the FrequencyCSV table exists before loadConfig looks up frequencies in it.
		FrequencyCSV.getInstance(ctx);
		if(sInstance == null) sInstance = new SyokuzaiCSV(ctx);
		return sInstance;
	}

	private SyokuzaiCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	public _Syokuzai get(int id)
	{
		return mMap.get(id, null);
	}

	public SparseArray<_Syokuzai> getAll()
	{
		return mMap;
	}

	public int getSize()
	{
		return mMap.size();
	}

	/**
	 * The index runs from 0 to getSize()-1, and because SparseArray keeps its keys sorted, indexes
	 * follow ascending id order.
	 */
	public int getIdAt(int index)
	{
		return mMap.keyAt(index);
	}

	/**
	 * A new Random is made on each call. With an empty pool nextInt(0) throws
	 * IllegalArgumentException, so at least one row needs a positive frequency; a row whose
	 * frequency is 0 is never drawn.
	 */
	public int getIdByRandom()
	{
		Random r = new Random();
		//---- 出現確立を考慮した乱数を生成
		int key = r.nextInt(mKakuritsuMap.size());
		int id = mKakuritsuMap.get(key);
		return id;
	}

	public List<Integer> getAllAvailableId(Context ctx)
	{
		List<Integer> list = new ArrayList<Integer>();
		int size = mMap.size();
		for(int i=0;i<size;i++)
		{
			int key = mMap.keyAt(i);
			_Syokuzai s = mMap.get(key);
			int id = s.getId();

			// A related id of 0 means no requirement. Each nonzero one must hold: the related
			// syokuzai amount is not -1, the zakka is owned, and isEkibenCreated is true for the
			// item id. PrefDAO is queried for every row on each call, and the ids come back in
			// ascending order.
			if(
				(s.getRelatedSyokuzaiId() == 0 || PrefDAO.getSyokuzaiAmount(ctx, s.getRelatedSyokuzaiId()) != -1) &&
				(s.getRelatedZakkaId()    == 0 || PrefDAO.hasZakka(ctx, s.getRelatedZakkaId())) &&
				(s.getRelatedItemId()     == 0 || PrefDAO.isEkibenCreated(ctx, s.getRelatedItemId())))
			{
				list.add(id);
			}
		}
		return list;
	}

	public String getName(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s != null) ? s.getName() : null;
	}

	public int getType(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s == null) ? -1 : s.getType();
	}

	public int getKakuritsu(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s == null) ? -1 : s.getKakuritsu();
	}

	public int getRelatedSyokuzaiId(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s == null) ? -1 : s.getRelatedSyokuzaiId();
	}

	public int getRelatedZakkaId(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s == null) ? -1 : s.getRelatedZakkaId();
	}

	public int getRelatedItemId(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s == null) ? -1 : s.getRelatedItemId();
	}

	public int getPrice(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s == null) ? -1 : s.getPrice();
	}

	public String getDescription(int id)
	{
		_Syokuzai s = mMap.get(id, null);
		return (s != null) ? s.getDescription() : null;
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		// A read failure is only logged, so the table and pool stay empty, and getIdByRandom would
		// then throw.
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "syokuzai", "raw"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		int size = (list == null) ? 0 : list.size();

		for(int i=0; i<size; i++)
		{
			String[] line = list.get(i);
			int    id                    = Integer.parseInt(line[0]);
			String name                  = line[1];
			int    type                  = Integer.parseInt(line[2]);
			int    kakuritsu             = Integer.parseInt(line[3]);
			// Columns 4 to 6 are read as syokuzai, zakka, item, while MonsterCSV reads the item
			// column before the zakka column.
			int    syokuzaiId            = Integer.parseInt(line[4]);
			int    zakkaId               = Integer.parseInt(line[5]);
			int    itemId                = Integer.parseInt(line[6]);
			int    price                 = Integer.parseInt(line[7]);
			String desc                  = line[8];

			_Syokuzai s = new _Syokuzai(id,
										name,
										type,
										kakuritsu,
										syokuzaiId,
										zakkaId,
										itemId,
										price,
										desc);
			mMap.put(id, s);


			// Appends the id freq times at the current end of the pool. This keeps the keys dense,
			// so every index below the pool size maps to an id.
			int freq = FrequencyCSV.getInstance(ctx).get(kakuritsu);
			for(int j=0;j<freq;j++)
			{
				int key = mKakuritsuMap.size();
				mKakuritsuMap.put(key, id);
			}
		}
	}

	/**
	 * Non-static inner class holding one immutable CSV row; it keeps a reference to the
	 * SyokuzaiCSV that created it.
	 */
	public final class _Syokuzai
	{
		private final int    mId;
		private final String mName;
		private final int    mType;
		private final int    mKakuritsu;
		private final int    mRelatedSyokuzaiId;
		private final int    mRelatedZakkaId;
		private final int    mRelatedItemId;
		private final int    mPrice;
		private final String mDescription;
		public int    getId()                { return mId; }
		public String getName()              { return mName; }
		public int    getType()              { return mType; }
		public int    getKakuritsu()         { return mKakuritsu; }
		public int    getRelatedSyokuzaiId() { return mRelatedSyokuzaiId; }
		public int    getRelatedZakkaId()    { return mRelatedZakkaId; }
		public int    getRelatedItemId()     { return mRelatedItemId; }
		public int    getPrice()             { return mPrice; }
		public String getDescription()       { return mDescription; }

		public _Syokuzai(int id,
						  String name,
						  int type,
						  int kakuritsu,
						  int syokuzaiId,
						  int zakkaId,
						  int itemId,
						  int price,
						  String description)
		{
			mId                   = id;
			mName                 = name;
			mType                 = type;
			mKakuritsu            = kakuritsu;
			mRelatedSyokuzaiId    = syokuzaiId;
			mRelatedZakkaId       = zakkaId;
			mRelatedItemId        = itemId;
			mPrice                = price;
			mDescription          = description;
		}
	}
}
