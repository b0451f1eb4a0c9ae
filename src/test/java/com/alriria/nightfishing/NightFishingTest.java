/*
 * Drives the NightFishing launcher activity in Robolectric with fake installed packages. When a
 * suitable game is installed, the activity starts it for a result, passing the launcher's package
 * name and the next play count, and finishes at once. Otherwise it stays open as a download
 * screen: styled text over the background image, two wind players, and a button that opens a store
 * search. install registers packages; launchGame and showDownloadScreen build the activity and
 * assert which of those two paths it took. The analytics test reads what FlurryAgent logs under
 * its own tag.
 */
package com.alriria.nightfishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alriria.nightfishingfull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NightFishingTest {
	/**
	 * Registers a package with the shadow package manager. Installing the same name again replaces
	 * the earlier version, which the lite/full test relies on when it moves the full game from 11
	 * to 13.
	 */
	static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Launches the app as Android does and returns what it started for a result. */
	static ShadowActivity.IntentForResult launchGame() {
		// setup() runs create, start, resume and visible, so the launch decision has been made
		// before isFinishing is checked.
		NightFishing activity = Robolectric.buildActivity(NightFishing.class).setup().get();
		assertTrue(activity.isFinishing());
		// This is null if the activity started nothing for a result.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Before
	public void knowTheWindSound() {
		// Gives every data source a 1000 ms duration and no preparation delay, so the shadow
		// player can prepare and start the wind sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static NightFishing showDownloadScreen() {
		NightFishing activity = Robolectric.buildActivity(NightFishing.class).setup().get();
		assertFalse(activity.isFinishing());
		return activity;
	}

	@Test
	public void launchOpensFullGameWithPackageAndNextPlayCount() {
		Util.setPlayCount(RuntimeEnvironment.getApplication(), 4);
		install("com.alriria.fishingfull", 12);
		ShadowActivity.IntentForResult started = launchGame();
		assertEquals(1, started.requestCode);
		// The component combines the full package with a class under com.alriria.fishing; stored
		// count 4 makes this launch pass 5 with request code 1.
		assertEquals(new ComponentName("com.alriria.fishingfull", "com.alriria.fishing.TitleScreen"),
				started.intent.getComponent());
		// The extra carries the launcher's own application id, not the game's package.
		assertEquals("com.alriria.nightfishingfull", started.intent.getStringExtra("PackageName"));
		assertEquals(5, started.intent.getIntExtra("PlayCount", 0));
	}

	@Test
	public void launchOpensLiteGameUnlessAValidFullGameIsInstalled() {
		install("com.alriria.fishing", 12);
		// Version 11 of the full game does not count as valid, so the lite game at 12 is launched;
		// reinstalling the full game at 13 switches the launch to it.
		install("com.alriria.fishingfull", 11);
		ShadowActivity.IntentForResult started = launchGame();
		assertEquals("com.alriria.fishing", started.intent.getComponent().getPackageName());
		assertEquals("com.alriria.fishing.TitleScreen", started.intent.getComponent().getClassName());
		// With nothing stored, the first launch passes 1 and the second passes 2, since each
		// launch saves the count it handed out.
		assertEquals(1, started.intent.getIntExtra("PlayCount", 0));

		install("com.alriria.fishingfull", 13);
		started = launchGame();
		assertEquals("com.alriria.fishingfull", started.intent.getComponent().getPackageName());
		assertEquals(2, started.intent.getIntExtra("PlayCount", 0));
	}

	@Test
	public void noGameShowsDownloadScreenOverTheBackgroundWithWind() {
		NightFishing activity = showDownloadScreen();
		ViewGroup textLayout = activity.findViewById(R.id.textLayout);
		Button button = activity.findViewById(R.id.downloadButton);
		TextView text = activity.findViewById(R.id.expansionTextView);
		assertEquals("Download", button.getText().toString());
		// 320x470 screen: the text would leave under 213dp below it, so it is raised by 30dp.
		assertEquals(294, textLayout.getPaddingTop());

		// The background is the first child of the text layout's parent, the same position
		// ImageBackgroundTest.fromLayout reads from the inflated root.
		ImageBackground background = (ImageBackground) ((ViewGroup) textLayout.getParent()).getChildAt(0);
		assertEquals(ImageBackgroundTest.BACKGROUND, ImageBackgroundTest.draw(background)[1]);

		Typeface typeface = button.getTypeface();
		assertSame(typeface, text.getTypeface());
		// Button and text share one typeface instance, and it is not the platform default.
		assertNotEquals(Typeface.DEFAULT, typeface);
		Resources resources = activity.getResources();
		assertEquals(resources.getDimension(R.dimen.shadow_radius), text.getShadowRadius(), 0);
		assertEquals(resources.getDimension(R.dimen.shadow_width), text.getShadowDx(), 0);
		assertEquals(resources.getDimension(R.dimen.shadow_height), text.getShadowDy(), 0);
		assertEquals(0xFF000000, text.getShadowColor());

		// The field is read by name through reflection, so renaming backgroundPlayer in
		// NightFishing breaks this test at run time, not at compile time.
		MediaPlayer wind = ReflectionHelpers.getField(activity, "backgroundPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(wind).getState());
	}

	@Test
	public void closingTheDownloadScreenReleasesBothWindPlayers() {
		ActivityController<NightFishing> controller = Robolectric.buildActivity(NightFishing.class).setup();
		MediaPlayer wind = ReflectionHelpers.getField(controller.get(), "backgroundPlayer");
		MediaPlayer spare = ReflectionHelpers.getField(controller.get(), "nextBackgroundPlayer");
		// END is the state a MediaPlayer enters after release(), so both the playing and the spare
		// player must be released by this teardown.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(wind).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(spare).getState());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void textIsNotRaisedWhenEnoughRoomIsLeftBelowIt() {
		ViewGroup textLayout = showDownloadScreen().findViewById(R.id.textLayout);
		// 461 is the unraised padding for this screen size, in contrast to the 30 dp raise on the
		// 320x470 screen.
		assertEquals(461, textLayout.getPaddingTop());
	}

	@Test
	public void outdatedGameShowsUpdateButtonThatAsksTheStoreForIt() {
		// An installed full game older than the accepted version turns the button into Update, and
		// its store search names the full package.
		install("com.alriria.fishingfull", 11);
		NightFishing activity = showDownloadScreen();
		Button button = activity.findViewById(R.id.downloadButton);
		assertEquals("Update", button.getText().toString());
		button.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pname:com.alriria.fishingfull", store.getDataString());
	}

	@Test
	public void downloadAsksTheStoreForTheLiteGameOrSaysNoStoreIsThere() {
		NightFishing activity = showDownloadScreen();
		activity.findViewById(R.id.downloadButton).performClick();
		assertEquals("market://search?q=pname:com.alriria.fishing",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// With activity checking on, intents that no installed activity handles fail to start.
		// downloadPackage then finds no store, returns false and shows the Market Not Found
		// dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(Util.downloadPackage(activity, "com.alriria.fishing"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Market Not Found", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void analyticsSessionFollowsStartAndStop() {
		ActivityController<NightFishing> controller = Robolectric.buildActivity(NightFishing.class).setup();
		// FlurryAgent.onStartSession logs its key after "onStartSession: ", so this also checks
		// that Util.FLURRY_APP_ID is the key passed.
		assertTrue(loggedByFlurry("onStartSession: " + Util.FLURRY_APP_ID));
		assertFalse(loggedByFlurry("onEndSession"));
		// Stop alone must end the session; pause and destroy are not run here.
		controller.stop();
		assertTrue(loggedByFlurry("onEndSession"));
	}

	private static boolean loggedByFlurry(String message) {
		// Matches only whole messages logged under the FlurryAgent tag during this test.
		return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals(message));
	}
}
