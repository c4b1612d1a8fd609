// Stand-in for the banner view of Baidu's appx ad SDK, which no registry serves. It shows no ad:
// no ad can be loaded, so it tells its listener that loading failed.
package com.baidu.appx;

import android.app.Activity;
import android.view.View;

public class BDBannerAd extends View {

	public interface BannerAdListener {
		void onAdvertisementDataDidLoadFailure();

		void onAdvertisementDataDidLoadSuccess();

		void onAdvertisementViewDidClick();

		void onAdvertisementViewDidShow();

		void onAdvertisementViewWillStartNewIntent();
	}

	public BDBannerAd(Activity activity, String appKey, String adId) {
		super(activity);
	}

	public void setAdListener(BannerAdListener listener) {
		listener.onAdvertisementDataDidLoadFailure();
	}
}
