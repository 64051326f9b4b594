// Stand-in for the Amazon Mobile Ads SDK (no ad network here): the banner is an empty View whose
// ad never fills, so its listener is never called.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

public class AdLayout extends View {
	public AdLayout(Context context) {
		super(context);
	}

	public void setListener(DefaultAdListener listener) {
	}

	public void loadAd() {
	}
}
