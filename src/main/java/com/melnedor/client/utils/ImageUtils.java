/*
 * Stateless image helpers. The public descriptor factories differ only in the pixel size they pass
 * to one private builder. Base64 encoding reads the whole file into memory. addColoredFrame works
 * on a round bitmap such as the one cropToCircle returns.
 */
package com.melnedor.client.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Base64;

import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.LogD;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Image helpers: download descriptors for media ids, Base64 for uploads, and the round avatar
 * drawing.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Sizes in pixels of the map pin icon and of the map balloon picture.
     */
    private static final int POI_SIZE = 96;
    private static final int BALLOON_SIZE = 256;

    /**
     * Avatars and logos, at IMAGE_WIDTH x IMAGE_HEIGHT and the default quality.
     */
    public static ImageDataToDownload getImageDataToDownload(String imageId) {
        return getImageDataToDownload(imageId, Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
    }

    public static ImageDataToDownload getImageDataToDownloadPoi(String imageId) {
        return getImageDataToDownload(imageId, POI_SIZE, POI_SIZE);
    }

    public static ImageDataToDownload getImageDataToDownloadBalloon(String imageId) {
        return getImageDataToDownload(imageId, BALLOON_SIZE, BALLOON_SIZE);
    }

    /**
     * Only the id and size are set; quality and the default and error drawables keep
     * ImageDataToDownload's initial values.
     */
    private static ImageDataToDownload getImageDataToDownload(String imageId, int width, int height) {
        ImageDataToDownload idtd = new ImageDataToDownload();
        idtd.setImageId(imageId);
        idtd.setWidth(String.valueOf(width));
        idtd.setHeight(String.valueOf(height));
        return idtd;
    }

    /**
     * The file's bytes as Base64 without line breaks, or null when the file cannot be read.
     */
    public static String encodeImageBase64(File file) {
        try {
            // The array is sized from file.length() before reading. If the file is shorter by
            // then, readFully throws EOFException, which the catch turns into null.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                // Closed in finally, so the stream is released even when readFully fails.
                in.close();
            }
            // NO_WRAP keeps the output on one line; for example, 3 bytes become exactly 4
            // characters with no newline.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            LogD.e(TAG, "Cannot read image " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The largest centred circle of the bitmap; outside it is transparent.
     */
    public static Bitmap cropToCircle(Bitmap bitmap) {
        // For example, a 200x100 bitmap gives a 100x100 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn, so everything
        // outside it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the source. For 200x100 the x offset is (100 - 200) / 2 = -50, so 50
        // pixels are cut from each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * Surrounds a round bitmap with a ring of frameSize pixels in the given colour value; the
     * result is 2 * frameSize larger on each axis.
     */
    public static Bitmap addColoredFrame(Bitmap bitmap, int frameSize, int color) {
        int width = bitmap.getWidth() + 2 * frameSize;
        int height = bitmap.getHeight() + 2 * frameSize;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The ring is a filled circle as large as the output, and the bitmap is drawn over it at
        // (frameSize, frameSize), leaving only the outer band coloured. For example, a 100 px
        // bitmap with frameSize 4 gives a 108 px output with a 4 px ring.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        canvas.drawBitmap(bitmap, frameSize, frameSize, null);
        return output;
    }
}
