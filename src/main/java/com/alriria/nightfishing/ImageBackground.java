/*
 * Draws a bitmap over the whole view, cropped to the view's aspect ratio, and decodes it lazily on
 * any draw that finds no bitmap held. The image is a named drawable from another package when
 * setRemoteImage has supplied both a context and a name. Otherwise it is the resource id read from
 * the layout's src attribute or given to setImageResource. The bitmap and both rects are cached
 * across draws, and the setters and recycleBitmap clear what the next onDraw must rebuild.
 */
package com.alriria.nightfishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ImageBackground extends View {
	private static final int HI_RES_MIN_WIDTH = 400;
	private static final String LOG_TAG = "ImageBackground";

	/**
	 * Resource id decoded when no remote image is set; it stays 0 until the src attribute or
	 * setImageResource supplies one.
	 */
	private int imageResource;
	private Context remoteContext = null;
	private String remoteImageFile = null;
	private Bitmap imageBitmap;
	private Rect destRect;
	private Rect srcRect;

	public ImageBackground(Context context) {
		super(context);
		init(context, null);
	}

	public ImageBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init (context, attrs);
	}

	public ImageBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init (context, attrs);
	}

	/**
	 * Takes the resource value of the first attribute named src, whatever its namespace; with no
	 * attrs or no such attribute, imageResource keeps its value.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (attrs.getAttributeName(i).equals("src")) {
				imageResource = attrs.getAttributeResourceValue(i, 0);
				break;
			}
		}
	}

	/**
	 * Only stored here: onDraw decodes only while imageBitmap is null, so an already held bitmap
	 * keeps being drawn until it is cleared.
	 */
	public void setRemoteImage(Context remoteContext, String remoteImageFile) {
		this.remoteContext = remoteContext;
		this.remoteImageFile = remoteImageFile;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.imageBitmap = bitmap;
		srcRect = null;
	}

	/**
	 * Repeating the current id while a bitmap is held keeps that bitmap and skips a decode; any
	 * other case clears it for the next draw.
	 */
	public void setImageResource(int resource) {
		if (imageBitmap == null || this.imageResource != resource) {
			imageResource = resource;
			imageBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		if (imageBitmap == null) {
			srcRect = null;
			Context context = getContext();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Views narrower than 400px decode at half width and height, a quarter of the pixels,
			// so a 1040x1800 drawable arrives as 520x900.
			if (width < HI_RES_MIN_WIDTH) {
				options.inSampleSize = 2;
			}
			
			try {
				if (remoteContext != null && remoteImageFile != null) {
					Resources resources = remoteContext.getResources();
					if (resources != null) {
						int resourceId = resources.getIdentifier(remoteImageFile, "drawable", remoteContext.getPackageName());
						imageBitmap = BitmapFactory.decodeResource(resources, resourceId, options);
					}
				} else {
					Resources resources = context.getResources();
					if (resources != null) {
						imageBitmap = BitmapFactory.decodeResource(resources, this.imageResource, options);
					}
				}
			} 
			catch (OutOfMemoryError ex) {
				// On running out of memory the bitmap stays null; a dialog appears only when the
				// view's context is an Activity.
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					showOutOfMemoryMessage(activity);
				}
			}
		}

		if (imageBitmap != null) {
			// Both rects are built on a draw that has a bitmap and are reused until the view's size
			// or the bitmap changes.
			if (destRect == null || destRect.width() != width || destRect.height() != height) {
				destRect = new Rect(0, 0, width, height);
				srcRect = null;
			}
			
			if (srcRect == null) {
				int widthImage = imageBitmap.getWidth();
				int heightImage = imageBitmap.getHeight();
				float ratioImage = (float)widthImage/heightImage;
				float ratioDest = (float)width/height;
				Log.i(LOG_TAG, "Image Width: " + widthImage + ", Image Height: " + heightImage
						+ ", Destination Width: " + width + ", Destination Height: " + height);
	
				// A wider image loses equal strips left and right: a 1000x500 image in a 400x800
				// view gives w=250, x=375 and srcRect (375,0,625,500).
				if (ratioImage > ratioDest) {
					int w = (int)(heightImage * ratioDest);
					int x = (widthImage - w)/2;
					srcRect = new Rect(x, 0, widthImage - x, heightImage);
				}
				else {
					// Otherwise full width is kept and only top rows are taken: a 520x900 image in
					// a 480x800 view gives h=866, leaving the bottom 34 rows undrawn.
					int h = (int)(widthImage / ratioDest);
					srcRect = new Rect(0, 0, widthImage, h);
				}
			}
	
			canvas.drawBitmap(imageBitmap, srcRect, destRect, null);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; its only button finishes the
	 * activity.
	 */
	private void showOutOfMemoryMessage(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Low Memory");
		builder.setCancelable(false);
		builder.setMessage("Your phone does not currently have enough memory to run Big Sport Fishing. " +
				"Try freeing up some additional memory by restarting your phone, closing any other apps you " +
				"have running or removing apps you don't use.");
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.finish();
					}
				});
		builder.create().show();
	}

	public void recycleBitmap() {
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		// Cleared after recycling so a later draw decodes a fresh bitmap rather than drawing a
		// recycled one.
		imageBitmap = null;
	}
}
