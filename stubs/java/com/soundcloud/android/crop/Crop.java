/*
 * Stand-in for this app's fork of the SoundCloud android-crop library class
 * com.soundcloud.android.crop.Crop (only the members CameraActivity calls): builds the request that
 * opens CropImageActivity for a result with request code REQUEST_CROP.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

	public static final int REQUEST_CROP = 6709;

	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_MAX_X = "max_x";
	static final String EXTRA_MAX_Y = "max_y";
	static final String EXTRA_CIRCLE = "circle";
	static final String EXTRA_SHOW_SLIDE_BUTTON = "show_slide_button";

	private final Intent cropIntent = new Intent();

	public Crop(Uri source) {
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/** Confirm by sliding instead of with a button. */
	public Crop showSlideButton(boolean show) {
		cropIntent.putExtra(EXTRA_SHOW_SLIDE_BUTTON, show);
		return this;
	}

	/** A square crop shown as a circle, at most size x size. */
	public Crop asCircle(int size) {
		cropIntent.putExtra(EXTRA_CIRCLE, true);
		return withAspect(1, 1, size, size);
	}

	/** Crops to the aspect x:y, at most width x height (smaller images are not enlarged). */
	public Crop withAspect(int x, int y, int width, int height) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		cropIntent.putExtra(EXTRA_MAX_X, width);
		cropIntent.putExtra(EXTRA_MAX_Y, height);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/** The Uri the crop was written to, from the result intent. */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}
}
