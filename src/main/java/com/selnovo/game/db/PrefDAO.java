/*
 * Stores game progress and settings in shared preferences through static getter and setter pairs.
 * Each getter reads from getSettings(c), and each setter writes through getEditor(c) and then
 * calls commit(). Per-item values use a key made of a fixed prefix followed by the decimal id.
 * Unset values fall back to a default, most often -1, false or 0, which callers can use to tell a
 * never-stored entry from a stored one. Some setters compare the stored value with the new one and
 * call NetworkSenderSupporter only when it changes, and addLatestSyukakuList calls
 * setSyokuzaiAmount to mark items obtained for the first time.
 */
package com.selnovo.game.db;

import add.xnos.NetworkSenderSupporter;
import add.xnos.util.NetworkSender;
import add.xnos.util.UIDcreater;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.Util;
import jp.myem.lib.db.PrefBase;

/**
 * Final, with only static members, so callers never need an instance; getSettings and getEditor
 * are called unqualified and come from PrefBase.
 */
public final class PrefDAO extends PrefBase {

	/**
	 * These strings are the stored key names and prefixes, so renaming one makes values saved
	 * under the old name unreachable, and reads then return their defaults.
	 */
	private static final String BOOT_COUNT = "BootCount";
	private static final String HELP_SHOWN = "HelpShown";
	private static final String ASK_REVIEW = "AskReview";
	private static final String MONEY = "Money";
	private static final String HAS_TICKET = "HasTicket";
	private static final String HAS_ZAKKA = "HasZakka";
	private static final String EKIBEN_CREATED = "EkibenCreated";
	private static final String MONSTER_AMOUNT = "MonsterAmount";
	private static final String SYOKUZAI_MONSTER_ID = "SyokuzaiMonsterId";
	private static final String SYOKUZAI_AMOUNT = "SyokuzaiAmount";
	private static final String SYOKUZAI_STATUS = "SyokuzaiStatus";
	private static final String SYOKUZAI_START_TIME = "SyokuzaiStartTime";
	private static final String SYOKUZAI_SYUKAKU_ITEMS = "SyokuzaiSyukakuItems";
	private static final String LATEST_SYUKAKU_LIST = "LatestSyukakuList";
	private static final String SALE_START_TIME = "SaleStartTime";
	private static final String LAST_EVO_START_TIME = "LastEvoStartTime";
	private static final String LAST_SALE_TIME = "LastSaleTime";
	private static final String SALING_PRODUCT = "SalingProduct";
	private static final String SALING_BUKI = "SalingBuki";
	private static final String SALING_DOUGU = "SalingDougu";

	private static final String SOUND_PREF = "SoundPref";

	private static final String STORY_READ = "SoryRead";

	private static final String URIAGE = "Uriage";

	private static final String STORY_LEVEL = "StoryLevel";

	public static int getBootCount(Context c) {
		// Returns 0 until setBootCount has stored a value.
		int value = getSettings(c).getInt(BOOT_COUNT, 0);
		return value;
	}

	public static void setBootCount(Context c, int v) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(BOOT_COUNT, v);
		spedit.commit();
	}

	public static Boolean isHelpShown(Context c) {
		// The value comes from getBoolean with a default, so the boxed result is never null.
		Boolean value = getSettings(c).getBoolean(HELP_SHOWN, false);
		return value;
	}

	public static void setHelpShown(Context c, boolean flag) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putBoolean(HELP_SHOWN, flag);
		spedit.commit();
	}

	public static boolean getAskReview(Context c) {
		// Defaults to true, so a fresh install reports true until setAskReview(c, false) is
		// stored.
		boolean value = getSettings(c).getBoolean(ASK_REVIEW, true);
		return value;
	}

	public static void setAskReview(Context c, boolean flag) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putBoolean(ASK_REVIEW, flag);
		spedit.commit();
	}

	public static int getMoney(Context c) {
		// The default is the DEFAULT_MONEY integer resource, found by name through Util.getId, so
		// the starting amount comes from resources until setMoney first stores a value.
		int id = Util.getId(c, "DEFAULT_MONEY", "integer");
		int defaultValue = c.getResources().getInteger(id);
		int value = getSettings(c).getInt(MONEY, defaultValue);
		return value;
	}

	public static void setMoney(Context c, int v) {
		// Reads the old amount before writing so the change check after the commit has something
		// to compare against.
		int last = getMoney(c);

		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(MONEY, v);
		
		// On every call, even when the amount is unchanged, a NetworkSender is built from the UID
		// and the amount as text and executed, before the commit.
		String uid = UIDcreater.getUID(c);
		new NetworkSender(uid, "", "", ""+v, c).execute();
		
		spedit.commit();
		// chk_setMoney runs only on a real change, and only after the new value has been
		// committed.
		if(last != v) NetworkSenderSupporter.chk_setMoney(c, v);
	}

	public static boolean hasTicket(Context c, int ekiId) {
		SharedPreferences sp = getSettings(c);
		// The key is the prefix plus the decimal id, so ekiId 3 reads "HasTicket3"; an id with no
		// stored entry gives false.
		boolean value = sp.getBoolean(HAS_TICKET + String.valueOf(ekiId), false);
		return value;
	}

	public static void setHasTicket(Context c, int ekiId, boolean flag) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putBoolean(HAS_TICKET + String.valueOf(ekiId), flag);
		spedit.commit();
	}

	public static boolean hasZakka(Context c, int zakkaId) {
		SharedPreferences sp = getSettings(c);
		boolean value = sp.getBoolean(HAS_ZAKKA + String.valueOf(zakkaId), false);
		return value;
	}

	public static void setHasZakka(Context c, int zakkaId, boolean flag) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putBoolean(HAS_ZAKKA + String.valueOf(zakkaId), flag);
		spedit.commit();
	}

	public static boolean isEkibenCreated(Context c, int ekibenId) {
		SharedPreferences sp = getSettings(c);
		boolean value = sp.getBoolean(EKIBEN_CREATED + String.valueOf(ekibenId), false);
		return value;
	}

	public static void setEkibenCreated(Context c, int ekibenId, boolean flag) {
		// Reads the previous flag so that chk_isEkibenCreated runs, after the commit, only when
		// the flag actually flips.
		boolean last = isEkibenCreated(c, ekibenId);

		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putBoolean(EKIBEN_CREATED + String.valueOf(ekibenId), flag);
		spedit.commit();
		if(last != flag) NetworkSenderSupporter.chk_isEkibenCreated(c);
	}

	public static int getMonsterAmount(Context c, int monsterId) {
		SharedPreferences sp = getSettings(c);
		// Returns -1 when nothing was ever stored, which keeps that case apart from a stored 0.
		int value = sp.getInt(MONSTER_AMOUNT + String.valueOf(monsterId), -1);
		return value;
	}

	public static void setMonsterAmount(Context c, int monsterId, int v) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(MONSTER_AMOUNT + String.valueOf(monsterId), v);
		spedit.commit();
	}

	public static int getSyokuzaiMonsterId(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		int value = sp.getInt(SYOKUZAI_MONSTER_ID + String.valueOf(id), -1);
		return value;
	}

	public static void setSyokuzaiMonsterId(Context c, int id, int monsterId) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(SYOKUZAI_MONSTER_ID + String.valueOf(id), monsterId);
		spedit.commit();
	}

	public static int getSyokuzaiAmount(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		// A result of -1 marks an id that was never stored; addLatestSyukakuList checks for it and
		// stores 0 to record a first acquisition.
		int value = sp.getInt(SYOKUZAI_AMOUNT + String.valueOf(id), -1);
		return value;
	}

	public static void setSyokuzaiAmount(Context c, int id, int v) {
		int last = getSyokuzaiAmount(c, id);

		// The upper bound comes from the PICKED_ITEM_MAX integer resource. For example, with a max
		// of 99, a request for 120 stores 99. There is no lower bound.
		int itemMaxId = Util.getId(c, "PICKED_ITEM_MAX", "integer");
		int itemMax = c.getResources().getInteger(itemMaxId);

		if (v > itemMax) {
			v = itemMax;
		}
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(SYOKUZAI_AMOUNT + String.valueOf(id), v);
		spedit.commit();
		// The comparison uses the clamped value, so asking for more than the max again when the
		// max is already stored sends no notification.
		if(last != v) NetworkSenderSupporter.chk_setSyokuzaiAmount(c);
	}

	public static int getSyokuzaiStatus(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		int value = sp.getInt(SYOKUZAI_STATUS + String.valueOf(id), -1);
		return value;
	}

	public static void setSyokuzaiStatus(Context c, int id, int status) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(SYOKUZAI_STATUS + String.valueOf(id), status);
		spedit.commit();
	}

	public static long getSyokuzaiStartTime(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		// Returns -1 when no start time has been stored for this id.
		long value = sp.getLong(SYOKUZAI_START_TIME + String.valueOf(id), -1);
		return value;
	}

	public static void setSyokuzaiStartTime(Context c, int id, long time) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putLong(SYOKUZAI_START_TIME + String.valueOf(id), time);
		spedit.commit();
	}

	public static List<Integer> getSyukakuItems(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		// The value is a comma-joined list of decimal ints. A missing or empty value splits into
		// one empty string, and the check below skips it, so the result is an empty list. A piece
		// that is not a number makes parseInt throw NumberFormatException.
		String joined = sp.getString(SYOKUZAI_SYUKAKU_ITEMS + String.valueOf(id), "");
		String[] splitted = joined.split(",");
		List<Integer> list = new ArrayList<Integer>();

		for (int i = 0; i < splitted.length; i++) {
			if (!splitted[i].equals("")) {
				int sid = Integer.parseInt(splitted[i]);
				list.add(sid);
			}
		}

		return list;
	}

	public static void setSyukakuItems(Context c, int id, List<Integer> items) {
		SharedPreferences.Editor spedit = getEditor(c);
		// TextUtils.join writes each element with toString, so [3, 12] becomes "3,12", which is
		// the format getSyukakuItems parses back.
		String joined = TextUtils.join(",", items);
		spedit.putString(SYOKUZAI_SYUKAKU_ITEMS + String.valueOf(id), joined);
		spedit.commit();
	}

	public static List<Integer> getLatestSyukakuList(Context c) {
		List<Integer> list = new ArrayList<Integer>();
		// Uses the same comma-joined format as the per-id lists. Entries are the encoded values
		// built in addLatestSyukakuList, not raw ids.
		String joined = getSettings(c).getString(LATEST_SYUKAKU_LIST, "");
		String splitted[] = joined.split(",");

		for (int i = 0; i < splitted.length; i++) {
			if (splitted[i].equals("")) {
				continue;
			}
			int val = Integer.parseInt(splitted[i]);
			list.add(val);
		}

		return list;
	}

	public static void addLatestSyukakuList(Context c, int syokuzaiId) {
		// Wraps the single id in an array so that all three overloads share one implementation.
		addLatestSyukakuList(c, new int[] { syokuzaiId });
	}

	public static void addLatestSyukakuList(Context c, List<Integer> syokuzaiIds) {
		// Unboxes into an int array; a null element would throw NullPointerException during
		// unboxing.
		int n = syokuzaiIds.size();
		int[] items = new int[n];
		for (int i = 0; i < n; i++) {
			items[i] = syokuzaiIds.get(i);
		}
		addLatestSyukakuList(c, items);
	}

	public static void addLatestSyukakuList(Context c, int[] syokuzaiIds) {
		SharedPreferences.Editor spedit = getEditor(c);
		// Reads the current list, appends one encoded entry per distinct id, trims the oldest
		// entries and writes the list back.
		List<Integer> list = getLatestSyukakuList(c);
		int n = syokuzaiIds.length;
		// Counts duplicates, so ids {5, 5, 8} give 5 to 2 and 8 to 1, which makes one entry per
		// distinct id. SparseIntArray keeps its keys sorted ascending, so entries are appended in
		// id order rather than in input order.
		SparseIntArray sparse = new SparseIntArray();
		
		for (int i = 0; i < n; i++) {
			int sid = syokuzaiIds[i];
			sparse.put(sid, sparse.get(sid, 0) + 1);
		}
		for (int i = 0; i < sparse.size(); i++) {
			int id = sparse.keyAt(i);
			int amount = sparse.get(id);
			// entry = id * 100 + 10 (first time obtained) + amount
			int value = id * 100;
			// Worked example: id 5 never obtained before, with a count of 2, gives 500 + 10 + 2 =
			// 512. The next time the same id is added it gives 502, because setSyokuzaiAmount has
			// stored 0 here. Since the old value was -1, that call also fires
			// chk_setSyokuzaiAmount.
			if (getSyokuzaiAmount(c, id) == -1) {
				value += 10;
				setSyokuzaiAmount(c, id, 0);
			}
			value += amount;
			list.add(value);
		}

		// The cap comes from the LATEST_SYOKUZAI_ITEM_MAX resource. New entries go at the end, so
		// removing index 0 drops the oldest; a max of 20 with 22 entries drops the first two.
		int maxId = Util.getId(c, "LATEST_SYOKUZAI_ITEM_MAX", "integer");
		int max = c.getResources().getInteger(maxId);
		while (list.size() > max) {
			list.remove(0);
		}

		String joined = TextUtils.join(",", list);
		spedit.putString(LATEST_SYUKAKU_LIST, joined);
		spedit.commit();
	}

	public static long getSaleStartTime(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		// Returns -1 when no sale start time was stored for this id.
		long value = sp.getLong(SALE_START_TIME + String.valueOf(id), -1);
		return value;
	}

	public static void setSaleStartTime(Context c, int id, long time) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putLong(SALE_START_TIME + String.valueOf(id), time);
		spedit.commit();
	}

	public static long getLastEvoStartTime(Context c) {
		SharedPreferences sp = getSettings(c);
		// Returns -1 until a time has been stored.
		long value = sp.getLong(LAST_EVO_START_TIME, -1);
		return value;
	}

	public static void setLastEvoStartTime(Context c, long time) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putLong(LAST_EVO_START_TIME, time);
		spedit.commit();
	}

	public static long getLastSaleTime(Context c) {
		SharedPreferences sp = getSettings(c);
		long value = sp.getLong(LAST_SALE_TIME, -1);
		return value;
	}

	public static void setLastSaleTime(Context c, long time) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putLong(LAST_SALE_TIME, time);
		spedit.commit();
	}

	public static long getSalingProduct(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		// Returns -1 when no id is stored for this slot; the product, buki and dougu variants each
		// use their own key prefix with the same slot id.
		long value = sp.getLong(SALING_PRODUCT + String.valueOf(id), -1);
		return value;
	}

	public static void setSalingProduct(Context c, int id, long salingId) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putLong(SALING_PRODUCT + String.valueOf(id), salingId);
		spedit.commit();
	}

	public static long getSalingBuki(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		long value = sp.getLong(SALING_BUKI + String.valueOf(id), -1);
		return value;
	}

	public static void setSalingBuki(Context c, int id, long salingId) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putLong(SALING_BUKI + String.valueOf(id), salingId);
		spedit.commit();
	}

	public static long getSalingDougu(Context c, int id) {
		SharedPreferences sp = getSettings(c);
		long value = sp.getLong(SALING_DOUGU + String.valueOf(id), -1);
		return value;
	}

	public static void setSalingDougu(Context c, int id, long salingId) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putLong(SALING_DOUGU + String.valueOf(id), salingId);
		spedit.commit();
	}

	public static int getSoundPref(Context c) {
		// Defaults to 1 until setSoundPref stores another value.
		int value = getSettings(c).getInt(SOUND_PREF, 1);
		return value;
	}

	public static void setSoundPref(Context c, int pref) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(SOUND_PREF, pref);
		spedit.commit();
	}

	public static boolean isStoryRead(Context c, int level) {
		SharedPreferences sp = getSettings(c);
		// Returns false for any level whose flag was never stored.
		boolean value = sp.getBoolean(STORY_READ + String.valueOf(level), false);
		return value;
	}

	public static void setStoryRead(Context c, int level, boolean value) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putBoolean(STORY_READ + String.valueOf(level), value);
		spedit.commit();
	}

	public static int getUriage(Context c) {
		// Defaults to 0 before any setUriage call.
		int value = getSettings(c).getInt(URIAGE, 0);
		return value;
	}

	public static void setUriage(Context c, int v) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(URIAGE, v);
		spedit.commit();
	}

	public static int getStoryLevel(Context c) {
		// Returns -1 until setStoryLevel has stored a level.
		int value = getSettings(c).getInt(STORY_LEVEL, -1);
		return value;
	}

	public static void setStoryLevel(Context c, int v) {
		SharedPreferences.Editor spedit = getEditor(c);
		spedit.putInt(STORY_LEVEL, v);
		spedit.commit();
	}

}
