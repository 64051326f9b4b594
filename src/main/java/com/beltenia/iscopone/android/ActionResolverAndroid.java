package com.beltenia.iscopone.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.beltenia.iscopone.ActionResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The phone's services for the game. The game calls these from its render thread, so everything
 * that touches views or starts an activity runs on the UI thread; ads go through AndroidLauncher's
 * handler and static helpers.
 */
public class ActionResolverAndroid implements ActionResolver, AndroidEventListener {

	/**
	 * These request codes let onActivityResult tell the picture results apart, and the value
	 * passed to the billing flow is PURCHASE_REQUEST. They must stay distinct.
	 */
	static final int CAMERA_REQUEST = 1001;
	static final int GALLERY_REQUEST = 1002;
	static final int PURCHASE_REQUEST = 1003;
	/** side of the square avatar picture, as MainMenu shows it */
	static final int AVATAR_SIZE = 350;

	/** In-app billing helper; AndroidLauncher.onActivityResult hands it the purchase results. */
	static IabHelper mHelper;

	final AndroidLauncher launcher;
	ProgressDialog progressDialog;
	/** 0 while a purchase waits for its answer, then 3 bought, 2 error, 1 cancelled (as InAppMenu reads it) */
	volatile int purchaseStatus = 0;

	public ActionResolverAndroid(AndroidLauncher launcher) {
		this.launcher = launcher;
		// mHelper is static, so every new resolver replaces the helper that AndroidLauncher hands
		// purchase results to.
		mHelper = new IabHelper(launcher);
		// Without this registration, onActivityResult below never receives the camera or gallery
		// result.
		launcher.addAndroidEventListener(this);
	}

	@Override
	public boolean isDeviceConnected() {
		return launcher.isDeviceConnected();
	}

	@Override
	public void showToast(final CharSequence text) {
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(launcher, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** The push registration is GCM's, which the server knows as "Google". */
	@Override
	public String getPushProvider() {
		return "Google";
	}

	/** The registration id AndroidLauncher stored, or "" while there is none. */
	@Override
	public String getPushToken() {
		return AndroidLauncher.preferenze.getString(AndroidLauncher.PROPERTY_REG_ID, "");
	}

	@Override
	public void showEndRoundInterstitial() {
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				AndroidLauncher.showEndRoundInterstitial();
			}
		});
	}

	@Override
	public boolean packageExists(String targetPackage) {
		try {
			launcher.getPackageManager().getPackageInfo(targetPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public int getPurchaseStatus() {
		return purchaseStatus;
	}

	/** On: the Amazon banner at the bottom for the end of a round. Off: message 102 hides it. */
	@Override
	public void setAmazonBannerOnEndRound(boolean onOff) {
		if (!onOff) {
			// Hiding goes through AndroidLauncher's handler, and returns without touching the view
			// from this thread.
			AndroidLauncher.handler.sendEmptyMessage(102);
			return;
		}
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				// An Android view can have only one parent, and adding it a second time throws, so
				// it is added only when detached.
				if (AndroidLauncher.amazonad.getParent() == null) {
					AndroidLauncher.layout.addView(AndroidLauncher.amazonad);
				}
				AndroidLauncher.amazonad.loadAd();
			}
		});
	}

	@Override
	public void disableAds() {
		AndroidLauncher.removeAllAds();
	}

	@Override
	public void purchaseItem(final String itemToPurchase) {
		// The reset happens on the calling thread before the flow is posted, so the game reads 0
		// until the listener answers.
		purchaseStatus = 0;
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.launchPurchaseFlow(launcher, itemToPurchase, PURCHASE_REQUEST,
						new IabHelper.OnIabPurchaseFinishedListener() {
							public void onIabPurchaseFinished(int response, String sku) {
								if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
									// The listener runs on another thread than the render thread
									// that polls getPurchaseStatus, which is why the field is
									// volatile.
									purchaseStatus = 3;
								} else if (response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
									purchaseStatus = 1;
								} else {
									purchaseStatus = 2;
								}
							}
						});
			}
		});
	}

	/**
	 * Starts the rotation of the ads in ids (AdsSettings' list of handler message codes) from its
	 * first entry; maxClicks is the session cap on rotations.
	 */
	@Override
	public void enableAds(int[] ids, int maxClicks) {
		AndroidLauncher.adsList = ids;
		AndroidLauncher.maxSessionClicks = maxClicks;
		AndroidLauncher.adsListIndex = 0;
		// ids must hold at least one code; an empty array throws here.
		AndroidLauncher.setCurrentAds(ids[0]);
	}

	@Override
	public void showAdColonyAd() {
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				AndroidLauncher.showAdColony();
			}
		});
	}

	@Override
	public void showProgressDialog(final String title, final String text, final int maxprogress,
			final int progressstyle) {
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				// A dialog already on screen is dismissed first, because being not cancelable,
				// nothing else would ever close it.
				if (progressDialog != null) progressDialog.dismiss();
				progressDialog = new ProgressDialog(launcher);
				progressDialog.setTitle(title);
				progressDialog.setMessage(text);
				progressDialog.setProgressStyle(progressstyle);
				progressDialog.setMax(maxprogress);
				// Only hideProgressDialog can close it, since neither the back key nor a touch
				// outside does.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	@Override
	public void hideProgressDialog() {
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) progressDialog.dismiss();
				progressDialog = null;
			}
		});
	}

	/**
	 * Opens the camera and answers the file that the picture will be written to. The picture
	 * arrives later in onActivityResult, which then sets RefreshAvatar for MainMenu.
	 */
	@Override
	public String launchCamera() {
		return launchPicture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
	}

	/** As launchCamera, with a picture picked from the gallery. */
	@Override
	public String launchGallery() {
		return launchPicture(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
	}

	String launchPicture(final Intent intent, final int requestCode) {
		launcher.runOnUiThread(new Runnable() {
			public void run() {
				launcher.startActivityForResult(intent, requestCode);
			}
		});
		// The path is returned at once, before the picture exists. The file is written only when a
		// result comes back OK.
		return avatarFile().getAbsolutePath();
	}

	File avatarFile() {
		return new File(launcher.getCacheDir(), "avatar.jpg");
	}

	/** Writes the camera's or gallery's picture to the avatar file and tells MainMenu through RefreshAvatar. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, such as purchases, are answered elsewhere. A cancelled pick or a
		// missing intent leaves the old avatar.
		if ((requestCode != CAMERA_REQUEST && requestCode != GALLERY_REQUEST) || resultCode != Activity.RESULT_OK
				|| data == null) {
			return;
		}
		try {
			Bitmap picture;
			if (requestCode == CAMERA_REQUEST) {
				// Without an output file, the camera returns only a small bitmap in the "data"
				// extra.
				picture = data.getParcelableExtra("data");
			} else {
				InputStream in = launcher.getContentResolver().openInputStream(data.getData());
				picture = BitmapFactory.decodeStream(in);
				in.close();
			}
			// decodeStream answers null for data it cannot decode, and then nothing is written or
			// flagged.
			if (picture == null) return;
			FileOutputStream out = new FileOutputStream(avatarFile());
			// Scaling to 350 × 350 ignores the aspect ratio, so a non-square picture is stretched.
			// JPEG quality is 90.
			Bitmap.createScaledBitmap(picture, AVATAR_SIZE, AVATAR_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The flag is raised only after the file is written, because an IOException returns
		// earlier.
		Gdx.app.getPreferences("iScoponePrefs").putBoolean("RefreshAvatar", true).flush();
	}

	/** "ITA" for Italian, as the screens test it; the locale's three-letter code otherwise. */
	@Override
	public String getLanguage() {
		// Locale.ROOT keeps the upper-casing independent of the device's locale, so "ita" always
		// becomes "ITA".
		return Locale.getDefault().getISO3Language().toUpperCase(Locale.ROOT);
	}

	/** ANDROID_ID, which the chips' hash and the server use to know this device. */
	@Override
	public String getDeviceID() {
		return Settings.Secure.getString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public int getDisplayInches() {
		DisplayMetrics dm = launcher.getResources().getDisplayMetrics();
		// Each side in inches is pixels / dpi. For example, 1080 × 1920 at 480 dpi gives 2.25 and
		// 4.0, a 4.59 diagonal, rounded to 5.
		return (int) Math.round(Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi));
	}

	/** the versionCode */
	@Override
	public int getAppVersion() {
		try {
			return launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/** The ad clicks AndroidLauncher counts. */
	@Override
	public int getAdsClicks() {
		return AndroidLauncher.preferenze.getInt("AdsClicks", 0);
	}
}
