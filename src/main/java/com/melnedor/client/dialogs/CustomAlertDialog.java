/*
 * Static helpers that build a two-button AlertDialog. The shorter overloads fill in missing parts
 * and pass them to the full overload.
 */
package com.melnedor.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melnedor.client.R;

public class CustomAlertDialog {

    public static Dialog onCreateAlertDialog(Context context, int title, int message, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        // Resolves the title and message ids to strings and uses the yes and no labels as the
        // default button texts.
        return onCreateAlertDialog(context, context.getString(title), context.getString(message), positiveClick, negativeClick, R.string.dialog_yes, R.string.dialog_no);
    }

    public static Dialog onCreateAlertDialog(Context context, String message, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        // Passes an empty title, so the full overload builds the dialog without a title.
        return onCreateAlertDialog(context, "", message, positiveClick, negativeClick, R.string.dialog_yes, R.string.dialog_no);
    }

    public static Dialog onCreateAlertDialog(Context context, String message, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, int positiveText, int negativeText){
        return onCreateAlertDialog(context, "", message, positiveClick, negativeClick, positiveText, negativeText);
    }

    public static Dialog onCreateAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, int positiveText, int negativeText){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Empty strings act as "absent": an empty title or message is not set on the builder. A
        // null title or message throws here.
        if(!title.isEmpty()) {
            builder.setTitle(title);
        }
        if (!message.isEmpty()) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveText, positiveClick);
        // Either click listener may be null. In that case the button still shows and closes the
        // dialog.
        builder.setNegativeButton(negativeText, negativeClick);
        AlertDialog dialog = builder.create();
        // Tapping outside the dialog cancels it, so neither button callback runs.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
