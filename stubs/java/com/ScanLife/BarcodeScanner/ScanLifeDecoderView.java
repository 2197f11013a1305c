/*
 * Stand-in for the ScanLife barcode SDK's com.ScanLife.BarcodeScanner.ScanLifeDecoderView (only the
 * members this app calls), which shows the camera and decodes the codes it sees. Here there is no
 * camera: a code is "shown" to it with the static showCode(String), and the view that is attached,
 * resumed and decoding (the latest to resume decoding, if several) hands it to its listener as a
 * DecodeResult with status 0, on the main thread. While none is, shown codes wait in order.
 */
package com.ScanLife.BarcodeScanner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ScanLifeDecoderView extends FrameLayout {

	public interface DecoderViewListener {
		void onCameraFailure();

		void onDecodeResultReturn(DecodeResult result);
	}

	private static final int STATUS_DECODED = 0;

	/** Main thread only: codes shown and not yet read, and the attached views, latest resumed last. */
	private static final List<String> pendingCodes = new ArrayList<String>();
	private static final List<ScanLifeDecoderView> views = new ArrayList<ScanLifeDecoderView>();

	private final DecoderViewListener listener;
	private final View overlay;
	private volatile boolean cameraOn;
	private volatile boolean decoding;

	public ScanLifeDecoderView(Activity activity, String appId, DecoderViewListener listener) {
		super(activity);
		this.listener = listener;
		setBackgroundColor(Color.BLACK);
		GradientDrawable frame = new GradientDrawable();
		frame.setStroke(Math.round(3 * activity.getResources().getDisplayMetrics().density), Color.WHITE);
		overlay = new View(activity);
		overlay.setBackground(frame);
		int side = Math.round(200 * activity.getResources().getDisplayMetrics().density);
		addView(overlay, new LayoutParams(side, side, Gravity.CENTER));
	}

	/** Shows a code to the camera; callable from any thread. */
	public static void showCode(final String value) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pendingCodes.add(value);
				deliverPendingCodes();
			}
		});
	}

	private static void deliverPendingCodes() {
		while (!pendingCodes.isEmpty()) {
			ScanLifeDecoderView reader = null;
			for (int i = views.size() - 1; i >= 0 && reader == null; i--) {
				ScanLifeDecoderView view = views.get(i);
				if (view.cameraOn && view.decoding && view.isAttachedToWindow()) {
					reader = view;
				}
			}
			if (reader == null) {
				return;
			}
			reader.listener.onDecodeResultReturn(new DecodeResult(STATUS_DECODED, pendingCodes.remove(0)));
		}
	}

	public void setShowDefaultOverlay(boolean show) {
		overlay.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The stand-in camera follows the view's orientation. */
	public boolean canConfigureCameraOrientation() {
		return true;
	}

	/** Turns the camera on; callable from any thread. */
	public void resume() {
		cameraOn = true;
		readWhenReady();
	}

	public void pause() {
		cameraOn = false;
	}

	/** Starts reading codes; callable from any thread. */
	public void resumeDecoding() {
		decoding = true;
		readWhenReady();
	}

	private void readWhenReady() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (views.remove(ScanLifeDecoderView.this)) {
					views.add(ScanLifeDecoderView.this);
				}
				deliverPendingCodes();
			}
		});
	}

	public void pauseDecoding() {
		decoding = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		views.add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		views.remove(this);
		super.onDetachedFromWindow();
	}
}
