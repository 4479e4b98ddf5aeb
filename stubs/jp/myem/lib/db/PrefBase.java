/*
 * Stand-in for the jp.myem.lib framework's PrefBase (outside code): one preferences file that the
 * game's DAO reads through getSettings and writes through getEditor.
 */
package jp.myem.lib.db;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefBase {

	public static final String PREF_NAME = "game_settings";

	protected static SharedPreferences getSettings(Context c) {
		return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	protected static SharedPreferences.Editor getEditor(Context c) {
		return getSettings(c).edit();
	}
}
