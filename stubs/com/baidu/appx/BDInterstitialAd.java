// Stand-in for the interstitial ad of Baidu's appx ad SDK, which no registry serves. No ad is
// ever loaded, so it is never ready and shows nothing.
package com.baidu.appx;

import android.app.Activity;

public class BDInterstitialAd {

	public BDInterstitialAd(Activity activity, String appKey, String adId) {
	}

	public void loadAd() {
	}

	public boolean isLoaded() {
		return false;
	}

	public void showAd() {
	}
}
