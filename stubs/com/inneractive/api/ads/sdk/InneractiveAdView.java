// Stand-in for the Inneractive ads SDK (no ad network here): the banner is an empty View whose ad
// never fills, so its listener is never called.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.view.View;

public class InneractiveAdView extends View {

	public enum AdType {
		Banner
	}

	public interface InneractiveBannerAdListener {
		void inneractiveBannerLoaded(InneractiveAdView banner);
		void inneractiveDefaultBannerLoaded(InneractiveAdView banner);
		void inneractiveBannerFailed(InneractiveAdView banner, InneractiveErrorCode errCode);
		void inneractiveBannerClicked(InneractiveAdView banner);
		void inneractiveBannerExpanded(InneractiveAdView banner);
		void inneractiveBannerCollapsed(InneractiveAdView banner);
		void inneractiveBannerResized(InneractiveAdView banner);
		void inneractiveAdWillOpenExternalApp(InneractiveAdView banner);
		void inneractiveInternalBrowserDismissed(InneractiveAdView banner);
	}

	public InneractiveAdView(Context context, String appId, AdType adType) {
		super(context);
	}

	public void setBannerAdListener(InneractiveBannerAdListener listener) {
	}

	/**
	 * Ignored here; the real banner reloads its ad on this interval.
	 */
	public void setRefreshInterval(int seconds) {
	}

	public void destroy() {
	}
}
