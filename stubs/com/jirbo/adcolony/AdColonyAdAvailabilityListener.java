// Stand-in for the AdColony video ads SDK (no ad network here): told when a zone's ads come and go.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
