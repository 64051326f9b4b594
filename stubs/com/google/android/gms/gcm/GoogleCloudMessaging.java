// Stand-in for Google Cloud Messaging (no push service here): registering answers an id made
// plainly from the app's package and the sender id; no message ever arrives.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * No network call or IOException, unlike real GCM registration.
	 */
	public String register(String... senderIds) throws IOException {
		return packageName + ":" + String.join(",", senderIds);
	}
}
