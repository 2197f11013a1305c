/*
 * Gets an image from the camera or a content picker, copies it into a generated file, sends that
 * file through a cropper and returns the cropped path to the caller under RETURN_EXTRA_ITEM.
 * onCreate reads the source and crop settings from the intent and starts the picker at once.
 * onActivityResult then handles the camera, picker and crop results in turn. Picker URIs are
 * copied according to their scheme, either on this thread or through DownloadImageTask, before
 * cropping. outputFileName is the file shared by every stage, and the crop writes back over it.
 */
package com.melnedor.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.CustomAlertDialog;
import com.melnedor.client.utils.CreateFileApps;
import com.melnedor.liblib.utils.LogD;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CameraActivity extends Activity {

	public static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Used both as the EXTRA_TYPE value and as the request code, so onActivityResult can tell
	 * which source answered.
	 */
	public static final int ITEM_FROM_CAMERA = 562;
	public static final int ITEM_FROM_GALLERY = 563;

	/**
	 * Smallest cropped size accepted without asking the user; circular crops use MIN_HEIGHT for
	 * both sides.
	 */
	public static final int MIN_WIDTH = 584;
	public static final int MIN_HEIGHT = 530;
	/**
	 * Crop size used when the caller gives none; circular crops use only the width.
	 */
	public static final int DEFAULT_WIDTH_IMAGE_SIZE = 1080;
	public static final int DEFAULT_HEIGHT_IMAGE_SIZE = 980;

	public static final String RETURN_EXTRA_ITEM = "CameraActivity:returnedItem";
	public static final String EXTRA_TYPE = "CameraActivity:typeSource";
	public static final String EXTRA_WIDTH_IMAGE_SIZE = "CameraActivity:widthImageSize";
	public static final String EXTRA_HEIGHT_IMAGE_SIZE = "CameraActivity:heightImageSize";
	public static final String EXTRA_CROP_CIRCLE_IMAGE = "CameraActivity:cropCircleImage";
	public static final String EXTRA_SHOW_SLIDE_BUTTON = "CameraActivity:showSlideButton";

	private String outputFileName;
	private View progressBar;
	private int itemType;
	private int widthImageSize;
	private int heightImageSize;
	private boolean cropCircleImage;
	private boolean showSlideButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_layout);
		progressBar = findViewById(R.id.progress);

		// A missing or unknown type matches no case in pickPhotoActivity, so no picker is started.
		itemType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		widthImageSize = getIntent().getIntExtra(EXTRA_WIDTH_IMAGE_SIZE,
				DEFAULT_WIDTH_IMAGE_SIZE);
		heightImageSize = getIntent().getIntExtra(EXTRA_HEIGHT_IMAGE_SIZE,
				DEFAULT_HEIGHT_IMAGE_SIZE);
		cropCircleImage = getIntent().getBooleanExtra(EXTRA_CROP_CIRCLE_IMAGE, false);
		showSlideButton = getIntent().getBooleanExtra(EXTRA_SHOW_SLIDE_BUTTON, false);
		pickPhotoActivity();
	}

	private void pickPhotoActivity() {
		// Without mounted external storage nothing is picked: a message is shown and the activity
		// ends with no result.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// A new output path is made on every call, including when the user picks again after a
			// small crop.
			outputFileName = CreateFileApps.getNameFileImage();

			switch (itemType) {
			case ITEM_FROM_CAMERA:
				Intent intentTakePicture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentTakePicture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(outputFileName)));
				intentTakePicture.putExtra("return-data", true);
				startActivityForResult(intentTakePicture, ITEM_FROM_CAMERA);
				break;

			case ITEM_FROM_GALLERY:
				Intent intentPickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
				intentPickPhoto.setType("image/*");
				startActivityForResult(intentPickPhoto, ITEM_FROM_GALLERY);

				break;
			}

		} else {
			Toast.makeText(CameraActivity.this,
					R.string.camera_no_sdcard_found, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Shown for every result; only the delayed picker copy hides it, and the other paths leave
		// it visible until the activity finishes.
		progressBar.setVisibility(View.VISIBLE);

		// A "result" extra from the returning activity replaces the output path, only when it names
		// a file in the folder of the generated one: a path elsewhere is never written to.
		if (intent != null) {
			if (intent.getExtras() != null) {
				if (intent.getExtras().getString("result") != null
						&& new File(outputFileName).getParent().equals(
								new File(intent.getExtras().getString("result")).getParent())) {
					outputFileName = intent.getExtras().getString("result");

				}
			}
		}

		switch (requestCode) {
		case ITEM_FROM_CAMERA:
			// On RESULT_OK the image is expected at outputFileName and goes straight to cropping;
			// otherwise finishing without setResult gives the caller RESULT_CANCELED.
			if (resultCode == RESULT_OK) {
				doCropImage(outputFileName);
			} else {
				finish();
			}

			break;

		case ITEM_FROM_GALLERY:
			if (resultCode == RESULT_OK) {
				try {
					if (intent != null) {
						final Uri data = intent.getData();
						if (data != null && intent.getData().getScheme() != null) {
							
							// The copy is posted to run after 500 ms on this thread's looper, so
							// the file-descriptor copy below also runs on the main thread.
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									InputStream is;
									try {
										// http and https URIs are downloaded in the background,
										// and the Google Photos content URI is opened as a stream
										// and copied in the background; any other URI is copied
										// here from its file descriptor and cropped at once.
										if (data.getScheme() != null
												&& (data.getScheme().equals("http") || (data
														.getScheme()
														.equals("https")))) {
											new DownloadImageTask(data.toString(),
													outputFileName)
													.execute();
										} else if (data
												.toString()
												.startsWith(
														"content://com.google.android.apps.photos.content")) {
											is = getContentResolver()
													.openInputStream(
															Uri.parse(data
																	.toString()));
											new DownloadImageTask(is,
													outputFileName)
													.execute();
										} else {
											FileDescriptor filedescriptor = CreateFileApps
													.getFileDescriptorFromUri(
															CameraActivity.this,
															data);
											FileInputStream fileinputstream = new FileInputStream(
													filedescriptor);
											FileOutputStream fileoutputstream = new FileOutputStream(
													outputFileName);
											CreateFileApps.copyFile(
													fileinputstream,
													fileoutputstream);
											fileinputstream.close();
											fileoutputstream.flush();
											fileoutputstream.close();
											
											doCropImage(outputFileName);
										}

									} catch (FileNotFoundException e) {
										LogD.e(TAG,
												"FileNotFoundException");
										Toast
												.makeText(
														CameraActivity.this,
														R.string.camera_file_no_found_error,
														Toast.LENGTH_SHORT)
												.show();
										finish();
									} catch (IOException e) {
										LogD.e(TAG,
												"IOException");
										Toast
												.makeText(
														CameraActivity.this,
														R.string.camera_file_error,
														Toast.LENGTH_SHORT)
												.show();
										finish();
									} catch (Exception e) {
										LogD.e(TAG,
												"Exception");
										Toast
										.makeText(
												CameraActivity.this,
												R.string.camera_file_error,
												Toast.LENGTH_SHORT)
												.show();
										finish();
									}
									progressBar
											.setVisibility(View.GONE);
								}
							}, 500);
							
						} else {
							Toast
									.makeText(
											CameraActivity.this,
											R.string.camera_file_error,
											Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					} else {
						finish();
					}
				} catch (final Exception e) {
					finish();
				}
			} else {
				finish();
			}

			break;
		case Crop.REQUEST_CROP:

			if (resultCode == RESULT_OK) {
				if (intent != null) {
					ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_cropper_accept");
					// The cropper's result intent carries the URI of the cropped file, and that
					// path is what the caller receives.
					final String path = Crop.getOutput(intent).getPath();
					if (checkSizeImageBeforeCrop(path)) {
						Intent i = new Intent();
						i.putExtra(RETURN_EXTRA_ITEM, path);
						setResult(RESULT_OK, i);
						finish();
					} else {
						String alertMessage;
						// Circular crops report MIN_HEIGHT for both sides, matching the check in
						// checkSizeImageBeforeCrop.
						if (cropCircleImage) {
							alertMessage = getString(R.string.dialog_crop_small_image, MIN_HEIGHT, MIN_HEIGHT);
						} else {
							alertMessage = getString(R.string.dialog_crop_small_image, MIN_WIDTH, MIN_HEIGHT);
						}
						
						// The first listener returns the undersized image just like an accepted
						// crop; the second restarts the picker with a new output file while this
						// activity stays open.
						Dialog alertDialog = CustomAlertDialog.onCreateAlertDialog(
								CameraActivity.this,
								alertMessage,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent i = new Intent();
										i.putExtra(RETURN_EXTRA_ITEM, path);
										setResult(RESULT_OK, i);
										finish();
									}
								},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										pickPhotoActivity();

									}
								}, R.string.dialog_save,
								R.string.dialog_cancel);
						alertDialog.show();
					}

				} else {
					// A successful crop with no intent counts as cancelled; only this branch sets
					// RESULT_CANCELED itself, while the others rely on the default.
					sendCancelStats();
					setResult(RESULT_CANCELED);
					finish();
				}

			} else {
				sendCancelStats();
				finish();
			}
			break;
		}

	}

	private void sendCancelStats() {
		ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_cropper_cancel");
	}

	private void doCropImage(String output_file_name) {
		Uri mImageCaptureUri = Uri.fromFile(new File(output_file_name));

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(
				mImageCaptureUri.getPath(), options);

		// Input and output are the same file, so the crop writes over the picked image.
		cropPhoto(mImageCaptureUri, output_file_name);

	}

	private void cropPhoto(Uri uriToCrop, String output_file_name) {

		// A screen view is pushed each time the cropper is opened, including after picking again.
		ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_cropper");

		Crop crop = new Crop(uriToCrop).output(
				Uri.fromFile(new File(output_file_name))).showSlideButton(showSlideButton);
		// Circular crops pass only the width; rectangular crops pass width and height, which are
		// 1080 and 980 when the caller gives none.
		if (cropCircleImage) {
			crop.asCircle(widthImageSize);
		} else {
			crop.withAspect(widthImageSize, heightImageSize, widthImageSize, heightImageSize);
		}

		crop.start(CameraActivity.this);
	}

	/**
	 * Reads only the dimensions without decoding pixels; when both sides are -1 the image is
	 * allowed. Example: a rectangular 600x500 fails because 500 is below 530, and a circular
	 * 540x540 passes.
	 */
	private boolean checkSizeImageBeforeCrop(final String path) {
		boolean isAllowSize = true;
		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		int imageHeight = option.outHeight;
		int imageWidth = option.outWidth;

		// si width/height = -1 significa que no ha podido detectarlos
		if (imageWidth != -1 || imageHeight != -1) {
			if (cropCircleImage) {
				if (imageWidth < MIN_HEIGHT
						|| imageHeight < MIN_HEIGHT) {
					isAllowSize = false;
				}
			} else {
				if (imageWidth < MIN_WIDTH
						|| imageHeight < MIN_HEIGHT) {
					isAllowSize = false;
				}
			}
		}
		return isAllowSize;
	}

	/**
	 * Writes either a URL download or an already opened stream into the output file off the main
	 * thread, then crops on success; a given path takes precedence because it replaces input.
	 */
	private class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {

		private String output_file_name;
		private String path;
		private InputStream input;

		public DownloadImageTask(String path, String output_file_name) {
			this.path = path;
			this.output_file_name = output_file_name;
		}

		public DownloadImageTask(InputStream input, String output_file_name) {
			this.input = input;
			this.output_file_name = output_file_name;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				if (path != null) {
					URL url = new URL(path);

					URLConnection conexion = url.openConnection();
					conexion.connect();

					input = new BufferedInputStream(url.openStream());

				}

				if (input != null) {

					OutputStream output = new FileOutputStream(output_file_name);

					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					byte data[] = new byte[1024];
					int count;

					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();
					return true;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached on an I/O error or when neither a path nor a stream was given.
			return false;

		}

		@Override
		protected void onPostExecute(Boolean copied) {
			// On failure a message is shown and no crop starts, but, unlike the synchronous copy
			// path, the activity is not finished.
			if (copied) {
				doCropImage(output_file_name);
			} else {
				Toast.makeText(CameraActivity.this,
						R.string.camera_file_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
