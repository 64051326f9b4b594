// Stand-in for the Amazon Mobile Ads SDK (no ad network here): an interstitial that never fills,
// so nothing is ever shown and its listener is never called.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setListener(DefaultAdListener listener) {
	}

	public void loadAd() {
	}

	public void showAd() {
	}
}
