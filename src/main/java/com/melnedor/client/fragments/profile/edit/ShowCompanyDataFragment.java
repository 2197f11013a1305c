/*
 * Shows the company name, identifier and phone from the application's cached user as read-only
 * text, and offers an edit action to admins. The views are filled once in onCreateView. If the
 * user, its business or its company is missing, the host activity is finished instead. The edit
 * action asks the host activity to switch to the company edit section through an intent extra.
 */
package com.melnedor.client.fragments.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnedor.client.ProfileEditDataActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.CokeUser;
import com.melnedor.liblib.utils.LogD;

public class ShowCompanyDataFragment extends EditProfileBaseFragment {

    private static final String TAG = ShowCompanyDataFragment.class.getSimpleName();
    private TextView companyName;
    private TextView companyCif;
    private TextView companyCifLabel;
    private TextView companyPhone;

    public ShowCompanyDataFragment() {
    }

    public static Fragment newInstance() {
        // The screen analytics value is pushed each time an instance is built through this
        // factory.
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_companyInfo");
        return new ShowCompanyDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_profile_edit_show_company_data, container, false);
        companyName = (TextView) v.findViewById(R.id.company_name);
        companyCif = (TextView) v.findViewById(R.id.company_cif);
        companyCifLabel = (TextView) v.findViewById(R.id.company_cif_label);
        companyPhone = (TextView) v.findViewById(R.id.company_phone);
        fillViews();
        return v;
    }

    private void fillViews() {
        CokeUser client = ((ClientApplication) activity.getApplication()).getCokeUser();
        // Each field is set only when its value is non-null, so the layout's own text stays in
        // place for a missing value.
        if (client != null && client.getBusiness() != null && client.getBusiness().getCompany() != null) {
            if (client.getBusiness().getCompany().getName() != null) {
                companyName.setText(client.getBusiness().getCompany().getName());
            }
            // The label keeps its layout text unless the type is exactly "nif", which switches it
            // to the NIF label.
            if (client.getBusiness().getCompany().getType() != null && client.getBusiness().getCompany().getType().equals("nif")) {
                companyCifLabel.setText(R.string.profile_main_client_nif);
            }
            if (client.getBusiness().getCompany().getIdentifier() != null) {
                companyCif.setText(client.getBusiness().getCompany().getIdentifier());
            }
            if (client.getBusiness().getCompany().getPhone() != null) {
                companyPhone.setText(client.getBusiness().getCompany().getPhone());
            }
        } else {
            LogD.i(TAG, "No se ha descargado el perfil de usuario");
            // With no company data to show, the whole host screen is closed.
            activity.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        CokeUser cokeUser = ClientApplication.getInstance().getCokeUser();
        // The edit menu is left out when the company or the role is missing, or when the role's
        // user value is not "ADMIN".
        if (cokeUser.getBusiness().getCompany() == null || cokeUser.getBusiness().getRol() == null
                || !cokeUser.getBusiness().getRol().getUser().equals("ADMIN")) {
            return;
        }
        inflater.inflate(R.menu.edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                ClientApplication.getInstance().getAnalyticsManager()
                        .pushEventValues("Profile", "act_companyInfo_edit");
                Intent intent = new Intent();
                // The section constant, under this extra key, tells updateSectionFromIntent to
                // switch to the company edit screen.
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_COMPANY_DATA_EDIT);

                activity.updateSectionFromIntent(intent);
                return true;

            default:
                // Other menu items are handled by the base Fragment.
                return super.onOptionsItemSelected(item);
        }
    }
}
