package com.melnedor.client.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melnedor.client.MainActivity;
import com.melnedor.client.ProfileCompleteRegisterActivity;
import com.melnedor.client.R;
import com.melnedor.client.dialogs.AlertDialogQRFragment;

/**
 * Stores the host activity at attach time; the dialog callbacks below use it to start and finish
 * activities.
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	/**
	 * Extends RuntimeException, so callers need not declare or catch it.
	 */
	public static class NotAttachedToCallbackActivityException extends RuntimeException {}
	
	/**
	 * Needs the fragment attached: getActivity() supplies both the builder context and the button
	 * text.
	 */
	public void showAlert(String msg) {
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Chain together various setter methods to set the dialog characteristics
        builder.setMessage(msg)
        .setPositiveButton(getActivity().getResources().getString(R.string.dialog_accept),new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Accepting only dismisses the dialog; nothing else happens.
				dialog.cancel();
			}
		});

        // Show the dialog
        builder.show();
    }

    /**
     * Si el código de error es 11020 se muestra un Dialog que lleva a completar el registro del perfil.
     * @param errorCode     Código de Error:
     * @return              Devuelve si ha producido el error.
     */
    public boolean checkSelectedCompanyError(int errorCode) {
        boolean isError = false;

        // Every other code returns false with no UI, leaving the caller to handle it.
        switch (errorCode) {
            case 11020:
                AlertDialogQRFragment newFragment = AlertDialogQRFragment.newInstance();
                // Not cancelable, so the user must press one of the two buttons, and both leave
                // the current activity.
                newFragment.setCancelable(false);
                newFragment.setOnPositiveClickListener(new AlertDialogQRFragment.OnAlertDialogPositiveClickListener() {
                    @Override
                    public void onPositiveAlertDialogClick() {
                        // MainActivity opens on section 7 first and the profile screen is launched
                        // after it; the current activity then finishes.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("MenuActivity:section", 7);
                        startActivity(intent);
                        Intent profileActivity = new Intent(activity , ProfileCompleteRegisterActivity.class );
                        activity.startActivityForResult(profileActivity, ProfileFragment.COMPLETE_REGISTER_REQUEST);
                        activity.finish();
                    }
                });

                newFragment.setOnNegativeClickListener(new AlertDialogQRFragment.OnAlertDialogNegativeClickListener() {
                    @Override
                    public void onNegativeAlertDialogClick() {
                        // Declining reopens MainActivity on its default section and closes the
                        // current activity.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("MenuActivity:section", MainActivity.defaultSection());
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });

                // Mostramos un DialogAlert
                // The dialog is added through this fragment's own manager under the tag "dialog".
                newFragment.show(getFragmentManager(), "dialog");
                isError = true;
                break;
            default:
                break;
        }

        return isError;
    }
}
