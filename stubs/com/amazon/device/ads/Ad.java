// Stand-in for the Amazon Mobile Ads SDK (no ad network here): the ad a listener is told about.
package com.amazon.device.ads;

public interface Ad {
}
