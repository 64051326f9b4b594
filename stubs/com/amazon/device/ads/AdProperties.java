// Stand-in for the Amazon Mobile Ads SDK (no ad network here): what a loaded ad is.
package com.amazon.device.ads;

public interface AdProperties {
	String getAdType();
}
