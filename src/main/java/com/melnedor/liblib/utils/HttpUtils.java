/*
 * Checks for an active connection and shows the standard toast when there is none.
 */
package com.melnedor.liblib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.melnedor.liblib.R;

public class HttpUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which gives false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Tells the user there is no connection. Must be called on a thread with a Looper.
     */
    public static void showErrorConnection(Context context) {
        Toast.makeText(context, R.string.conection_error, Toast.LENGTH_SHORT).show();
    }
}
