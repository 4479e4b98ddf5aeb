package com.selnovo.game.db.csv;

import android.content.Context;

/**
 * One table read from res/raw. Each table is a singleton that loads its rows once.
 */
public abstract class AbstractCSV
{
	protected abstract void loadConfig(Context ctx);
}
