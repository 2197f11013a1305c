/*
 * Builds an error view in code from a string resource id passed as an argument. The button sends
 * the user back to the login section. newInstance stores the id in the arguments so it survives
 * recreation, and onCreateView reads it back. onClick asks the hosting LoginClientActivity to show
 * its login fragment.
 */
package com.melnedor.client.fragments.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.LoginClientActivity;
import com.melnedor.client.R;
import com.melnedor.client.utils.Utils;

/**
 * Login error screen (sections 122 and 124 of LoginClientActivity): a message and a button that
 * goes back to the login section.
 */
public class LoginErrorFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_MESSAGE = "LoginErrorFragment:message";

	/**
	 * With no id given, the message is R.string.conection_error.
	 */
	public static Fragment newInstance() {
		return newInstance(R.string.conection_error);
	}

	/**
	 * messageResId must be a string resource id. It is stored as an int and later resolved by
	 * setText.
	 */
	public static Fragment newInstance(int messageResId) {
		final LoginErrorFragment f = new LoginErrorFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MESSAGE, messageResId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No layout of its own: a centred message above an accept button.
		final int padding = Utils.convertFromDpToPx(getActivity(), 24);
		LinearLayout v = new LinearLayout(getActivity());
		v.setOrientation(LinearLayout.VERTICAL);
		v.setGravity(Gravity.CENTER);
		v.setPadding(padding, padding, padding, padding);

		TextView errorText = new TextView(getActivity());
		errorText.setGravity(Gravity.CENTER);
		errorText.setText(getArguments().getInt(ARG_MESSAGE));
		v.addView(errorText);

		Button backButton = new Button(getActivity());
		backButton.setText(R.string.btn_accept);
		backButton.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		v.addView(backButton, params);
		return v;
	}

	/**
	 * This only works inside LoginClientActivity; any other host activity makes the cast throw.
	 */
	@Override
	public void onClick(View view) {
		((LoginClientActivity) getActivity()).startLoginFragment();
	}
}
