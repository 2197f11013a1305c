/*
 * Dialog fragment asking for one line of text, with a title, a message, a send button and an
 * optional cancel button. newInstance stores the settings in the arguments bundle, which
 * onCreateDialog reads back, and puts the result listener in a static field. The send button's
 * handler is attached in onShow, once the buttons exist, and hands the typed text to that
 * listener.
 */
package com.melnedor.client.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melnedor.client.R;

public class OneFieldInputDialog extends DialogFragment {

    /**
     * Static, so every instance shares it and each newInstance call replaces it for any dialog
     * already open.
     */
    private static OneFieldInputListener listener;

    private static final String TITLE = "title";
    private static final String DETAIL = "detail";
    private static final String CANCELABLE = "cancelable";
    private static final String INPUT_TYPE = "input_type";

    public static OneFieldInputDialog newInstance(String title, String detail, int inputType, boolean cancelable, OneFieldInputListener listener) {
        OneFieldInputDialog.listener = listener;
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DETAIL, detail);
        args.putInt(INPUT_TYPE, inputType);
        args.putBoolean(CANCELABLE, cancelable);

        OneFieldInputDialog f = new OneFieldInputDialog();
        // The fragment is never cancelable by back press or outside touch; the cancelable argument
        // only decides whether a cancel button is added.
        f.setCancelable(false);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);
        String detail = getArguments().getString(DETAIL);
        boolean cancelable = getArguments().getBoolean(CANCELABLE);
        int inputType = getArguments().getInt(INPUT_TYPE);

        LayoutInflater li = LayoutInflater.from(getActivity());
        View textEntryView = li.inflate(R.layout.fragment_dialog_one_field_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setView(textEntryView);
        final EditText input = (EditText) textEntryView.findViewById(R.id.editText);
        // inputType is an InputType flag value applied to the field as given.
        input.setInputType(inputType);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder.setMessage(detail);

        alertDialogBuilder.setPositiveButton(R.string.btn_send,new DialogInterface.OnClickListener() {
            // Registering the button makes it exist; its click handling is replaced in onShow.
            public void onClick(DialogInterface dialog,int id) {
        }
        });
        if (cancelable)
            alertDialogBuilder.setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // getButton returns the buttons only once the dialog is shown, hence the setup here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if(b!=null) {
                    b.setTextColor(Color.WHITE);
                    b.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_red));
                    // Replacing the button's own click listener stops the dialog from closing by
                    // itself, so it stays open after the callback until something dismisses it.
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the raw text, which may be empty, to the listener set by the
                            // latest newInstance call. A dialog restored in a new process has no
                            // listener, so it closes instead.
                            if (listener != null) {
                                listener.callback(input.getText().toString());
                            } else {
                                dismiss();
                            }
                        }
                    });
                }
                Button bNeg = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // The negative button is null when cancelable was false, hence the check.
                if(bNeg!=null) {
                    bNeg.setTextColor(Color.WHITE);
                    bNeg.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_red));
                }
            }
        });

        return alertDialog;
    }

    public interface OneFieldInputListener {
        public void callback(String input);
    }
}
