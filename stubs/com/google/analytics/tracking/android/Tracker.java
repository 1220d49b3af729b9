/*
 * Stand-in of Google Analytics v3's Tracker (libGoogleAnalyticsServices, which no registry
 * serves), for this build. It sends nothing over the network: every hit it is sent is kept, with
 * the values set on the tracker at that moment, in a list that getHits() reads back.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	/** Sets a value (such as "&cd", the screen name) that goes with every following hit. */
	public synchronized void set(String key, String value) {
		values.put(key, value);
	}

	/** Keeps the hit: the tracker's values, overridden by the hit's own parameters. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(values);
		hit.putAll(params);
		hits.add(hit);
		Log.d("Tracker", "hit " + hit);
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
