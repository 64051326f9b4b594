// Stand-in for the Inneractive ads SDK (no ad network here): an interstitial that never fills, so
// it is never ready, shows nothing and never calls its listener.
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveInterstitialView {

	public interface InneractiveInterstitialAdListener {
		void inneractiveInterstitialLoaded(InneractiveInterstitialView interstitial);
		void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView interstitial);
		void inneractiveInterstitialFailed(InneractiveInterstitialView interstitial, InneractiveErrorCode errCode);
		void inneractiveInterstitialShown(InneractiveInterstitialView interstitial);
		void inneractiveInterstitialClicked(InneractiveInterstitialView interstitial);
		void inneractiveInterstitialDismissed(InneractiveInterstitialView interstitial);
		void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView interstitial);
	}

	public InneractiveInterstitialView(Context context, String appId) {
	}

	public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
	}

	/**
	 * Fetches nothing; the real call requests an ad from the network.
	 */
	public void loadAd() {
	}

	public boolean isReady() {
		return false;
	}

	public void showAd() {
	}
}
