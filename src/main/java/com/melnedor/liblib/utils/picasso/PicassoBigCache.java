/*
 * Lazily builds one shared Picasso instance whose downloader keeps a sized disk cache and adds app
 * version, cookie and, for guests, age headers to image requests. getPicassoBigCache creates the
 * instance on its first call under a lock on the enum constant and returns that same instance
 * afterwards, so the context and listener passed on later calls are ignored. When OkHttp is not on
 * the classpath, a plain UrlConnectionDownloader is used instead, and none of the custom headers
 * are sent.
 */
package com.melnedor.liblib.utils.picasso;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.http.CheckHeader;
import com.melnedor.liblib.managers.PreferencesMainManager;
import com.melnedor.liblib.utils.LogD;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public enum PicassoBigCache {
    INSTANCE;

    private Picasso picassoInstance;

    /**
     * A null context is rejected up front, and the application context is kept so that the
     * long-lived instance does not hold on to the caller's context.
     */
    private void init(Context ctx, Picasso.Listener errorListener) {
        if (ctx == null) {
            throw new IllegalStateException("Must provide context to init PicassoBigCache!");
        }
        ctx = ctx.getApplicationContext();

        Picasso.Builder builder = new Picasso.Builder(ctx).loggingEnabled(true);

        builder.downloader(createBigCacheDownloader(ctx));
        builder.listener(errorListener);

        picassoInstance = builder.build();
    }

    public Picasso getPicassoBigCache(Context ctx, Picasso.Listener errorListener) {
        if (picassoInstance == null) {
            synchronized (PicassoBigCache.INSTANCE) {
                if (picassoInstance == null) {
                    init(ctx, errorListener);
                }
            }
        }
        return picassoInstance;
    }

    /**
     * Probing for the OkHttp class with Class.forName picks the downloader: if the class is found,
     * it gets a disk cache in a directory from CacheControl, with a size limit that CacheControl
     * derives from that directory.
     */
    static Downloader createBigCacheDownloader(Context ctx) {
        Downloader downloader;
        try {
            Class.forName("com.squareup.okhttp.OkHttpClient");
            File cacheDir = CacheControl.createDefaultCacheDir(ctx, "WhatsRed");
            long cacheSize = CacheControl.calculateDiskCacheSize(cacheDir);
            LogD.i("CACHE", "**************SIZE: " + cacheSize);
            downloader = new CustomOkHttpDownloader(cacheDir, cacheSize);
        } catch (ClassNotFoundException ignored) {
            downloader = new UrlConnectionDownloader(ctx);
        }
        return downloader;
    }

    //region Private Inner Classes
    private static class CustomOkHttpDownloader extends OkHttpDownloader {

        public CustomOkHttpDownloader(File cacheDir, long maxSize) {
            super(cacheDir, maxSize);
        }

        @Override
        protected OkHttpClient getClient() {
            // Each call hands back a clone of the base client, so OkUrlFactory works on a copy
            // rather than on the downloader's shared client.
            return super.getClient().clone();
        }

        @Override
        protected HttpURLConnection openConnection(Uri uri) throws IOException {
            // Headers are set on the connection before it is returned, so Picasso sends them with
            // the image request it performs on it.
            HttpURLConnection connection = new OkUrlFactory(getClient()).open(new URL(uri.toString()));
            try {
                // X-app-version
                connection.setRequestProperty("X-app-version", MainApplication.getInstance().getAppVersion());

                // Cookie
                connection.setRequestProperty("Cookie", CheckHeader.getCookieHeader(MainApplication.getInstance().getApplicationContext()));

                // X-guest
                if (PreferencesMainManager.isGuestUser(MainApplication.getInstance().getApplicationContext())) {
                    // Guest users send X-guest "18" when flagged as over 18 and "14" otherwise,
                    // and non-guests send no X-guest header at all.
                    if (!PreferencesMainManager.isGuestOver18User(MainApplication.getInstance().getApplicationContext())) {
                        connection.setRequestProperty("X-guest", "14");
                    } else {// USUARIO INICIO SESION COMO MAYOR DE EDAD
                        connection.setRequestProperty("X-guest", "18");
                    }
                }
            } catch (ClassCastException cce) {
            }
            return connection;
        }
    }
    //endregion
}
