/*
 * Stand-in of Google Play services' ConnectionResult, for this build: the result code the code
 * compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
