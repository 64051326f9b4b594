// Stand-in for the AdColony video ads SDK (no ad network here): a video of one zone that never
// fills, so show plays nothing and the listener is never called.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
	public AdColonyVideoAd(String zoneId) {
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		return this;
	}

	public void show() {
	}
}
