/*
 * Static helper that builds a titled list dialog whose rows come from integer pairs through a
 * custom adapter.
 */
package com.melnedor.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;

import com.melnedor.client.adapter.CustomSystemListDialogAdapter;

import java.util.List;

public class CustomSystemListDialog {

    public static Dialog onCreateSystemListDialog(Context context, int title, List<Pair<Integer, Integer>> items, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(new CustomSystemListDialogAdapter(context, items), onClickListener);
        AlertDialog dialog = builder.create();
        // Tapping outside the dialog cancels it, and no row callback runs.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
