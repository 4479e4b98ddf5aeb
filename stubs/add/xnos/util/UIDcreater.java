/*
 * Stand-in for the xnos SDK's UIDcreater (outside code): one id for this install, generated on the
 * first call and kept in its own preferences file.
 */
package add.xnos.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UIDcreater {

	private static final String PREF_NAME = "xnos_uid";
	private static final String KEY = "uid";

	private UIDcreater() {}

	public static String getUID(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String uid = sp.getString(KEY, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			sp.edit().putString(KEY, uid).commit();
		}
		return uid;
	}
}
