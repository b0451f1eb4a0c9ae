/*
 * Checks that an ordered broadcast asking for expansion data returns the play count one past the
 * stored value and keeps that count. A game launched afterwards therefore gets the next number:
 * with 6 stored, the broadcast returns 7 and the launch passes 8.
 */
package com.alriria.nightfishing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionBroadcastReceiverTest {
	@Test
	public void gameGetsTheNextPlayCountAndTheLaunchCountsOn() {
		Application app = RuntimeEnvironment.getApplication();
		Util.setPlayCount(app, 6);
		// The one-slot array lets the anonymous receiver hand the result extras back, because an
		// inner class can only capture effectively final locals.
		Bundle[] results = new Bundle[1];
		app.sendOrderedBroadcast(new Intent(ExpansionBroadcastReceiver.ACTION_GET_EXPANSION_DATA), null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						results[0] = getResultExtras(false);
					}
				}, null, Activity.RESULT_OK, null, null);
		// The ordered broadcast is delivered on the main looper, so that looper must be idled
		// first; otherwise results[0] would still be null when read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, results[0].getInt("PlayCount"));

		NightFishingTest.install("com.alriria.fishing", 12);
		assertEquals(8, NightFishingTest.launchGame().intent.getIntExtra("PlayCount", 0));
	}
}
