/*
 * Static helpers for the Android client that convert dp to pixels in three ways, format a distance
 * in meters or kilometers, read the installed version, check the version name against a minimum
 * and build the tutorial intent. The methods share no state and work only from their arguments.
 */
package com.melnedor.client.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.melnedor.client.TutorialActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Utils {
    /**
     * Scales by xdpi, the measured horizontal dots per inch, over 160. For example, xdpi 320 and
     * 10 dp give 20 px, which can differ from the two density-based conversions below.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Rounds by adding 0.5 before the cast truncates: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.
     */
    public static int convertFromDpToPx(Context mContext, float dps) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    public static int getDpInPixels(Context context, int dp) {
        Resources r = context.getResources();
        // applyDimension multiplies by density, and the cast drops the fraction, so 3 dp at
        // density 1.5 gives 4, not 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                               dp, r.getDisplayMetrics());
    }

    public static String getDistanceFormattedFromMeters(float distanceInMeters,
                                                        Resources resources) {
        String unit;
        DecimalFormat formatter;

        // From 1000 up the value switches to kilometers with two decimals, so 1500 gives 1.50 Km.
        // Below that, #0 rounds half-even, so 999.6 prints as 1000 m.
        if (distanceInMeters >= 1000) {
            distanceInMeters /= 1000;
            unit = " Km.";
            formatter = new DecimalFormat("#0.00");
        } else {
            unit = " m.";
            formatter = new DecimalFormat("#0");
        }

        return formatter.format(distanceInMeters) + unit;
    }

    public static String getDistanceFormattedFromKm(float distanceInKm,
                                                    Resources resources) {
        String unit;
        DecimalFormat formatter;

        // Under 1 km the value is scaled to meters, so 0.25 gives 250 m., while exactly 1 gives
        // 1.00 Km.
        if (distanceInKm < 1) {
            distanceInKm *= 1000;
            unit = " m.";
            formatter = new DecimalFormat("#0");
        } else {
            unit = " Km.";
            formatter = new DecimalFormat("#0.00");
        }

        return formatter.format(distanceInKm) + unit;
    }

    public static int getAppVersion(Context context) {
        try {
            // Flag 0 requests no extra package details; the checked not-found exception is
            // rethrown unchecked.
            PackageInfo packageInfo = context.getPackageManager()
                                             .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static boolean validVersion(Context mContext, String minVersion) {
        // A null minVersion always passes. Version names are compared part by part, as numbers
        // where both parts are numbers (2.10.0 is newer than 2.9.0); a missing part counts as 0.
        if (minVersion == null) {
            return true;
        }
        // Parts are split on literal dots. For app 2.10 against min 2.9.1, the method compares 2
        // with 2, then 10 with 9 as numbers, and returns true. A part such as 1a is compared as
        // text.
        String[] app = com.melnedor.liblib.utils.Utils.getAppVersionName(mContext).split("\\.");
        String[] min = minVersion.split("\\.");
        for (int i = 0; i < Math.max(app.length, min.length); i++) {
            String a = i < app.length ? app[i] : "0";
            String b = i < min.length ? min[i] : "0";
            int order = a.matches("\\d+") && b.matches("\\d+") ? Long.valueOf(a).compareTo(Long.valueOf(b)) : a.compareTo(b);
            if (order != 0) {
                return order > 0;
            }
        }
        return true;
    }

    public static Intent getTutorialIntent(Context context, boolean isMainTutorial, int tutorialId) {
        Intent intent = new Intent(context, TutorialActivity.class);
        // Reads the array resource as resource IDs, storing -1 for an entry that is not a
        // resource, and recycles the TypedArray once all entries are copied.
        TypedArray typedArray = context.getResources().obtainTypedArray(tutorialId);
        ArrayList<Integer> arrayImages = new ArrayList<>();
        for (int a = 0; a < typedArray.length(); a++) {
            arrayImages.add(typedArray.getResourceId(a, -1));
        }
        typedArray.recycle();
        intent.putExtra("goMainTutorial", isMainTutorial);
        intent.putIntegerArrayListExtra("imagesTutorial", arrayImages);
        return intent;
    }
}
