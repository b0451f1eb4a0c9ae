/*
 * Checks that Util's screen helpers follow the configuration Robolectric builds from resource
 * qualifiers, including changes made partway through the test.
 */
package com.alriria.nightfishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	@Config(qualifiers = "w600dp-h1000dp-xhdpi")
	public void screenQueriesFollowTheDeviceConfiguration() {
		Context context = RuntimeEnvironment.getApplication();
		DisplayMetrics metrics = Util.getDisplayMetrics(context);
		// 600x1000 dp at xhdpi (density 2.0) gives 1200x2000 pixels.
		assertEquals(1200, metrics.widthPixels);
		assertEquals(2000, metrics.heightPixels);
		assertEquals(2.0f, metrics.density, 0);

		// "+large" swaps only the screen-size qualifier. The two checks are exclusive: an xlarge
		// screen does not count as large.
		RuntimeEnvironment.setQualifiers("+large");
		assertTrue(Util.hasLargeScreen(context));
		assertFalse(Util.hasXLargeScreen(context));
		RuntimeEnvironment.setQualifiers("+xlarge");
		assertFalse(Util.hasLargeScreen(context));
		assertTrue(Util.hasXLargeScreen(context));
	}
}
