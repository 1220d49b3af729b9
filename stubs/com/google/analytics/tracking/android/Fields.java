/*
 * Stand-in of Google Analytics v3's Fields, for this build: the parameter name the code uses.
 */
package com.google.analytics.tracking.android;

public class Fields {
	public static final String SCREEN_NAME = "&cd";
}
