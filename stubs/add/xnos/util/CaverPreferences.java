/*
 * Stand-in for the xnos SDK's CaverPreferences (outside code): reads and writes over Android's
 * SharedPreferences.
 */
package add.xnos.util;

import android.content.SharedPreferences;

public class CaverPreferences {

	private final SharedPreferences mPrefs;

	public CaverPreferences(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public int getInt(String key, int def) {
		return mPrefs.getInt(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}

	public long getLong(String key, long def) {
		return mPrefs.getLong(key, def);
	}

	public String getString(String key, String def) {
		return mPrefs.getString(key, def);
	}

	public Editor edit() {
		return new Editor(mPrefs.edit());
	}

	public static class Editor {

		private final SharedPreferences.Editor mEditor;

		Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor putInt(String key, int v) {
			mEditor.putInt(key, v);
			return this;
		}

		public Editor putBoolean(String key, boolean v) {
			mEditor.putBoolean(key, v);
			return this;
		}

		public Editor putLong(String key, long v) {
			mEditor.putLong(key, v);
			return this;
		}

		public Editor putString(String key, String v) {
			mEditor.putString(key, v);
			return this;
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
