/*
 * Declares the platform services that the shared game code calls through one object: connectivity,
 * toasts, push provider and token, ads and interstitials, purchases, progress dialogs, camera and
 * gallery, and device facts such as language, ID, versions and screen size.
 */
package com.beltenia.iscopone;

public interface ActionResolver {

	boolean isDeviceConnected();
	void showToast(final CharSequence text);
	String getPushProvider();
	String getPushToken();
	void showEndRoundInterstitial();
	boolean packageExists(String targetPackage);
	int getPurchaseStatus();
	void setAmazonBannerOnEndRound(boolean onOff);
	void disableAds();
	void purchaseItem(String itemToPurchase);
	void enableAds(int[] sizes, int alignX);
	void showAdColonyAd();
	void showProgressDialog(String title, String text, int maxprogress, int progressstyle);
	void hideProgressDialog();
	String launchCamera();
	String launchGallery();
	String getLanguage();
	String getDeviceID();
	int getAndroidVersion();
	int getDisplayInches();
	int getAppVersion();
	int getAdsClicks();

}
