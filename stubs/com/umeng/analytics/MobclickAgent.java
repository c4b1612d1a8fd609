// Stand-in for Umeng's analytics agent: the served releases lack the online parameters. It sends
// nothing, and as no online parameter is ever fetched, each one reads as "".
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
