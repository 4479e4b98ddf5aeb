/*
 * Stand-in for the xnos SDK's NetworkSenderSupporter (outside code). In the app these checks
 * report progress to the maker's server; there is no server here, so they send nothing.
 */
package add.xnos;

import android.content.Context;

public final class NetworkSenderSupporter {

	private NetworkSenderSupporter() {}

	public static void chk_setMoney(Context c, int money) {
	}

	public static void chk_isEkibenCreated(Context c) {
	}

	public static void chk_setSyokuzaiAmount(Context c) {
	}
}
