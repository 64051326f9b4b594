// Stand-in for the Amazon Mobile Ads SDK (no ad network here): the app key and logging settings,
// which nothing reads.
package com.amazon.device.ads;

public class AdRegistration {
	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}

	public static void setAppKey(String appKey) {
	}
}
