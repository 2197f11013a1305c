/*
 * Stand-in for the crop screen of this app's fork of the SoundCloud android-crop library. It
 * decodes the source image, cuts the centre to the asked aspect, scales it down to the asked
 * maximum size and shows it (as a circle for asCircle); on confirm (button, or slider with
 * showSlideButton) it writes it to the output Uri (PNG for a .png path, JPEG otherwise) and returns
 * RESULT_OK with that Uri (Crop.getOutput). Cancel, or an unreadable source, returns
 * RESULT_CANCELED.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class CropImageActivity extends Activity {

	private static final int JPEG_QUALITY = 90;

	private Uri output;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		cropped = crop(intent.getData(), intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
				intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0), intent.getIntExtra(Crop.EXTRA_MAX_X, 0),
				intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
		if (cropped == null || output == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(buildScreen(intent.getBooleanExtra(Crop.EXTRA_CIRCLE, false),
				intent.getBooleanExtra(Crop.EXTRA_SHOW_SLIDE_BUTTON, false)));
	}

	/** Preview above, cancel (android.R.id.button2) and confirm (button1, or a slider) below. */
	private View buildScreen(boolean circle, boolean slide) {
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setBackgroundColor(Color.BLACK);

		ImageView preview = new ImageView(this);
		if (circle) {
			RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getResources(), cropped);
			round.setCircular(true);
			preview.setImageDrawable(round);
		} else {
			preview.setImageBitmap(cropped);
		}
		screen.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		View confirm;
		if (slide) {
			SeekBar slider = new SeekBar(this);
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (progress == seekBar.getMax()) {
						save();
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (seekBar.getProgress() < seekBar.getMax()) {
						seekBar.setProgress(0);
					}
				}
			});
			confirm = slider;
		} else {
			Button ok = new Button(this);
			ok.setText(android.R.string.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			confirm = ok;
		}
		confirm.setId(android.R.id.button1);
		bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
		screen.addView(bar);
		return screen;
	}

	/**
	 * The centre of the source with the aspect x:y (all of it without one), scaled down to fit
	 * maxX x maxY (not scaled without them). Decodes at the coarsest power-of-two sampling that
	 * keeps enough pixels.
	 */
	private Bitmap crop(Uri source, int aspectX, int aspectY, int maxX, int maxY) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(source, options);
		int sourceWidth = options.outWidth;
		int sourceHeight = options.outHeight;
		if (sourceWidth <= 0 || sourceHeight <= 0) {
			return null;
		}
		int width = sourceWidth;
		int height = sourceHeight;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = (int) ((long) height * aspectX / aspectY);
			} else {
				height = (int) ((long) width * aspectY / aspectX);
			}
		}
		float scale = 1f;
		if (maxX > 0 && maxY > 0) {
			scale = Math.min(1f, Math.min((float) maxX / width, (float) maxY / height));
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (scale * options.inSampleSize * 2 <= 1f) {
			options.inSampleSize *= 2;
		}
		// BitmapFactory ignores EXIF orientation, so a rotated photo is cropped on its side. The
		// library's own crop screen turns the image by its EXIF rotation first.
		Bitmap decoded = decode(source, options);
		if (decoded == null) {
			return null;
		}
		float factor = (float) decoded.getWidth() / sourceWidth;
		// The crop box is fixed at the centre, while the library's crop screen lets the user move
		// and resize it before saving.
		int left = Math.round((sourceWidth - width) / 2f * factor);
		int top = Math.round((sourceHeight - height) / 2f * factor);
		int regionWidth = Math.max(1, Math.min(decoded.getWidth() - left, Math.round(width * factor)));
		int regionHeight = Math.max(1, Math.min(decoded.getHeight() - top, Math.round(height * factor)));
		Bitmap region = Bitmap.createBitmap(decoded, left, top, regionWidth, regionHeight);
		return Bitmap.createScaledBitmap(region, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	private Bitmap decode(Uri source, BitmapFactory.Options options) {
		if (source == null) {
			return null;
		}
		try (InputStream in = ContentResolver.SCHEME_FILE.equals(source.getScheme())
				? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	private void save() {
		if (isFinishing()) {
			return;
		}
		String path = output.getPath() == null ? "" : output.getPath().toLowerCase(Locale.US);
		Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		boolean written;
		try (OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme())
				? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
			written = cropped.compress(format, JPEG_QUALITY, out);
		} catch (IOException | SecurityException e) {
			written = false;
		}
		if (written) {
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
