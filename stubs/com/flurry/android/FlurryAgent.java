/*
 * Stand-in for the Flurry analytics SDK, which is not rebuilt here. It only logs each session call
 * with its API key, so that the app's analytics calls run and can be seen in the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String LOG_TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(LOG_TAG, "onStartSession: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(LOG_TAG, "onEndSession");
	}
}
