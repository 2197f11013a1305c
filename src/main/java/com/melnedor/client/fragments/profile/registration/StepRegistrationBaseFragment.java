/*
 * Base class for the registration step fragments; on attach it keeps the host, cast to
 * ProfileAbstractActivity, in the protected activity field that the subclasses use.
 */
package com.melnedor.client.fragments.profile.registration;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melnedor.client.ProfileAbstractActivity;

public class StepRegistrationBaseFragment extends Fragment {

	protected ProfileAbstractActivity activity;
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// The cast throws a ClassCastException if the host is any other activity type.
		this.activity = (ProfileAbstractActivity) activity;
	}

}
