package com.alriria.nightfishing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriria.nightfishingfull.R;

/**
 * If a valid full or lite game is installed, this opens its title screen and passes this package
 * name and a play count. Otherwise it shows a download or update screen with a wind sound.
 */
public class NightFishing extends Activity {
	private static final String LOG_TAG = "NightFishing";
	private static final int BACKGROUND_WIDTH = 520;
	private static final int BACKGROUND_HEIGHT = 900;
	private static final int TEXT_OFFSET = 485;
	private static final int START_MAIN_APP = 1;
	
	private MediaPlayer backgroundPlayer;
	private MediaPlayer nextBackgroundPlayer;
	private Button downloadButton;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		String packageName = Util.getMainPackageName(this);
		Context remoteContext = Util.getRemoteContext(this, packageName);
		// Non-null only when getMainPackageName found a valid version and its package context
		// could be created.
		if (remoteContext != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(packageName, "com.alriria.fishing.TitleScreen"));
			intent.putExtra("PackageName", getPackageName());
			int playCount = Util.incrementPlayCount(this);
			intent.putExtra("PlayCount", playCount);
			startActivityForResult(intent, START_MAIN_APP);
			// Finishes right away, so the game screen replaces this one.
			finish();
		}
		else {
		    setContentView(R.layout.main);

		    String installedPackage = Util.getInstalledPackageName(this);
		    
		    // Place the text layout at a fixed point of the background image, scaled to the
		    // screen, and move it up a bit when too little room is left below it.
		    DisplayMetrics metrics = Util.getDisplayMetrics(this);
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			float backgroundAspect = (float)BACKGROUND_WIDTH/BACKGROUND_HEIGHT;
			float screenAspect = (float)screenWidth/screenHeight;
			float densityRatio = metrics.density;
			Resources resources = getResources();

			// Example: with a 480x800 screen at density 1.5, the aspect is 0.6 against 0.578. That
			// gives fit=866, offset=519 and screenOffset=461. That leaves 339px below, which is not
			// under 319.5, so no shift.
			int fit = BACKGROUND_HEIGHT;
			if (backgroundAspect < screenAspect) {
				fit = (int)(BACKGROUND_WIDTH/screenAspect);
			}
			int offset = BACKGROUND_HEIGHT - fit + TEXT_OFFSET;
			float pixelRatio = (float)screenHeight/BACKGROUND_HEIGHT;
			int screenOffset = (int)(offset * pixelRatio);
			
			// If less than 213dp remains below the text, raise it by 30dp.
			if (screenHeight - screenOffset < 213.0F * densityRatio) {
				screenOffset = (int)(screenOffset - 30.0F * densityRatio);
			}

			LinearLayout textLayout = findViewById(R.id.textLayout);
			textLayout.setPadding(0, screenOffset, 0, 0);

		    Typeface typeface = getTypeface("BPreplayBold.otf");
			downloadButton = findViewById(R.id.downloadButton);
			if (downloadButton != null) {
				downloadButton.setTypeface(typeface);
			}

			TextView expansionText = findViewById(R.id.expansionTextView);
			if (expansionText != null) {
				expansionText.setTypeface(typeface);
				float radius = resources.getDimension(R.dimen.shadow_radius);
				float dx = resources.getDimension(R.dimen.shadow_width);
				float dy = resources.getDimension(R.dimen.shadow_height);
				expansionText.setShadowLayer(radius, dx, dy, Color.BLACK);
			}

			if (downloadButton != null) {
				// Reaching here with an installed package means no usable valid version was found,
				// so the button offers an update.
				if (installedPackage != null) {
					downloadButton.setText("Update");
				}
				downloadButton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View view) {
						// A null installedPackage makes onDownload fall back to the lite package.
						onDownload(installedPackage);
					}
				});
			}

			playBackgroundSound();
		}
	}

	@Override
	protected void onResume() {
		Log.i(LOG_TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	    Util.startFlurryAgent(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(LOG_TAG, "onActivityResult");
		switch (requestCode) {
		// The launched game returning closes this activity as well.
		case START_MAIN_APP:
			Log.i(LOG_TAG, "Close App");
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		if (backgroundPlayer != null) {
			backgroundPlayer.release();
		}
		if (nextBackgroundPlayer != null) {
			nextBackgroundPlayer.release();
		}
	    super.onDestroy();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    Util.stopFlurryAgent(this);
	}

	protected Typeface getTypeface(String name) {
		return Typeface.createFromAsset(getAssets(), "fonts/" + name);
	}

	public void onDownload(String appPackage) {
		if (appPackage == null) {
			appPackage = "com.alriria.fishing";
		}

		Util.downloadPackage(this, appPackage);
	}

	private MediaPlayer createBackgroundPlayer() {
		return MediaPlayer.create(this, R.raw.wind);
	}

	/**
	 * Each player is released after it plays once, and both are released in onDestroy. A spare
	 * player is kept ready, so the next call starts without creating one first.
	 */
	private void playBackgroundSound() {
		try {
			if (nextBackgroundPlayer == null) {
				nextBackgroundPlayer = createBackgroundPlayer();
			}
			backgroundPlayer = nextBackgroundPlayer;
			if (backgroundPlayer != null) {
				backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// release the player
						if (mp != null) {
							mp.release();
						}
					}
				});
				backgroundPlayer.start();
			}
			// Always builds a new spare, because the previous spare has just become the current
			// player.
			nextBackgroundPlayer = createBackgroundPlayer();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception playing background sound", e);
		}
	}

	/**
	 * Stops only the current player; the spare is left as it is.
	 */
	public void stopBackgroundSound() {
		if (backgroundPlayer != null) {
			try {
				if (backgroundPlayer.isPlaying()) {
					backgroundPlayer.stop();
				}
			}
			catch (IllegalStateException ex) {
				// An exception will be thrown if the player is in an
				// invalid state...no problem though.
			}
		}
	}
}
