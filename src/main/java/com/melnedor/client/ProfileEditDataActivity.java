/*
 * Shows and edits the business profile one section at a time, each section being a fragment placed
 * in the main content frame. The section comes from an intent extra, or from the map picker
 * callback, and changeVisibleSection builds the matching fragment and commits it. Edits go into
 * tempEditDataCokeUser, a copy of the application's CokeUser that is refreshed on create and on
 * entering the company or headquarter edit sections. The step callbacks save payments or languages
 * into the first place and then pop back. Back and Up share one routine that pops a fragment and
 * finishes the activity, logging a cancel event, once the pop empties the stack.
 */
package com.melnedor.client;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.fragments.SelectNewPositionFragment;
import com.melnedor.client.fragments.profile.edit.EditCompanyDataFragment;
import com.melnedor.client.fragments.profile.edit.EditHeadquarterDataFragment;
import com.melnedor.client.fragments.profile.edit.EditHeadquarterScheduleFragment;
import com.melnedor.client.fragments.profile.edit.EditHeadquarterServicesFragment;
import com.melnedor.client.fragments.profile.edit.EditHeadquarterTypeFragment;
import com.melnedor.client.fragments.profile.edit.ShowCompanyDataFragment;
import com.melnedor.client.fragments.profile.edit.ShowHeadquarterDataFragment;
import com.melnedor.client.fragments.profile.registration.StepFiveLanguagesFragment;
import com.melnedor.client.fragments.profile.registration.StepFivePaymentFragment;
import com.melnedor.client.fragments.profile.registration.StepTwoAddressFragment;
import com.melnedor.client.fragments.profile.registration.StepTwoWhyGoFragment;

import java.util.List;

/**
 * Activity to show and update a coke user information
 *
 */
public class ProfileEditDataActivity extends ProfileAbstractActivity implements SelectNewPositionFragment.ChangeFragmentLocation {

    /**
     * Intent extra holding one of the SECTION_ values below; read by updateSectionFromIntent.
     */
    public final static String EXTRA_SECTION = "ProfileEditDataActivity:section";

    public final static int SECTION_EDIT_COMPANY_DATA_SHOW = 70;
    public final static int SECTION_EDIT_COMPANY_DATA_EDIT = 71;

    /**
     * The headquarter sections use the consecutive values 72 to 81, and the cancel analytics test
     * them as one range, so a new headquarter section must stay inside that range.
     */
    public final static int SECTION_EDIT_HEADQUARTER_DATA_SHOW = 72;
    public final static int SECTION_EDIT_HEADQUARTER_DATA_EDIT = 73;

    public final static int SECTION_EDIT_HEADQUARTER_ADDRESS_EDIT = 74;
    public final static int SECTION_EDIT_HEADQUARTER_SCHEDULE_EDIT = 75;
    public final static int SECTION_EDIT_HEADQUARTER_TYPE_EDIT = 76;
    public final static int SECTION_EDIT_HEADQUARTER_SERVICES_FACILITIES_EDIT = 77;
    public final static int SECTION_EDIT_HEADQUARTER_PAYMENTS_EDIT = 78;
    public final static int SECTION_EDIT_HEADQUARTER_LANGUAGES_EDIT = 79;
    public final static int SECTION_EDIT_HEADQUARTER_WHY_GO_EDIT = 80;
    public final static int SECTION_EDIT_HEADQUARTER_ADDRESS_MAP_EDIT = 81;

    /** Manager that we use to show that fragment */
    private FragmentManager mFragmentManager;

    /** Current section, initially by default is by company */
    private int mCurrentSection;

    /** Current fragment that is being shown on the screen */
    private Fragment mCurrentFragment;

    /** Address selected on the map */
    private Address address;
    
    /** Location selected on the map */
    private LatLng location;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Get the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.menu_profile);
        getActionBar().setIcon(R.drawable.ic_menu_profile);

        // The working copy is made before the first fragment is built, so every section starts
        // from the application's current CokeUser.
        cloneCokeUserTempEditData();

        // Get a reference to the fragment manager
        mFragmentManager = getSupportFragmentManager();

        // Shows the first section; without EXTRA_SECTION this is the company data summary.
        updateSectionFromIntent(getIntent());
    }

    /** {@inheritDoc} */
    @Override
    public void updateSectionFromIntent(final Intent intent) {
        // Get the selected section from the intent, if it doesn't exists, use by default the company data
        mCurrentSection = intent.getIntExtra(EXTRA_SECTION, SECTION_EDIT_COMPANY_DATA_SHOW);

        changeVisibleSection();
    }

    /**
     * Change the visible section.
     */
    private void changeVisibleSection() {
        // Cleared first so an unknown section leaves mCurrentFragment null and the screen keeps
        // its fragment.
        mCurrentFragment = null;

        switch (mCurrentSection) {
            case SECTION_EDIT_COMPANY_DATA_SHOW:
                mCurrentFragment = ShowCompanyDataFragment.newInstance();
                break;

            case SECTION_EDIT_COMPANY_DATA_EDIT:
                // Entering an edit section drops any unsaved changes in the working copy by
                // cloning the application's CokeUser again.
                cloneCokeUserTempEditData();
                mCurrentFragment = EditCompanyDataFragment.newInstance();
                break;

            case SECTION_EDIT_HEADQUARTER_DATA_SHOW:
                mCurrentFragment = ShowHeadquarterDataFragment.newInstance();
                break;
            case SECTION_EDIT_HEADQUARTER_DATA_EDIT:
                cloneCokeUserTempEditData();
                mCurrentFragment = EditHeadquarterDataFragment.newInstance();
                break;
            case SECTION_EDIT_HEADQUARTER_ADDRESS_EDIT:
                // address and location are null until changeFragmentLocationListener has stored a
                // map selection.
                mCurrentFragment = StepTwoAddressFragment.newInstance(address, location);
                break;
            case SECTION_EDIT_HEADQUARTER_ADDRESS_MAP_EDIT:
                // Seeds the map picker with the first two entries of the first place's loc list,
                // so the business needs at least one place with two loc values or this throws.
                SelectNewPositionFragment fragm = SelectNewPositionFragment.newInstance(
                        getResources().getString(R.string.map_select_position_next),
                        tempEditDataCokeUser.getBusiness().getPlaces().get(0).getLoc().get(0),
                        tempEditDataCokeUser.getBusiness().getPlaces().get(0).getLoc().get(1));
                // The picker reports its choice back to changeFragmentLocationListener, which
                // moves on to the address section.
                fragm.setFragmentLocationListener(this);
                mCurrentFragment = fragm;
                break;

            case SECTION_EDIT_HEADQUARTER_SCHEDULE_EDIT:
                mCurrentFragment = EditHeadquarterScheduleFragment.newInstance();
                break;

            case SECTION_EDIT_HEADQUARTER_TYPE_EDIT:
                mCurrentFragment = EditHeadquarterTypeFragment.newInstance();
                break;

            case SECTION_EDIT_HEADQUARTER_SERVICES_FACILITIES_EDIT:
                mCurrentFragment = EditHeadquarterServicesFragment.newInstance();
                break;

            case SECTION_EDIT_HEADQUARTER_PAYMENTS_EDIT:
                mCurrentFragment = StepFivePaymentFragment.newInstance();
                break;

            case SECTION_EDIT_HEADQUARTER_LANGUAGES_EDIT:
                mCurrentFragment = StepFiveLanguagesFragment.newInstance();
                break;

            case SECTION_EDIT_HEADQUARTER_WHY_GO_EDIT:
                mCurrentFragment = StepTwoWhyGoFragment.newInstance();
                break;

            default:
                break;
        }

        if (mCurrentFragment != null) {
            // replace swaps out whatever fragment occupies main_content_frame, so at most one
            // section fragment is shown there.
            final FragmentTransaction ft = mFragmentManager.beginTransaction().replace(R.id.main_content_frame, mCurrentFragment);
            if (hasToAddToBackStack()) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }

    }

    /**
     * Method to determinate if the current section has to be added to the Back Stack.
     * @return True if has to be added, False otherwise.
     */
    private boolean hasToAddToBackStack() {
        return mCurrentSection != SECTION_EDIT_HEADQUARTER_ADDRESS_EDIT ||
                mCurrentSection != SECTION_EDIT_HEADQUARTER_SCHEDULE_EDIT ||
                mCurrentSection != SECTION_EDIT_HEADQUARTER_TYPE_EDIT ||
                mCurrentSection != SECTION_EDIT_HEADQUARTER_WHY_GO_EDIT;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back, so both go through the same pop-or-finish routine.
                checkIfFirstFragmentToFinishWhenBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        checkIfFirstFragmentToFinishWhenBack();
    }

    /**
     * Method to check if we are in the firs fragment and if it so, we finish the activity
     * otherwise we pop a fragment.
     */
    private void checkIfFirstFragmentToFinishWhenBack() {
        // Pop the previous fragment
        mFragmentManager.popBackStack();

        // popBackStack only queues the pop, so this count still includes the entry being popped; a
        // count of 1 means the stack is emptied and the activity closes.
        if (mFragmentManager.getBackStackEntryCount() == 1) {
            // The cancel event is logged only when nothing was changed; changedData is inherited.
            if ((mCurrentSection == SECTION_EDIT_COMPANY_DATA_SHOW || mCurrentSection == SECTION_EDIT_COMPANY_DATA_EDIT) && !changedData) {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_companyInfo_cancel");
            } else if (mCurrentSection >= SECTION_EDIT_HEADQUARTER_DATA_SHOW &&  mCurrentSection <= SECTION_EDIT_HEADQUARTER_ADDRESS_MAP_EDIT && !changedData) {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_cancel");
            }
            finish();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void goFromAddressStepToNextStep() {
        // Two pops leave both the address screen and the map picker screen that
        // changeFragmentLocationListener placed beneath it, when both were put on the back stack.
        mFragmentManager.popBackStack();
        mFragmentManager.popBackStack();
    }

    @Override
    public void goFromPaymentStepToNextStep(final List<String> payments) {
        // The payments are kept only when the business has at least one place; otherwise the list
        // is dropped, but the screen is still left.
        if (tempEditDataCokeUser.getBusiness().getPlaces() != null && tempEditDataCokeUser.getBusiness().getPlaces().size() > 0) {
            tempEditDataCokeUser.getBusiness().getPlaces().get(0).setPayForms(payments);
        }
        checkIfFirstFragmentToFinishWhenBack();
    }

    @Override
    public void goFromLanguagesStepToNextStep(final List<String> languages) {
        // The same first-place rule as for payments applies to languages.
        if (tempEditDataCokeUser.getBusiness().getPlaces() != null && tempEditDataCokeUser.getBusiness().getPlaces().size() > 0) {
            tempEditDataCokeUser.getBusiness().getPlaces().get(0).setLanguages(languages);
        }
        checkIfFirstFragmentToFinishWhenBack();
    }

    @Override
    public void goFromWhyGoStepToNextStep() {
        // A single pop returns to the previous section.
        mFragmentManager.popBackStack();
    }

    @Override
    public void changeFragmentLocationListener(Address address, LatLng location) {
        // Stored in fields because changeVisibleSection reads them when it builds the address
        // fragment.
        this.address = address;
        this.location = location;
        
        mCurrentSection = SECTION_EDIT_HEADQUARTER_ADDRESS_EDIT;
        changeVisibleSection();
    }

    /**
     * Method that clones a <code>CokeUser</code> to reset all the data to the initially parsed.
     * 
     */
    private void cloneCokeUserTempEditData() {
        // Each call replaces the working copy, so edits not saved to the application's CokeUser
        // are lost.
        tempEditDataCokeUser = ((ClientApplication) getApplication()).getCokeUser().clone();
    }
}
