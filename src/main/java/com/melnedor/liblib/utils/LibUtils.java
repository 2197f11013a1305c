/*
 * Tells whether the device runs API 16 or later.
 */
package com.melnedor.liblib.utils;

import android.os.Build;

public class LibUtils {

    /**
     * True from API 16 (Jelly Bean), e.g. for ViewTreeObserver.removeOnGlobalLayoutListener.
     */
    public static boolean checkJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
