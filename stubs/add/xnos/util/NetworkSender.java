/*
 * Stand-in for the xnos SDK's NetworkSender (outside code). In the app it posts a player's values
 * to the maker's server; there is no server here, so execute() sends nothing.
 */
package add.xnos.util;

import android.content.Context;

public class NetworkSender {

	public NetworkSender(String uid, String a, String b, String c, Context ctx) {
	}

	public void execute() {
	}
}
