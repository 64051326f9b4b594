// Stand-in for the Amazon Mobile Ads SDK (no ad network here): why an ad did not load.
package com.amazon.device.ads;

public interface AdError {
	String getCode();
	String getMessage();
}
