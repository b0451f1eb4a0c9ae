/*
 * Counts each received broadcast as a play. It bumps the stored play count and puts the new value
 * into the broadcast's result extras under PlayCount.
 */
package com.alriria.nightfishing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ExpansionBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "ExpansionBroadcastReceiver";
	public static final String ACTION_GET_EXPANSION_DATA = "com.alriria.intent.action.GET_EXPANSION_DATA";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "onReceive");
		int playCount = Util.incrementPlayCount(context);
		Log.i(LOG_TAG, "Play Count: " + playCount);
		// Passing true creates an empty result bundle when none exists, so the count can still be
		// attached.
		Bundle results = getResultExtras(true);
		if (results != null) {
			Log.i(LOG_TAG, "Set Results: " + playCount);
			results.putInt("PlayCount", playCount);
		}
		else {
			Log.i(LOG_TAG, "Intent = null");
		}
	}
}
