/*
 * Runs the libgdx game inside a RelativeLayout and layers ad views along its bottom edge, rotating
 * through several ad sources. Static methods post integer codes to one shared Handler:
 * setCurrentAds first posts -1 to strip every view except the game view, then posts the chosen
 * code, whose case either adds a chip-bonus banner or skips to the next adsList entry. The SDK
 * click, collapse, dismiss and video-complete callbacks record the click in preferences, most of
 * them award chips through AdsHelper, and they advance adsListIndex until sessionClicks reaches
 * maxSessionClicks, after which removeAllAds ends the rotation. onCreate must run before any
 * static method, because it assigns the layout, views, preferences and context those methods read.
 * It also registers the device for push messages and caches the registration ID in preferences
 * together with the app version.
 */
package com.beltenia.iscopone.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.beltenia.iscopone.AdsHelper;
import com.beltenia.iscopone.iScopone;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the listener for Inneractive banner and interstitial events and for AdColony ad and
 * availability events, so all of these callbacks share the static rotation state below.
 */
public class AndroidLauncher extends AndroidApplication implements InneractiveAdView.InneractiveBannerAdListener,
		InneractiveInterstitialView.InneractiveInterstitialAdListener, AdColonyAdListener, AdColonyAdAvailabilityListener {

	/**
	 * Application context, assigned in onCreate; the static showPreBanner opens its asset through
	 * it.
	 */
	static Context context;

	/**
	 * Root view of the activity. Child 0 is the game view and every later child is an ad or an
	 * overlay, which is why the -1 case removes views from index 1 onward.
	 */
	public static RelativeLayout layout;

	/*** iNNER ACTIVE ***/

	static final String TAG = "iScopone";	// used for debugging
	static final String amazonAppKey = "YOUR_AMAZON_APP_KEY";
	static final String AMAZON_LOG_TAG = "AmazonAds";
	final String INNERACTIVE_LOG_TAG = "InneractiveAds";

	static final String adColonyAppId = "YOUR_ADCOLONY_APP_ID";
	static final String adColonyZoneId = "YOUR_ADCOLONY_ZONE_ID";
	
	public static InterstitialAd amazonInterstitial;
	public static AdLayout amazonad;
	
	public static InneractiveAdView inneractiveBanner;
	public static InneractiveInterstitialView inneractiveInterstitial;

	public static AdColonyVideoAd adColonyAd;
	
	String inneractiveAppId = "YOUR_INNERACTIVE_APP_ID";
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes this class,
	 * and every case below runs on that thread.
	 */
	protected static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: -1 clears the ads and preloads both interstitials, 0 skips to the next
			// adsList entry, 2 and 3 show the 50-chip banner, 4 takes the AdColony path with the
			// 100-chip banner, and 102 hides the Amazon banner; 1 and unknown codes only log or do
			// nothing.
			switch(msg.what) {
				case 4:
					Log.e("Spot","4");
					// If AdColony has no fill, the rotation moves on under the same session cap as
					// code 0, and no banner is shown.
					if (adColonyAd.noFill()){
						Log.e("Spot","No fill adColony");
						if (sessionClicks < maxSessionClicks){
							adsListIndex++;
							// Example: with adsList {2, 4} and adsListIndex 1, the index becomes
							// 2, wraps to 0, and setCurrentAds(2) queues the 50-chip banner.
							if (adsListIndex >= adsList.length){ 
								adsListIndex = 0;
							}
							setCurrentAds(adsList[adsListIndex]);
							sessionClicks = sessionClicks+1;
						}else{
							removeAllAds();
						}		
					}
					else if(isAdsEnabled) showBonus100Chips();
					break;
				case 0:
					Log.e("Spot","0");
					// Code 0 advances only while the session cap allows it, counting the move.
					if (sessionClicks < maxSessionClicks){
						adsListIndex++;
						if (adsListIndex > adsList.length-1){ 
							adsListIndex = 0;
						}
						setCurrentAds(adsList[adsListIndex]);
						sessionClicks = sessionClicks+1;
					}else{
						removeAllAds();
					}
					break;
				case 1:
					Log.e("Spot","1");
					break;
				case 2:
					Log.e("Spot","2");
					if(isAdsEnabled) showBonus50Chips();
					break;
				case 3:
					Log.e("Spot","3");
					if(isAdsEnabled) showBonus50Chips();
					break;
				case 102:
					hideAmazonOnEndRound();
					break;
				case -1:
					if(inneractiveBanner != null) layout.removeView(inneractiveBanner);					
					if( bonus50ChipsBanner != null) layout.removeView(bonus50ChipsBanner);					
					if( bonus100ChipsBanner != null) layout.removeView(bonus100ChipsBanner);					
					// Removes everything above child 0, including the pre-banner image. When only
					// the game view is present the count is 0 and nothing is removed.
					layout.removeViews(1, layout.getChildCount() - 1);
					// Both interstitials start loading here so that a later show call can find one
					// ready.
					amazonInterstitial.loadAd();
					inneractiveInterstitial.loadAd();
					break;
				default:
					break;
			}
		}
	};

	/*** END iNNER ACTIVE ***/

	/** ADS **/
	static ImageView image;
	/**
	 * Clickable bonus banners. Each show method checks getParent before adding its banner, so a
	 * banner is never added twice.
	 */
	static View bonus50ChipsBanner;
	static View bonus100ChipsBanner;
	/**
	 * Kept static so the static click listeners can read ANDROID_ID, which is passed to
	 * AdsHelper.addChips with each award.
	 */
	static ContentResolver contentResolver;
	/**
	 * Not assigned in this class; it holds the ordered handler codes that the rotation cycles
	 * through.
	 */
	public static int[] adsList;
	
	/**
	 * Shared by ad views that use it, so changing it (such as the height set in showBonus50Chips)
	 * affects every view holding the same instance. onCreate assigns it.
	 */
	public static RelativeLayout.LayoutParams adParams;	// deve essere statico

	/**
	 * Position in adsList of the current ad. Most advances increment it and then wrap it to 0 once
	 * it reaches adsList.length.
	 */
	public static int adsListIndex = 0;
	/**
	 * Rotation steps taken this session. Each capped advance compares it with maxSessionClicks
	 * first; with the default of 0, every capped advance falls through to removeAllAds.
	 */
	public static int sessionClicks = 0;
	/** maximum number of ad rotations per session */
	public static int maxSessionClicks = 0;
	/** true while an ad rotation is active **/
	public static boolean isAdsEnabled = false;
	
	/** END ADS **/

	/************************** Push Notification **********************************/

	public static String PROPERTY_REG_ID = "registration_id";
	/**
	 * Serves as the preferences key under which the app version code is stored.
	 */
	private static final String PROPERTY_APP_VERSION = "1.0";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * The sender ID is the project number from the API Console.
	 */
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	String regid = "";
	String user_id = "";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Default shared preferences, assigned in onCreate. They hold the AdsClicks total and the
	 * cached push registration.
	 */
	static SharedPreferences preferenze;
	/**
	 * Passed to the game, and used by inneractiveBannerFailed for its connectivity check.
	 */
	ActionResolverAndroid actionResolver;

	/************************** END Push Notification **********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences and context are assigned first because getRegistrationId below reads them.
		preferenze = PreferenceManager.getDefaultSharedPreferences(this);
		context = getApplicationContext();

		// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);
			// Registration runs only when there is no valid cached ID and a network is up.
			// Otherwise regid keeps the cached value or stays empty until the next launch.
			if (regid.equals("") && isDeviceConnected()) {
				registerInBackground();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		actionResolver = new ActionResolverAndroid(this);

		// init layout for libgdx view and advertisement
		layout = new RelativeLayout(this);
		View gameView;

		// Window features are requested before setContentView adds content, which Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gameView = initializeForView(new iScopone(actionResolver), config);

		// The game view is added first so that it is child 0 and sits beneath every ad view added
		// later.
		layout.addView(gameView);
		// ad will come at bottom
		adParams = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centers the view and pins it to the bottom edge. The Amazon banner and both bonus
		// banners share this one params object.
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bonus50ChipsBanner = new View(this);

		setupInneractive();
		setupAdColony();
		// setupAmazon sets the app key before the Amazon ad objects below are created.
		setupAmazon();

		amazonInterstitial = new InterstitialAd(this);
	  	amazonInterstitial.setListener(new AmazonInterstitialListener());

		amazonad = new AdLayout(this);
		amazonad.setLayoutParams(adParams);
        amazonad.setListener(new AmazonBannerListener());
		
		InneractiveAdManager.initialize(this);

		inneractiveInterstitial = new InneractiveInterstitialView(this, inneractiveAppId);
		inneractiveInterstitial.setInterstitialAdListener(this);

		bonus50ChipsBanner = new View(this);
		bonus50ChipsBanner.setBackgroundResource(R.drawable.banner50);
		bonus50ChipsBanner.setLayoutParams(adParams);

        bonus100ChipsBanner = new View(this);
        bonus100ChipsBanner.setLayoutParams(adParams);
        bonus100ChipsBanner.setBackgroundResource(R.drawable.banner100);

		setContentView(layout);

		// This single ImageView is reused by every showPreBanner call.
		image=new ImageView(this);
		contentResolver = getContentResolver();
	}

    /**
     * Returns false when there is no active network, and otherwise whether that network is
     * connected.
     */
    public boolean isDeviceConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo == null ? false : activeNetInfo.isConnected();
    }
	
	/**
	 * Shows the vincita50chips asset full screen over the layout for 3000 ms. If the asset cannot
	 * be opened, nothing is added. The delayed removal uses a new Handler on the calling thread,
	 * so this method must run on a thread that has a Looper, as the UI callbacks here do.
	 */
	static void showPreBanner(){ 
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
		
		InputStream is = null;
		
		try {
    		is = context.getAssets().open("data/vincita50chips.jpg");
		} catch(IOException e) {
			System.out.println("unable to load pre-banner");
			e.printStackTrace();
		}
		
		if (is != null) {
	    	Bitmap bitmap =BitmapFactory.decodeStream(is);
	    	try {
	    		is.close();
	    	} catch(IOException e) {
	    		e.printStackTrace();
	    	}
	    	image.setImageBitmap(bitmap);
	    	image.bringToFront();

	    	// Because the image is shared, a second call within 3 s finds it already attached and
	    	// only brings it to the front; the first call's timer still removes it at its own
	    	// deadline.
	    	if(image.getParent() == null) {
	    		layout.addView(image, params);
	    	}               
	        
	        layout.bringChildToFront(image);
			layout.requestLayout();
			layout.invalidate();		
			
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
			    public void run() {			    	
			    	layout.removeView(image);
			    }}, 3000);
		}
		image.bringToFront();
	}

	/**
	 * Detaches the Amazon banner if it is a child of the layout; removeView does nothing for a
	 * view that is not a child.
	 */
	public static void hideAmazonOnEndRound(){ 
		layout.removeView(amazonad);
	}
	
	/**
	 * Remove tutte le pubblicità
	 */
	public static void removeAllAds(){
		// The view removal is posted rather than done here, so it runs after any messages already
		// queued, while the flag changes at once.
		handler.sendEmptyMessage(-1);
		isAdsEnabled = false;
	}
	


	/**
	 * Carica pubblicità dopo la rimozione di quelle esistenti 
	 * 
	 * @param id Id dell'adsList 
	 */
	public static void setCurrentAds(int id){
		// Queues -1 and then id on the same handler, so the clear always runs before the new ad is
		// shown. Called on the handler's thread, the queued cases run after this method returns
		// and therefore see isAdsEnabled as true.
		removeAllAds();
		handler.sendEmptyMessage(id);
		isAdsEnabled = true;
	}
	
	void setupInneractive() {
		inneractiveBanner = new InneractiveAdView(this, inneractiveAppId,
				InneractiveAdView.AdType.Banner);
		inneractiveBanner.setBannerAdListener(this);
		inneractiveBanner.setRefreshInterval(30);
	}
	
	void setupAdColony(){

		// Configures the SDK with the option string and IDs before the video ad object is built
		// for the same zone.
		AdColony.configure(this, "version:1.0,store:google", adColonyAppId, adColonyZoneId);		
		AdColony.addAdAvailabilityListener(this);
		adColonyAd = new AdColonyVideoAd(adColonyZoneId).withListener(this);
	}

	void setupAmazon() {
		// Turns logging and test mode off, then sets the app key. A failure to set the key is only
		// logged, and setup continues.
		AdRegistration.enableLogging(false);
		AdRegistration.enableTesting(false);
		
		try {
			AdRegistration.setAppKey(amazonAppKey);
		} catch (Exception e) {
			Log.e(AMAZON_LOG_TAG, "Exception thrown: " + e.toString());
		}
	}

	
	/**
	 * Adds the 50-chip banner once. Its click shows the pre-banner and the Inneractive
	 * interstitial, records the click, awards 50 chips, and advances the rotation.
	 */
	static void showBonus50Chips(){
		
		if(bonus50ChipsBanner.getParent() == null) {
			// Height 100 (pixels) is written into adParams itself, which the Amazon banner and the
			// 100-chip banner share, so they also become 100 tall once this runs.
			bonus50ChipsBanner.getLayoutParams().height = 100;
			layout.addView(bonus50ChipsBanner);
			// Loading starts when the banner appears so that the interstitial may be ready by the
			// time of the click.
			inneractiveInterstitial.loadAd();				
			bonus50ChipsBanner.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View arg0) {
					showPreBanner();
					showInneractiveInterstitial();
					
					// AdsClicks is a running total in preferences; each click reads it, adds 1 and
					// writes it back with commit.
					int clicks = preferenze.getInt( "AdsClicks", 0) + 1;				
					preferenze.edit().putInt("AdsClicks", clicks).commit();
					
					AdsHelper.addChips(50, Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID));
					
					// Example: with maxSessionClicks 3 and sessionClicks 2, this click advances
					// once and leaves sessionClicks at 3; the next click removes all ads.
					if (sessionClicks < maxSessionClicks){
						sessionClicks++;
						adsListIndex++;
							if (adsListIndex >= adsList.length){ 
							adsListIndex = 0;
						}
						setCurrentAds(adsList[adsListIndex]);
					}else{
						removeAllAds();
					}
				}
			});
		}
	}
	
    /**
     * Unlike the 50-chip banner, a click here awards no chips directly;
     * onAdColonyAdAttemptFinished grants the 100 chips.
     */
    static void showBonus100Chips() {

        if (bonus100ChipsBanner.getParent() == null) {
            // pubblicità di chips
            layout.addView(bonus100ChipsBanner, adParams);
            bonus100ChipsBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.e("chips", "assegno 100");
                    showPreBanner(); // banner speranza chips
                    showAdColony(); // pubblicità di adcolony, se c'è
                    // mostra la pubblicità, poi assegnare la chips

                    int clicks = preferenze.getInt("AdsClicks", 0) + 1;
                    preferenze.edit().putInt("AdsClicks", clicks).commit();
                    if (sessionClicks < maxSessionClicks) {
                        sessionClicks++;
                        adsListIndex++;
                        if (adsListIndex >= adsList.length) {
                            adsListIndex = 0;
                        }
                        setCurrentAds(adsList[adsListIndex]);
                    } else {
                        removeAllAds();
                    }
                }
            });
        }
    }

	/**
	 * noFill is read after show. When AdColony had nothing to play, the rotation advances under
	 * the session cap instead.
	 */
	public static void showAdColony(){
		adColonyAd.show();
		if (adColonyAd.noFill()){
			Log.e("Spot","No fill adColony");
			if (sessionClicks < maxSessionClicks){
				adsListIndex++;
				if (adsListIndex >= adsList.length){ 
					adsListIndex = 0;
				}
				setCurrentAds(adsList[adsListIndex]);
				sessionClicks = sessionClicks+1;
			}else{
				removeAllAds();
			}		
		}
	}
	
	/**
	 * If the Inneractive view exists but is not ready, nothing is shown. The Amazon interstitial
	 * is used only when that view is null.
	 */
	public static void showInneractiveInterstitial() {
		Log.e("Spot","Inner1");
		if(inneractiveInterstitial != null) {
			if(inneractiveInterstitial.isReady()) {
				Log.e("Spot","Inner2");
				inneractiveInterstitial.showAd();
			}
		}
		else
		{
			Log.e("Spot","Call amazon");
			amazonInterstitial.showAd();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Results that arrive before the helper exists are dropped here.
	    if (ActionResolverAndroid.mHelper == null) return;

	    // Pass on the activity result to the helper for handling
	    if (ActionResolverAndroid.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        Log.d("IAB", "onActivityResult handled by IABUtil.");
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The return value is ignored; the call is made for its effect of showing the recovery
		// dialog or finishing the activity.
		checkPlayServices();
		// AdColony resume and pause are paired with this activity's onResume and onPause.
		AdColony.resume( this );
	}
	
    @Override
    public void onPause()
    {
        super.onPause();
        AdColony.pause();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the banner lets the -1 handler case skip its removeView after the activity is
		// destroyed.
		if (inneractiveBanner != null) {
			inneractiveBanner.destroy();
			inneractiveBanner = null;
		}

		InneractiveAdManager.destroy();
		AdColony.removeAdAvailabilityListener(this);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				// For an unrecoverable error the activity is finished, and false is still
				// returned, so onCreate skips push registration.
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The version code is stored with the ID so that getRegistrationId can detect an app
		// update.
		final int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		preferenze.edit().putString(PROPERTY_REG_ID, regId).commit();
		preferenze.edit().putInt(PROPERTY_APP_VERSION, appVersion).commit();

	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {

		String registrationId = preferenze.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = preferenze.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// Created lazily from the application context if it is still null.
					if(gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks, which is why it runs in doInBackground. On IOException
					// nothing is stored, and the next connected launch tries again.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					Log.v("GCM", "Device registered, registration ID=" + regid);
					System.out.println("Device registered, registration ID=" + regid);

					storeRegistrationId(context, regid);

				} catch (IOException ex) {
					ex.printStackTrace();
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				System.out.println("NOTIFICHE: " + msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	public void inneractiveBannerLoaded(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveBannerLoaded ***" + banner);
	}

	@Override
	public void inneractiveDefaultBannerLoaded(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveDefaultBannerLoaded ***" + banner);
	}

	@Override
	public void inneractiveBannerFailed(InneractiveAdView banner, InneractiveErrorCode errCode) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveBannerFailed. error: "
				+ errCode.toString() + " ***");
		if (!isAdsEnabled){
            removeAllAds();
        }
		else {
			if (actionResolver.isDeviceConnected()) {
				if (adsList != null) {

					adsListIndex++;
					if (adsListIndex >= adsList.length) {
						adsListIndex = 0;
					}
					setCurrentAds(adsList[adsListIndex]);
				}
			}
		}
	}
	
	@Override
	public void inneractiveBannerClicked(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveBannerClicked ***" + banner);
		showPreBanner();
	}

	@Override
	public void inneractiveBannerExpanded(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveBannerExpanded ***" + banner);
		image.bringToFront();
	}

	@Override
	public void inneractiveBannerCollapsed(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveBannerCollapsed ***" + banner);

		// A collapse after expansion counts as a completed click: it records the click, awards 50
		// chips, and then advances or ends the rotation.
		int clicks = preferenze.getInt( "AdsClicks", 0) + 1;
		preferenze.edit().putInt("AdsClicks", clicks).commit();
		
		AdsHelper.addChips(50, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		
		// When the rotation is already off, removeAllAds clears any views still showing.
		if (!isAdsEnabled){ 
			removeAllAds(); 
		}		
		else if (sessionClicks < maxSessionClicks){
			adsListIndex++;
			if (adsListIndex >= adsList.length){ 
				adsListIndex = 0;
			}
			setCurrentAds(adsList[adsListIndex]);
			sessionClicks++;
		}else{
			removeAllAds();
		}		
	}

	@Override
	public void inneractiveBannerResized(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveBannerResized ***" + banner);
	}

	@Override
	public void inneractiveInterstitialLoaded(InneractiveInterstitialView interstitial) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveInterstitialLoaded ***" + interstitial);
	}

	@Override
	public void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView interstitial) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveDefaultInterstitialLoaded ***" + interstitial);
	}

	@Override
	public void inneractiveInterstitialFailed(InneractiveInterstitialView interstitial,
			InneractiveErrorCode errCode) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveInterstitialFailed. error: " + errCode + " ***");
		// A failed Inneractive interstitial falls back to showing the Amazon interstitial, whose
		// load the -1 case or showEndRoundInterstitial requested.
		amazonInterstitial.showAd();
	}

	@Override
	public void inneractiveInterstitialShown(InneractiveInterstitialView interstitial) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveInterstitialShown *** " + interstitial);
	}

	@Override
	public void inneractiveInterstitialClicked(InneractiveInterstitialView interstitial) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveInterstitialClicked ***");
		// Records the click but awards no chips. It bumps adsListIndex and sessionClicks without
		// wrapping the index or calling setCurrentAds, so the current ads stay until the next
		// advance.
		int clicks = preferenze.getInt( "AdsClicks", 0) + 1;
		
		preferenze.edit().putInt("AdsClicks", clicks).commit();
		if (!isAdsEnabled){
			removeAllAds(); 
		} else if (sessionClicks < maxSessionClicks){
			adsListIndex++;
			sessionClicks++;
		} 
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.inneractive.api.ads.sdk.InneractiveInterstitialAdListener#inneractiveInterstitialDismissed
	 * (com.inneractive.api.ads.sdk.InneractiveInterstitialView)
	 */
	@Override
	public void inneractiveInterstitialDismissed(InneractiveInterstitialView interstitial) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveInterstitialDismissed ***");
	}

	@Override
	public void inneractiveAdWillOpenExternalApp(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveBannerCollapsed ***" + banner);
		// Leaving for an external app is rewarded like a collapse: 50 chips, a recorded click, and
		// a capped advance.
		int clicks = preferenze.getInt( "AdsClicks", 0) + 1;
		preferenze.edit().putInt("AdsClicks", clicks).commit();
		
		AdsHelper.addChips(50, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		
		if (!isAdsEnabled){
			removeAllAds(); 
		} else {
			if (sessionClicks < maxSessionClicks){
				adsListIndex++;
				if (adsListIndex >= adsList.length){ 
					adsListIndex = 0;
				}
				setCurrentAds(adsList[adsListIndex]);
				sessionClicks++;
			}
			else{
				removeAllAds();
			}

			Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveAdWillOpenExternalApp ***");
		}
	}

	@Override
	public void inneractiveInternalBrowserDismissed(InneractiveAdView banner) {
		Log.d(INNERACTIVE_LOG_TAG, "*** inneractiveInternalBrowserDismissed ***");
		
		// Closing the internal browser gets the same reward and rotation step as the external-app
		// path.
		int clicks = preferenze.getInt( "AdsClicks", 0) + 1;
		preferenze.edit().putInt("AdsClicks", clicks).commit();
		
		AdsHelper.addChips(50, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		
		if (!isAdsEnabled){
			removeAllAds(); 
		} else {
			if (sessionClicks < maxSessionClicks){
				adsListIndex++;
				if (adsListIndex >= adsList.length){ 
					adsListIndex = 0;
				}
				setCurrentAds(adsList[adsListIndex]);
				sessionClicks++;
			} 
			else {
				removeAllAds(); 
			}
		}
	} /*
	 * (non-Javadoc)
	 * 
	 * @see com.inneractive.api.ads.sdk.InneractiveInterstitialAdListener#
	 * inneractiveInterstitialVideoCompleted
	 * (com.inneractive.api.ads.sdk.InneractiveInterstitialView)
	 */
	@Override
	public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView interstitial) {
		// A completed video earns 50 chips, the same as a banner click, before the rotation
		// advances.
		int clicks = preferenze.getInt( "AdsClicks", 0) + 1;
		preferenze.edit().putInt("AdsClicks", clicks).commit();
		AdsHelper.addChips(50, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		if (!isAdsEnabled){
			removeAllAds(); 
		} else {
			if (sessionClicks < maxSessionClicks){
				sessionClicks++;
				adsListIndex++;
				if (adsListIndex >= adsList.length){ 
					adsListIndex = 0;
				}
				setCurrentAds(adsList[adsListIndex]);
			}else{
				removeAllAds();	 
			}
		}

	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean avail, String zoneID) {   
	    Log.e("Spot",zoneID);
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		Log.e("Spot", ad.toString());
		// Awards 100 chips on every finished attempt. The ad object is only logged, so the reward
		// does not depend on the attempt's outcome.
		AdsHelper.addChips(100, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
	}
		
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad){
		Log.e("Spot","A:"+ad);
	}

	/**
	 * Requests loads on both interstitials and then immediately asks the Inneractive one to show;
	 * whether it appears depends on what that SDK has loaded by then.
	 */
	public static void showEndRoundInterstitial() {
		amazonInterstitial.loadAd();
		inneractiveInterstitial.loadAd();
		inneractiveInterstitial.showAd();
	}

    /**
     * Listener for the bottom Amazon banner. Expand, collapse and dismiss each detach it, and
     * collapse and dismiss each record a click and award 50 chips.
     */
    class AmazonBannerListener extends DefaultAdListener{
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            Log.i(AMAZON_LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            Log.w(AMAZON_LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: "
                    + error.getMessage());

        }

        @Override
        public void onAdExpanded(Ad ad) {
            Log.i(AMAZON_LOG_TAG, "Ad expanded.");
            // Once the banner is removed on expand, the removeView calls in collapse and dismiss
            // have nothing left to detach.
            layout.removeView(amazonad);
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            Log.i(AMAZON_LOG_TAG, "Ad collapsed.");

            showPreBanner();
            int clicks = preferenze.getInt("AdsClicks", 0) + 1;
            preferenze.edit().putInt("AdsClicks", clicks).commit();
            AdsHelper.addChips(50, Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID));
            layout.removeView(amazonad);
        }

        @Override
        public void onAdDismissed(Ad ad) {
            Log.i(AMAZON_LOG_TAG, "Ad collapsed.");

            int clicks = preferenze.getInt("AdsClicks", 0) + 1;
            preferenze.edit().putInt("AdsClicks", clicks).commit();
            AdsHelper.addChips(50, Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID));
            layout.removeView(amazonad);
        }
    }

	/**
	 * Listener for the Amazon interstitial; unlike the banner listener, it awards no chips.
	 */
	class AmazonInterstitialListener extends DefaultAdListener {
	 
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.amazon.device.ads.DefaultAdListener#onAdLoaded(com.amazon.device.ads.Ad,
		 * com.amazon.device.ads.AdProperties)
		 */
		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties) {
			Log.i(AMAZON_LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.amazon.device.ads.DefaultAdListener#onAdFailedToLoad(com.amazon.device.ads.Ad,
		 * com.amazon.device.ads.AdError)
		 */
		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
			Log.w(AMAZON_LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: "
					+ error.getMessage());

			// Clears the ads only when the rotation is already off; with the rotation on, a failed
			// load leaves the current ads in place.
			if (!isAdsEnabled)
				removeAllAds();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.amazon.device.ads.DefaultAdListener#onAdExpanded(com.amazon.device.ads.Ad)
		 */
		@Override
		public void onAdExpanded(Ad ad) {
			Log.i(AMAZON_LOG_TAG, "Ad expanded.");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.amazon.device.ads.DefaultAdListener#onAdCollapsed(com.amazon.device.ads.Ad)
		 */
		@Override
		public void onAdCollapsed(Ad ad) {
			Log.i(AMAZON_LOG_TAG, "Ad collapsed.");

			// A collapse shows the pre-banner and records the click, but it does not advance the
			// rotation.
			showPreBanner();
			int clicks = preferenze.getInt("AdsClicks", 0) + 1;
			preferenze.edit().putInt("AdsClicks", clicks).commit();
			
			if(!isAdsEnabled) {				
				removeAllAds();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.amazon.device.ads.DefaultAdListener#onAdDismissed(com.amazon.device.ads.Ad)
		 */
		@Override
		public void onAdDismissed(Ad ad) {
			Log.i(AMAZON_LOG_TAG, "Ad collapsed.");
		}
	}
}
