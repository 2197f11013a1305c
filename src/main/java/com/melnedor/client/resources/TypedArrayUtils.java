/*
 * Reads a typed-array resource and returns the resource id of each entry in order, using -1 for
 * any entry that is not a resource reference.
 */
package com.melnedor.client.resources;

import android.content.Context;
import android.content.res.TypedArray;

public class TypedArrayUtils {

    public static int[] getResourcesArray(Context context, int arrayRes) {
        TypedArray ta = context.getResources().obtainTypedArray(arrayRes);
        int[] resArray = new int[ta.length()];
        for (int i = 0; i < resArray.length; i++) {
            resArray[i] = ta.getResourceId(i, -1);
        }
        // Recycling comes only after the loop, because the TypedArray must not be read once it has
        // been released.
        ta.recycle();
        return resArray;
    }

}
