/*
 * Shows a screen telling the user the app must be updated, with a button that opens the store
 * page. The version text and store URL come from the LoginSignupResponse held by
 * ClientApplication. When none is held yet, it is requested through LoginManager, stored back in
 * ClientApplication and then shown. showUpdate fills androidStoreUrl, which onClick later reads to
 * build an ACTION_VIEW intent.
 */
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
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.LoginManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.liblib.models.LoginSignupResponse;

public class LoginUpdateAppFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Set only by showUpdate and read by onClick when the update button is pressed.
	 */
	private String androidStoreUrl;

	public static Fragment newInstance() {
		return new LoginUpdateAppFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_login_must_update_app,
				container, false);
		
		View updateButton = v.findViewById(R.id.update_button);
		updateButton.setOnClickListener(this);

		// Reuses the configuration already cached in the application object, so no request is made
		// when it is loaded.
		LoginSignupResponse urls = ClientApplication.getInstance().getLoginRegisterUrl();
		if (urls != null) {
			showUpdate(v, urls);
		} else {
			// A new process whose first request (a stored session) met code 10023 has not loaded
			// the configuration yet: it is fetched here.
			LoginManager.getConfigurationDataApp(getActivity(), PreferencesManager.getGcmToken(getActivity()),
					0, 0, null, null, null, new AsyncRequestManager(new AsyncHandler() {
				@Override
				public void onSuccess(Object result) {
					// Caches the result so later readers of getLoginRegisterUrl get it without a
					// new request.
					ClientApplication.getInstance().setLoginRegisterUrl((LoginSignupResponse) result);
					showUpdate(v, (LoginSignupResponse) result);
				}

				@Override
				public void onFailure(int code, String message) {
				}
			}));
		}
		
		return v;
	}

	/**
	 * Keeps the store URL for onClick and puts the server-supplied version text into update_text
	 * under the given root view.
	 */
	private void showUpdate(View v, LoginSignupResponse urls) {
		androidStoreUrl = urls.getAndroidStoreUrl();
		TextView updateText = (TextView) v.findViewById(R.id.update_text);
		updateText.setText(urls.getUpdateVersionText());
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
