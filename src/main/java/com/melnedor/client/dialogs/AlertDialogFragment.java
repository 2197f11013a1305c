/*
 * Dialog fragment with two modes, chosen by the flag passed to setOnAlertDialogClickListener. In
 * the default mode it shows a centred title with positive and negative buttons. In the neutral
 * mode it shows the title text as the message with a single accept button. Only the resource ids
 * go into the fragment arguments. The listener and the mode flag are plain fields, so they must be
 * set again whenever a new instance is created.
 */
package com.melnedor.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.TextView;

import com.melnedor.client.R;

public class AlertDialogFragment extends DialogFragment {

    public interface OnAlertDialogClickListener {
        void onAlertDialogClick();
    }

    private OnAlertDialogClickListener listener;
    private boolean dialogNeutralEnabled;

    /**
     * The three values are string resource ids and are stored in the arguments so they survive
     * fragment recreation.
     */
    public static AlertDialogFragment newInstance(int title, int textPositive, int textNegative) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("textPositive", textPositive);
        args.putInt("textNegative", textNegative);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Call this before the dialog is shown, because onCreateDialog reads dialogNeutralEnabled when
     * it builds the dialog.
     */
    public void setOnAlertDialogClickListener(OnAlertDialogClickListener listener, boolean dialogNeutralEnabled) {
        this.listener = listener;
        this.dialogNeutralEnabled = dialogNeutralEnabled;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");
        int textPositive = getArguments().getInt("textPositive");
        int textNegative = getArguments().getInt("textNegative");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A plain TextView is used as the title so the code can set the padding, centring and 17sp
        // text size.
        TextView customTitle = new TextView(getActivity());
        customTitle.setText(title);
        customTitle.setPadding(15,15,15,15);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setTextSize(17);
        if(!dialogNeutralEnabled) {
            return builder
                    .setCustomTitle(customTitle)
                    .setNegativeButton(textNegative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button only closes the dialog and never calls the
                            // listener.
                            dismiss();
                        }
                    })
                    .setPositiveButton(textPositive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button fires the callback only when a listener is set.
                            // It does not call dismiss() itself.
                            if (listener != null) {
                                listener.onAlertDialogClick();
                            }
                        }
                    })
                    .create();
        } else {
            // In this mode textPositive and textNegative are unused, and the title id is shown as
            // the message body.
            return builder
                    .setMessage(title)
                    .setNeutralButton(getActivity().getResources().getText(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onAlertDialogClick();
                            }
                            // The dialog is dismissed after the callback runs, so the listener
                            // still sees the dialog open.
                            dismiss();
                        }
                    })
                    .create();
        }
    }
}
