/*
 * Chooses the folder and the byte limit for the disk caches of Picasso and OkHttp.
 */
package com.melnedor.liblib.utils.picasso;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Disk cache placement and size for Picasso and OkHttp.
 */
public class CacheControl {
    private static final long MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final long MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    /**
     * The folder dirName inside the application's cache directory, created if missing.
     */
    public static File createDefaultCacheDir(Context context, String dirName) {
        File cache = new File(context.getApplicationContext().getCacheDir(), dirName);
        if (!cache.exists()) {
            // The result of mkdirs is not checked; the File is returned either way.
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * 2% of the space of the disk holding dir, kept between 5MB and 50MB.
     */
    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The total size of the file system (block count times block size), not the free
            // space.
            long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Example: a 16 GB disk gives about 327 MB, which is capped at 50 MB; a 200 MB disk
            // gives 4 MB, which is raised to 5 MB.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
