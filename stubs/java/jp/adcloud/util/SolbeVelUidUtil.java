/*
 * Stand-in for the ad SDK's SolbeVelUidUtil, which can't be had here.
 * It makes one unique id for this install and keeps it in the app's preferences.
 * Only the members that SolbeVelView calls.
 */
package jp.adcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SolbeVelUidUtil {
	private final SharedPreferences pref;

	private SolbeVelUidUtil(Context context) {
		pref = context.getSharedPreferences("SolbeVelUid", Context.MODE_PRIVATE);
	}

	public static SolbeVelUidUtil getInstance(Context context, String userAgent) {
		return new SolbeVelUidUtil(context);
	}

	public String getUid() {
		String uid = pref.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
