/*
 * Static helpers used by the launcher activity and the broadcast receiver. A play counter lives in
 * private shared preferences and is bumped by a read, increment and write. Two package names are
 * probed in the same order, full before lite. getMainPackageName also demands a minimum version
 * code taken from resources, while getInstalledPackageName only checks presence. The other helpers
 * open a store page chosen by the market resource string, show one-button dialogs, wrap analytics
 * sessions, and read screen size class and display metrics, giving false or null when the platform
 * yields nothing.
 */
package com.alriria.nightfishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.alriria.nightfishingfull.R;

public class Util {
	public static final String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID";
	private static final String LOG_TAG = "Util";
	private static final String PREFERENCES = "Preferences";
	private static final String PLAY_COUNT = "playCount";
	
	/**
	 * Returns 0 when nothing has been stored yet, so the first increment yields 1.
	 */
	public static int getPlayCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(PLAY_COUNT, 0);
	}

	public static void setPlayCount(Context context, int playCount) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PLAY_COUNT, playCount);
		// commit writes synchronously, so the new count is persisted before incrementPlayCount
		// returns it.
		editor.commit();
	}

	/**
	 * Increment and store the current play count.
	 * @param context the context
	 * @return the incremented play count
	 */
	public static int incrementPlayCount(Context context) {
		int playCount = getPlayCount(context);
		playCount++;
		setPlayCount(context, playCount);
		return playCount;
	}

	/**
	 * Any failure, such as the package not being installed, is logged and becomes null, which
	 * callers treat as the package being absent.
	 */
	public static Context getRemoteContext(Context context, String appPackage) {
		Context remoteContext = null;
		try {
			remoteContext = context.createPackageContext(appPackage, Context.CONTEXT_RESTRICTED);
		} catch (Exception e) {
			Log.i(LOG_TAG, "Exception getting remote context: ", e);
		}
		return remoteContext;
	}

	public static String getMainPackageName(Context context) {
		String packageName = null;
		final String fullVersionPackage = "com.alriria.fishingfull";
		final String liteVersionPackage = "com.alriria.fishing";
		
		// Prefer a valid full version over a valid lite version.
		if (isValidVersion(context, fullVersionPackage)) {
			packageName = fullVersionPackage;
		}
		else if (isValidVersion(context, liteVersionPackage)) {
			packageName = liteVersionPackage;
		}
		
		return packageName;
	}

	/**
	 * True only when the package exists and its versionCode reaches the min_bsf_version string.
	 * With a minimum of "12", versionCode 12 passes and 11 fails. A missing package or an
	 * unparseable minimum both give false.
	 */
	public static boolean isValidVersion(Context context, String packageName) {
		boolean foundMatch = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				// Check to make sure we are using a versionCode that is needed for the app and 
				// not an old version.
				int versionCode = packageInfo.versionCode;
				String minimumVersion = context.getString(R.string.min_bsf_version);
				try {
					int version = Integer.parseInt(minimumVersion);
					if (versionCode >= version) {
						foundMatch = true;
					}
				}
				catch (NumberFormatException ex) {
					Log.e(LOG_TAG, "Exception parsing min version: ", ex);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Package " + packageName + " not found: ", e);
		}

		return foundMatch;
	}

	/**
	 * Unlike getMainPackageName, this ignores the version code, so an outdated install still
	 * counts; null means neither package is present.
	 */
	public static String getInstalledPackageName(Context context) {
		String packageName = null;
		final String fullVersionPackage = "com.alriria.fishingfull";
		final String liteVersionPackage = "com.alriria.fishing";

		if (isPackageInstalled(context, fullVersionPackage)) {
			packageName = fullVersionPackage;
		}
		else if (isPackageInstalled(context, liteVersionPackage)) {
			packageName = liteVersionPackage;
		}
		
		return packageName;
	}

	/**
	 * getPackageInfo reports absence by throwing NameNotFoundException, which maps to false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
		return false;
	}

	/**
	 * The default is kept only when getResources returns null; otherwise the market string
	 * resource decides.
	 */
	public static String getMarket(Context context) {
		String market = "Android";

		Resources resources = context.getResources();
		if (resources != null) {
			market = resources.getString(R.string.market);
		}
		
		return market;
	}

	/**
	 * Returns false only after an ActivityNotFoundException, once a dialog has been shown. Any
	 * other exception propagates.
	 */
	public static boolean downloadPackage(Activity activity, String appPackage) {
		boolean packageDownloaded = false;

		try {
			String marketType = getMarket(activity);
			if (marketType.equals("Amazon")) {
				Uri amazonUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackage);
				Intent intent = new Intent(Intent.ACTION_VIEW, amazonUri);
				activity.startActivity(intent);
			}
			else if (marketType.equals("Nabi")) {
				// This branch sends a broadcast instead of starting an activity, so it raises no
				// ActivityNotFoundException and the method returns true whether or not anything
				// receives it.
				Log.i(LOG_TAG, "Show Nabi Market");
				Util.showNabiMarket(activity, appPackage);
			}
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://search?q=pname:" + appPackage));
				activity.startActivity(intent);
			}
			packageDownloaded = true;
		}
		catch (ActivityNotFoundException e) {
			// The listener is empty, so Ok only closes the dialog and the method then returns
			// false.
			Util.displayMessage(activity, "Market Not Found", "No market application is installed " +
					"on this device!", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		return packageDownloaded;
	}
	
	public static void showNabiMarket(Activity activity, String id) {
		Intent intent = new Intent("com.fuhu.fkappzone.SHOWAPP");
		// The package name travels as the id extra of the broadcast.
		intent.putExtra("id", id);
		activity.sendBroadcast(intent);
	}

	public static void displayMessage(Context context, String title, String message, 
			DialogInterface.OnClickListener callback) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The callback runs on Ok; the builder's default leaves the dialog cancelable, in which
		// case the callback never runs.
		dialog.setPositiveButton("Ok", callback);
		dialog.show();
	}
	
	public static void startFlurryAgent(Context context) {
		startFlurryAgent(context, null);
	}
	
	public static void startFlurryAgent(Context context, String appId) {
		// A null appId falls back to FLURRY_APP_ID. Each start is meant to pair with
		// stopFlurryAgent on the same context, as the activity does in onStart and onStop.
		if (appId == null) {
			appId = FLURRY_APP_ID;
		}
	    FlurryAgent.onStartSession(context, appId);
	}
	
	public static void stopFlurryAgent(Context context) {
	    FlurryAgent.onEndSession(context);
	}
	
	public static boolean hasLargeScreen(Context context) {
		boolean largeScreen = false;
	    try {
	    	// Only the size bits of screenLayout are compared, and only to the large class, so an
	    	// extra-large screen returns false here; any exception also leaves false.
	    	largeScreen = ((context.getResources().getConfiguration().screenLayout 
	    			& Configuration.SCREENLAYOUT_SIZE_MASK)
	    			== Configuration.SCREENLAYOUT_SIZE_LARGE);
	    } catch (Exception e) {
	    	Log.e(LOG_TAG, "Exception getting screen configuration:", e);
	    }
	    return largeScreen;
	}

	public static boolean hasXLargeScreen(Context context) {
		boolean xLargeScreen = false;
	    try {
	    	Log.i(LOG_TAG, "Screen Layout: " 
	    			+ (context.getResources().getConfiguration().screenLayout 
	    			& Configuration.SCREENLAYOUT_SIZE_MASK));
	    	// The configuration is read again after logging; an exception in either read leaves
	    	// false.
	    	xLargeScreen = ((context.getResources().getConfiguration().screenLayout 
	    			& Configuration.SCREENLAYOUT_SIZE_MASK)
	    			== Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    } catch (Exception e) {
	    	Log.e(LOG_TAG, "Exception getting screen configuration:", e);
	    }
	    return xLargeScreen;
	}

	public static Display getDisplayData(Context context) {
		Display display = null;
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Null is returned when no window manager is available.
		if (manager != null) {
			display = manager.getDefaultDisplay();
		}
		return display;
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return getDisplayMetrics(getDisplayData(context));
	}
	
	public static DisplayMetrics getDisplayMetrics(Display display) {
		DisplayMetrics metrics = null;
		// A null display yields null metrics rather than defaults, so callers must check before
		// reading fields such as widthPixels.
		if (display != null) {
			metrics = new DisplayMetrics();
			display.getMetrics(metrics);
		}
		return metrics;
	}
}
