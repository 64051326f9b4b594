// Stand-in for Google Play Services (not on this machine): the answer of the availability check.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
