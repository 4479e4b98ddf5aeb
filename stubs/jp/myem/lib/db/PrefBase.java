/*
 * Stand-in for the jp.myem.lib framework's PrefBase (outside code): one preferences file that the
 * game's DAO reads through getSettings and writes through getEditor.
 */
package jp.myem.lib.db;

import add.xnos.util.CaverPreferences;

import android.content.Context;

public class PrefBase {

	public static final String PREF_NAME = "game_settings";

	protected static CaverPreferences getSettings(Context c) {
		return new CaverPreferences(c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
	}

	protected static CaverPreferences.Editor getEditor(Context c) {
		return getSettings(c).edit();
	}
}
