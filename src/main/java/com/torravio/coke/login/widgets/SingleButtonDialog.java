/*
 * Shows an alert whose title and message come from the arguments set in newInstance. Its single
 * "Aceptar" button has a null listener, so tapping it only closes the dialog. The texts live in
 * the arguments rather than in fields, so a dialog the system recreates shows them again.
 */
package com.torravio.coke.login.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Alert with a title, a message and one button that closes it.
 */
public class SingleButtonDialog extends DialogFragment {
    private static final String ARG_TITLE = "SingleButtonDialog:title";
    private static final String ARG_MESSAGE = "SingleButtonDialog:message";

    /**
     * Create it through this method. onCreateDialog reads getArguments without a null check, so it
     * needs the Bundle set here.
     */
    public static SingleButtonDialog newInstance(String title, String message) {
        SingleButtonDialog dialog = new SingleButtonDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton("Aceptar", null)
                .create();
    }
}
