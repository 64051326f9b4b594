// Stand-in for the AdColony video ads SDK (no ad network here): an ad, which never fills.
package com.jirbo.adcolony;

public class AdColonyAd {
	public boolean noFill() {
		return true;
	}
}
