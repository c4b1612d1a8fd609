package com.symerix.ad;

import com.symerix.BuildConfig;

public class AdsManager {

	/** Only a release build pushes ads. */
	public static boolean checkCanPush() {
		return !BuildConfig.DEBUG;
	}
}
