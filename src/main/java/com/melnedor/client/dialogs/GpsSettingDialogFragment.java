/*
 * Static helper that builds a dialog telling the user that GPS is off. Despite the name, it
 * returns a plain Dialog rather than a DialogFragment. One button opens the system location
 * settings and the other closes the dialog.
 */
package com.melnedor.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melnedor.client.R;

public class GpsSettingDialogFragment {

    public static Dialog onCreateAlertDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.dialog_no_gps))
                .setPositiveButton(context.getString(R.string.dialog_no_gps_settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int id) {
                                // Opens the system screen where location providers are turned on,
                                // using the context passed to onCreateAlertDialog.
                                context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                d.dismiss();
                            }
                        }
                )
                .setNegativeButton(context.getString(R.string.dialog_no_gps_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int id) {
                                // cancel() rather than dismiss() also notifies any cancel listener
                                // attached to the dialog.
                                d.cancel();
                            }
                        }
                );
        return builder.create();
    }
}
