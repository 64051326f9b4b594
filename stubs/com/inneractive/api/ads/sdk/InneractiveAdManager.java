// Stand-in for the Inneractive ads SDK (no ad network here): nothing to set up or tear down.
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveAdManager {
	public static void initialize(Context context) {
	}

	public static void destroy() {
	}
}
