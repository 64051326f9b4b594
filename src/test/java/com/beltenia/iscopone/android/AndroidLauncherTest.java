/*
 * Starts AndroidLauncher under Robolectric and checks it through its static fields and its
 * ActionResolverAndroid. The @Before method resets the static ad rotation fields and sets the
 * ANDROID_ID, because those statics outlive each activity instance. start builds the activity with
 * AsyncTasks run inline, and idle drains the paused main looper so that messages posted to
 * AndroidLauncher.handler take effect. The tests check the layout, the push token kept per version
 * code, the resolver's answers, the purchase status set by IabHelper's test answer, and the
 * handler codes that show, rotate, cap and clear the ads.
 */
package com.beltenia.iscopone.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.IabHelper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.beltenia.iscopone.MD5Maker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** AndroidLauncher started in Robolectric: its layout, push registration, ActionResolver answers and ad rotation. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	/**
	 * This is the token getPushToken should answer after a fresh registration in this environment,
	 * and it is compared as a whole.
	 */
	static final String GCM_ID = "com.beltenia.iscopone.android:YOUR_GCM_SENDER_ID";

	AndroidLauncher launcher;
	ActionResolverAndroid resolver;

	@Before
	public void resetAdsAndSetDevice() {
		// Tests share these statics, so each one starts with ads off, no list and zero clicks.
		AndroidLauncher.adsList = null;
		AndroidLauncher.adsListIndex = 0;
		AndroidLauncher.sessionClicks = 0;
		AndroidLauncher.maxSessionClicks = 0;
		AndroidLauncher.isAdsEnabled = false;
		// getDeviceID answers this value, and the chips signature asserted later is built from it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
	}

	void start() {
		// the push registration's AsyncTask runs at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() drives the activity through its creation and resume callbacks, so the layout and
		// the push registration exist when the tests read them.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		resolver = launcher.actionResolver;
	}

	/**
	 * Handler messages posted by the resolver run only when the main looper is idled here.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startHostsTheGameViewFirstAndRegistersForPush() {
		start();
		assertTrue(AndroidLauncher.layout.getChildAt(0) instanceof GLSurfaceView);
		assertEquals(1, AndroidLauncher.layout.getChildCount());
		assertSame(AndroidLauncher.layout, ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(GCM_ID, resolver.getPushToken());
		// The key "1.0" holds the version code that registered, which is 1 here and matches
		// getAppVersion, as the last test relies on.
		assertEquals(1, AndroidLauncher.preferenze.getInt("1.0", 0));
	}

	@Test
	@Config(qualifiers = "it")
	public void actionResolverAnswers() {
		start();
		resolver.showToast("Mossa non valida");
		assertEquals("Mossa non valida", ShadowToast.getTextOfLatestToast());
		resolver.showProgressDialog("Connecting", "Connecting to game server...", 0, 0);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		resolver.hideProgressDialog();
		assertFalse(dialog.isShowing());

		assertEquals("device-1", resolver.getDeviceID());
		assertEquals("ITA", resolver.getLanguage());
		assertEquals(35, resolver.getAndroidVersion());
		assertEquals(1, resolver.getAppVersion());
		assertEquals(4, resolver.getDisplayInches()); // 320 x 470 px at 160 dpi: 3.55"
		assertTrue(resolver.isDeviceConnected());
		PackageInfo freedom = new PackageInfo();
		freedom.packageName = "cc.madkite.freedom";
		shadowOf(launcher.getPackageManager()).installPackage(freedom);
		assertTrue(resolver.packageExists("cc.madkite.freedom"));
		assertFalse(resolver.packageExists("com.forpda.lp"));
		int clicks = resolver.getAdsClicks();
		// getAdsClicks reads the stored "AdsClicks" each time, so a value written straight into
		// the preferences shows up at once.
		AndroidLauncher.preferenze.edit().putInt("AdsClicks", clicks + 2).commit();
		assertEquals(clicks + 2, resolver.getAdsClicks());

		// the camera's picture lands in the answered file, and RefreshAvatar tells MainMenu
		String path = resolver.launchCamera();
		// launchCamera starts an image capture for result, and the reply carries its Bitmap in the
		// "data" extra, which is written to the returned path.
		Intent camera = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(launcher).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(path).length() > 0);
		assertTrue(Gdx.app.getPreferences("iScoponePrefs").getBoolean("RefreshAvatar"));

		// the billing stand-in answers unpaid: InAppMenu reads 2 (error)
		resolver.purchaseItem("500chips");
		assertEquals(2, resolver.getPurchaseStatus());
	}

	@Test
	public void adClickGivesFiftyChipsMovesTheRotationOnAndTheSessionCapEndsTheAds() {
		start();
		// AdsSettings {"1":"2-3","5":"1"}: the 50-chip banner twice, one rotation a session
		resolver.enableAds(new int[] { 2, 3 }, 1);
		// The first ad in the list is shown through the handler, so the looper is idled before the
		// banner is looked up.
		idle();
		View banner = AndroidLauncher.bonus50ChipsBanner;
		assertSame(AndroidLauncher.layout, banner.getParent());

		Preferences game = Gdx.app.getPreferences("iScoponePrefs");
		int chips = game.getInteger("Chips");
		int clicks = resolver.getAdsClicks();
		// A click counts once, adds 50 chips and re-signs them: with 100 chips before, Chips
		// becomes 150 and LastMD5 becomes the MD5 of "150device-1".
		banner.performClick();
		idle();
		assertEquals(clicks + 1, resolver.getAdsClicks());
		assertEquals(chips + 50, game.getInteger("Chips"));
		assertEquals(MD5Maker.makeMD5((chips + 50) + "device-1"), game.getString("LastMD5"));
		// The click moves the rotation from index 0 to index 1 of {2, 3}, and the banner stays
		// attached.
		assertEquals(1, AndroidLauncher.adsListIndex);
		assertSame(AndroidLauncher.layout, banner.getParent());

		// The second click passes the cap of one rotation, so the ads end and only the game view
		// remains.
		banner.performClick();
		idle();
		assertFalse(AndroidLauncher.isAdsEnabled);
		assertEquals(1, AndroidLauncher.layout.getChildCount());
	}

	@Test
	public void purchaseStatusFollowsTheStoreAnswer() {
		start();
		try {
			// The store answer is static, so finally restores the billing-unavailable answer that
			// the other test reads as status 2. Here user-cancelled gives 1 and OK gives 3.
			IabHelper.setAnswerForTest(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
			resolver.purchaseItem("500chips");
			assertEquals(1, resolver.getPurchaseStatus());
			IabHelper.setAnswerForTest(IabHelper.BILLING_RESPONSE_RESULT_OK);
			resolver.purchaseItem("500chips");
			assertEquals(3, resolver.getPurchaseStatus());
		} finally {
			IabHelper.setAnswerForTest(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
	}

	@Test
	public void handlerCodesRotateWrapCapAndClearTheAds() {
		start();
		AndroidLauncher.adsList = new int[] { 1, 2 };
		// Index 1 is the last slot of {1, 2}, so the next rotation wraps, and the cap of 3 bounds
		// the rotations in this session.
		AndroidLauncher.adsListIndex = 1;
		AndroidLauncher.maxSessionClicks = 3;
		// within the session cap, 0 moves on, wrapping at the end of the list; code 1 shows nothing
		AndroidLauncher.handler.sendEmptyMessage(0);
		idle();
		// Index 1 wraps to 0, and id 1 adds no view, so the layout still holds only the game view.
		assertEquals(0, AndroidLauncher.adsListIndex);
		assertEquals(1, AndroidLauncher.layout.getChildCount());
		// code 2 shows the 50-chip banner
		AndroidLauncher.handler.sendEmptyMessage(0);
		idle();
		assertSame(AndroidLauncher.layout, AndroidLauncher.bonus50ChipsBanner.getParent());

		// 4: AdColony never fills; within the session cap the rotation moves on (and wraps)...
		AndroidLauncher.handler.sendEmptyMessage(4);
		idle();
		assertEquals(0, AndroidLauncher.adsListIndex);
		// Three rotations (1 to 0, 0 to 1, then 1 to 0 for code 4) count 3, which equals the cap,
		// so the ads are still on and moving on removed the banner.
		assertEquals(3, AndroidLauncher.sessionClicks);
		assertTrue(AndroidLauncher.isAdsEnabled);
		assertNull(AndroidLauncher.bonus50ChipsBanner.getParent());
		// ...past it the ads end, and 2 no longer shows the banner
		AndroidLauncher.handler.sendEmptyMessage(4);
		AndroidLauncher.handler.sendEmptyMessage(2);
		idle();
		assertFalse(AndroidLauncher.isAdsEnabled);
		assertNull(AndroidLauncher.bonus50ChipsBanner.getParent());

		// 102 hides the end-of-round Amazon banner; -1 (disableAds) keeps only the game view
		resolver.setAmazonBannerOnEndRound(true);
		// Showing attaches amazonad at once, with no looper run, while hiding goes through the
		// handler and needs idle.
		assertSame(AndroidLauncher.layout, AndroidLauncher.amazonad.getParent());
		resolver.setAmazonBannerOnEndRound(false);
		idle();
		assertNull(AndroidLauncher.amazonad.getParent());
		// An extra child gives disableAds something besides the game view to remove.
		AndroidLauncher.layout.addView(new View(launcher));
		resolver.disableAds();
		idle();
		assertEquals(1, AndroidLauncher.layout.getChildCount());
	}

	@Test
	public void rotationOfTheLoneIdZeroEndsAtTheSessionCap() {
		start();
		// no AdsSettings: SpMenu's list {0}
		resolver.enableAds(new int[] { 0 }, 5);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The rotation of the lone id keeps posting itself, so tasks run one at a time, and the
		// bound of 1000 makes a rotation that never stops fail instead of hang.
		for (int k = 0; k < 1000 && !looper.isIdle(); k++) {
			looper.runOneTask();
		}
		assertTrue(looper.isIdle());
		// It stops after exactly 5 rotations, the cap passed to enableAds.
		assertEquals(5, AndroidLauncher.sessionClicks);
		assertFalse(AndroidLauncher.isAdsEnabled);
		// A disable issued right after an enable leaves the ads off once both messages have run.
		resolver.enableAds(new int[] { 0 }, 5);
		resolver.disableAds();
		idle();
		assertFalse(AndroidLauncher.isAdsEnabled);
		assertEquals(1, AndroidLauncher.layout.getChildCount());
	}

	@Test
	public void hundredChipBannerTakesTheLaunchersLayout() {
		start();
		AndroidLauncher.showBonus100Chips();
		View banner = AndroidLauncher.bonus100ChipsBanner;
		assertSame(AndroidLauncher.layout, banner.getParent());
		// The banner is pinned to the bottom of the launcher's RelativeLayout.
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	@Test
	public void registrationIsKeptOnlyForTheSameVersionCode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The stored version 1 equals the app's version, so the old registration is kept.
		prefs.edit().putString("registration_id", "old").putInt("1.0", 1).commit();
		start();
		assertEquals("old", resolver.getPushToken());

		// With a stored version of 0, start registers again and stores 1.
		prefs.edit().putInt("1.0", 0).commit(); // stored by an older build
		start();
		assertEquals(GCM_ID, resolver.getPushToken());
		assertEquals(1, prefs.getInt("1.0", 0));
	}
}
