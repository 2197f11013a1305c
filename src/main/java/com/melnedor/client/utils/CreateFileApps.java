/*
 * Static helpers for picture files; they hold no state, and each call is independent.
 */
package com.melnedor.client.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.melnedor.client.app.ClientApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files for the pictures the user takes or picks.
 */
public class CreateFileApps {

    /**
     * A new, unused path for a JPEG in the app's external pictures folder. Callers check first
     * that external storage is mounted.
     */
    public static String getNameFileImage() {
        File dir = ClientApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available, and the public
        // storage root is used instead.
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        // The mkdirs result is ignored. It is false when the folder already exists, and a failed
        // creation only shows up when the file is written.
        dir.mkdirs();
        // The name comes from the current time in milliseconds; for example, at 1234 ms it is
        // IMG_1234.jpg.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * The descriptor stays valid while the ContentResolver keeps the file open.
     */
    public static FileDescriptor getFileDescriptorFromUri(Context context, Uri uri) throws FileNotFoundException {
        // Opened with mode "r", so the returned descriptor is read-only.
        return context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
    }

    /**
     * Copies the rest of in to out. Neither stream is closed.
     */
    public static void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
        // Copies in chunks of at most 1024 bytes. read returns -1 only at end of stream, and write
        // uses the count read, so a short last chunk is not padded.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
