// Stand-in for the Inneractive ads SDK (no ad network here): why an ad failed. The stand-in ads
// never report a failure, so there is no code to give.
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
}
