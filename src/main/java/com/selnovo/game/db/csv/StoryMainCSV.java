/*
 * Loads the "story_main" table once: each row is a story level with a total sales target, a
 * created-recipe target, a title and a body text. getNextLevel compares PrefDAO's total sales and
 * ProductCSV's created count with each level in ascending order. StoryPopup reads the title and
 * text by level through get.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import com.selnovo.game.db.PrefDAO;

import java.io.IOException;
import java.util.List;

import jp.myem.lib.CSVReader;
import jp.myem.lib.Util;

/**
 * レベル, 目標累計売上, 目標レシピ数, タイトル, 本文
 */
public final class StoryMainCSV extends AbstractCSV
{
	/**
	 * Built on the first getInstance call with that call's Context and then reused.
	 */
	private static StoryMainCSV sInstance = null;

	/**
	 * Keyed by story level, from 0.
	 */
	public SparseArray<_StoryMain> mMap = new SparseArray<_StoryMain>();

	public static StoryMainCSV getInstance(Context ctx)
	{
		if(sInstance == null) sInstance = new StoryMainCSV(ctx);
		return sInstance;
	}

	private StoryMainCSV(Context ctx)
	{
		loadConfig(ctx);
	}

	public _StoryMain get(int level)
	{
		// Returns null for a level not in the table.
		return mMap.get(level, null);
	}

	/**
	 * The lowest level whose total sales (Uriage) or created-ekiben target is not reached yet, or
	 * -1 once every level is reached.
	 */
	public int getNextLevel(Context ctx)
	{
		// Both totals are read once, before the loop.
		int uriage  = PrefDAO.getUriage(ctx);
		int created = ProductCSV.getInstance(ctx).getCreated(ctx);
		int size = mMap.size();
		for(int i=0; i<size; i++)
		{
			_StoryMain s = mMap.valueAt(i);
			// SparseArray iterates keys in ascending order, so the lowest level still missing
			// either target wins. Example: level 0 needs (0, 0) and level 1 needs (1000, 2); with
			// sales of 1500 and 1 created, level 0 is reached, and level 1 fails on 1 < 2, so 1 is
			// returned.
			if(uriage < s.getTotalEarnings() || created < s.getRecipeAchievement()) return s.getLevel();
		}
		// An empty table also gives -1.
		return -1;
	}

	@Override
	protected void loadConfig(Context ctx)
	{
		List<String[]> list = null;
		try {
			list = CSVReader.read(ctx, Util.getId(ctx, "story_main", "raw"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// If the read throws, the table stays empty and getNextLevel answers -1 at once.
		int size = (list == null) ? 0 : list.size();

		for(int i=0; i<size; i++)
		{
			String[] line = list.get(i);
			int level = Integer.parseInt(line[0]);
			// A repeated level replaces the earlier row.
			mMap.put(level, new _StoryMain(level,
										   Integer.parseInt(line[1]),
										   Integer.parseInt(line[2]),
										   line[3],
										   line[4]));
		}
	}

	public final class _StoryMain
	{
		private final int    mLevel;
		private final int    mTotalEarnings;
		private final int    mRecipeAchievement;
		private final String mTitle;
		private final String mText;
		public int    getLevel()             { return mLevel; }
		public int    getTotalEarnings()     { return mTotalEarnings; }
		public int    getRecipeAchievement() { return mRecipeAchievement; }
		public String getTitle()             { return mTitle; }
		public String getText()              { return mText; }

		public _StoryMain(int level, int totalEarnings, int recipeAchievement, String title, String text)
		{
			mLevel             = level;
			mTotalEarnings     = totalEarnings;
			mRecipeAchievement = recipeAchievement;
			mTitle             = title;
			mText              = text;
		}
	}
}
