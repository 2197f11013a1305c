/*
 * Static helper that builds a titled AlertDialog listing the given items.
 */
package com.melnedor.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomListDialog {

    public static Dialog onCreateDialog(Context context, String title, CharSequence[] list,  DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setItems(list, onClickListener);
        return builder.create();
    }
}
