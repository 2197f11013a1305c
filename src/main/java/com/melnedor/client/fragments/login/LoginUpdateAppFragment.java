package com.melnedor.client.fragments.login;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;

/**
 * Screen shown when the app must be updated; the text and the store link both come from the
 * login/register URL data held by the application.
 */
public class LoginUpdateAppFragment extends Fragment implements
		View.OnClickListener {

	private String androidStoreUrl;

	public static Fragment newInstance() {
		final LoginUpdateAppFragment f = new LoginUpdateAppFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_login_must_update_app,
				container, false);
		
		final String updateVersionText = ClientApplication.getInstance().getLoginRegisterUrl().getUpdateVersionText();
		// Kept in a field because the click handler reads it later; it holds the value from when
		// the view was built.
		androidStoreUrl = ClientApplication.getInstance().getLoginRegisterUrl().getAndroidStoreUrl();
		TextView updateText = (TextView) v.findViewById(R.id.update_text);
		updateText.setText(updateVersionText);
		
		View updateButton = v.findViewById(R.id.update_button);
		updateButton.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.update_button) {
			Uri uri = Uri.parse(androidStoreUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
