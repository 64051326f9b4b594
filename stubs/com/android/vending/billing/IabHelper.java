// Stand-in for the Play Store in-app billing helper (no store here): a purchase flow answers at
// once, and its answer is unpaid (billing unavailable) unless a test's own call sets another.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static int answer = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(int response, String sku);
	}

	public IabHelper(Context context) {
	}

	/** Tests only: the answer of the purchase flows that follow. */
	public static void setAnswerForTest(int response) {
		answer = response;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		// Answers before returning; the Play helper answers only via handleActivityResult.
		listener.onIabPurchaseFinished(answer, sku);
	}

	/** No store activity is ever started here, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
