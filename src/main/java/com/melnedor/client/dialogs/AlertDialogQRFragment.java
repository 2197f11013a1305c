/*
 * Dialog fragment with a fixed message and two buttons, one to complete registration and one to
 * cancel. Each button reports to its own optional listener and then dismisses the dialog. The
 * listeners are plain fields set after newInstance, so callers attach them on every new instance.
 */
package com.melnedor.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.melnedor.client.R;

public class AlertDialogQRFragment extends DialogFragment {

    public interface OnAlertDialogPositiveClickListener {
        void onPositiveAlertDialogClick();
    }

    public interface OnAlertDialogNegativeClickListener {
        void onNegativeAlertDialogClick();
    }

    private OnAlertDialogPositiveClickListener positiveClickListener;

    private OnAlertDialogNegativeClickListener negativeClickListener;

    public static AlertDialogQRFragment newInstance() {
        // No arguments are needed, because the message and button texts all come from fixed string
        // resources.
        return new AlertDialogQRFragment();
    }

    public void setOnPositiveClickListener(OnAlertDialogPositiveClickListener positiveClickListener){
        this.positiveClickListener = positiveClickListener;
    }

    public void setOnNegativeClickListener(OnAlertDialogNegativeClickListener negativeClickListener){
        this.negativeClickListener = negativeClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        return builder
                .setMessage(getString(R.string.createPlanNoPlaceTittle))
                .setPositiveButton(getActivity().getResources().getText(R.string.btn_complete_register), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive listener is optional; without it the button just closes the
                        // dialog.
                        if(positiveClickListener != null){
                            positiveClickListener.onPositiveAlertDialogClick();
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(getActivity().getResources().getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative listener is checked in the same way, so each listener can
                        // be set on its own.
                        if(negativeClickListener != null){
                            negativeClickListener.onNegativeAlertDialogClick();
                        }
                        dismiss();
                    }
                })
                .create();

    }
}
