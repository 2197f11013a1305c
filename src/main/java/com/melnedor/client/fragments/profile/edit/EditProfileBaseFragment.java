/*
 * Base for the profile edit screens, which keeps the host activity so subclasses can reach its
 * edit data.
 */
package com.melnedor.client.fragments.profile.edit;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melnedor.client.ProfileAbstractActivity;

public class EditProfileBaseFragment extends Fragment {

    protected ProfileAbstractActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host is not a ProfileAbstractActivity.
        this.activity = (ProfileAbstractActivity) activity;
    }
}
