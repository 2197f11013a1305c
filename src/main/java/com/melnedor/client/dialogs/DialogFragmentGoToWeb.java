/*
 * Dialog fragment that cannot be dismissed by Back or by tapping outside. It shows a message and a
 * single button that reports to a listener. The message and button label travel as resource ids in
 * the arguments, while the listener is a plain field set afterwards.
 */
package com.melnedor.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogFragmentGoToWeb extends DialogFragment {

    public interface OnDialogFragmentGoToWebListener {
        void onDialogFragmentGoToWebClick();
    }

    private OnDialogFragmentGoToWebListener listener;

    /**
     * title is used as the message body and textPositive as the label of the only button.
     */
    public static DialogFragmentGoToWeb newInstance(int title, int textPositive) {
        DialogFragmentGoToWeb frag = new DialogFragmentGoToWeb();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("textPositive", textPositive);
        frag.setArguments(args);
        return frag;
    }

    public void setOnAlertDialogClickListener(OnDialogFragmentGoToWebListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");
        int textPositive = getArguments().getInt("textPositive");

        // Making the dialog non-cancelable means the button is the only way to leave it.
        this.setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        return builder
                .setMessage(title)
                .setNeutralButton(textPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // There is no null check here, so setOnAlertDialogClickListener must
                            // be called before the user can press the button.
                            listener.onDialogFragmentGoToWebClick();
                    }
                })
                .create();
    }
}
