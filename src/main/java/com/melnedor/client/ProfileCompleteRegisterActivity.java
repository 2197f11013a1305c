/*
 * Runs a multi-step profile registration flow and shows one step fragment at a time in the main
 * content frame. The current step is an int section code, read from an intent extra or set
 * directly. changeVisibleSection turns that code into a new fragment and replaces the frame's
 * content with it. Step fragments call the go...ToNextStep methods, which write the chosen
 * payments or languages into the first place of the temporary user copy and then jump to another
 * section. The map fragment reports a picked address through changeFragmentLocationListener, and
 * leaving through home or back logs a cancel event keyed on the current section.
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
import com.melnedor.client.fragments.profile.registration.StepFiveLanguagesFragment;
import com.melnedor.client.fragments.profile.registration.StepFiveMainFragment;
import com.melnedor.client.fragments.profile.registration.StepFivePaymentFragment;
import com.melnedor.client.fragments.profile.registration.StepFourMainFragment;
import com.melnedor.client.fragments.profile.registration.StepOneMainFragment;
import com.melnedor.client.fragments.profile.registration.StepPreviewRegistrationFragment;
import com.melnedor.client.fragments.profile.registration.StepThreeMainFragment;
import com.melnedor.client.fragments.profile.registration.StepTwoAddressFragment;
import com.melnedor.client.fragments.profile.registration.StepTwoMainFragment;
import com.melnedor.client.fragments.profile.registration.StepTwoWhyGoFragment;
import com.melnedor.client.model.CokeUser;

import java.util.List;

public class ProfileCompleteRegisterActivity extends ProfileAbstractActivity
		implements SelectNewPositionFragment.ChangeFragmentLocation {

	public static final String TAG = ProfileCompleteRegisterActivity.class
			.getSimpleName();

	/**
	 * Bundle key values for adding section name to bundle OUT values
	 */
	public static final String EXTRA_SECTION = "ProfileCompleteRegisterActivity:section";

	/**
	 * Section codes are only switch keys for changeVisibleSection and sendCancelStats, not
	 * positions, so their values need not be contiguous; they must stay distinct because a
	 * repeated value will not compile as a second case label.
	 */
	public static final int SECTION_STEP_ONE_MAIN = 20;

	/**
	 * Section position for information of user relative to address
	 */
	public static final int SECTION_STEP_TWO_MAIN = 21;

	/**
	 * Section position for information of address selected
	 */
	public static final int SECTION_STEP_TWO_ADDRESS = 22;

	public static final int SECTION_STEP_TWO_MAPS_ADDRESS = 215;

	public static final int SECTION_STEP_TWO_WHY_GO = 33;

	public static final int SECTION_STEP_THREE_MAIN = 23;

	public static final int SECTION_STEP_FOUR_MAIN = 24;

	public static final int SECTION_STEP_FIVE_MAIN = 28;

	/**
	 * Section position for information of user relative to pay
	 */
	public static final int SECTION_STEP_FIVE_PAYMENT = 29;

	/**
	 * Section position for information of user relative to languages
	 */
	public static final int SECTION_STEP_FIVE_LANGUAGES = 30;

	/**
	 * Section position for information of user relative to preview
	 */
	public static final int SECTION_STEP_PREVIEW = 31;

	/**
	 * Assigned in onCreate before the first updateSectionFromIntent call, because that call
	 * commits a transaction through it.
	 */
	private FragmentManager mFragmentManager;

	private Fragment mCurrentFragment;

	private int mCurrentSection;

	/**
	 * Address and point last reported by the map fragment and passed to StepTwoAddressFragment;
	 * both stay null until a position has been picked.
	 */
	private Address address;

	private LatLng location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.menu_profile);
		getActionBar().setIcon(R.drawable.ic_menu_profile);

		// This must come before updateSectionFromIntent, which commits the first fragment through
		// this manager.
		mFragmentManager = getSupportFragmentManager();

		// The first step comes from the launching intent, so a caller can open the flow at any
		// section.
		updateSectionFromIntent(getIntent());

		// LOAD temp CokeUser for be able to back
		tempEditDataCokeUser = ((ClientApplication) getApplication())
				.getCokeUser().clone();

		if (tempEditDataCokeUser == null) {
			// LOAD BASIC CokeUser empty for only the edit CokeUser works
			// correctly on this activity
			tempEditDataCokeUser = new CokeUser();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void updateSectionFromIntent(Intent i) {
		// An intent with no section extra starts at step one.
		mCurrentSection = i.getIntExtra(EXTRA_SECTION, SECTION_STEP_ONE_MAIN);
		changeVisibleSection();
	}

	private void changeVisibleSection() {

		// The reset means an unknown section code leaves this null, so no transaction runs and the
		// fragment already on screen stays.
		mCurrentFragment = null;

		switch (mCurrentSection) {
		case SECTION_STEP_ONE_MAIN:
			mCurrentFragment = StepOneMainFragment.newInstance();
			break;
		case SECTION_STEP_TWO_MAIN:
			mCurrentFragment = StepTwoMainFragment.newInstance();
			break;
		case SECTION_STEP_TWO_ADDRESS:
			mCurrentFragment = StepTwoAddressFragment.newInstance(address,
					location);
			break;
		case SECTION_STEP_THREE_MAIN:
			mCurrentFragment = StepThreeMainFragment.newInstance();
			break;
		case SECTION_STEP_FOUR_MAIN:
			mCurrentFragment = StepFourMainFragment.newInstance();
			break;
		case SECTION_STEP_FIVE_MAIN:
			mCurrentFragment = StepFiveMainFragment.newInstance();
			break;
		case SECTION_STEP_FIVE_PAYMENT:
			mCurrentFragment = StepFivePaymentFragment.newInstance();
			break;
		case SECTION_STEP_FIVE_LANGUAGES:
			mCurrentFragment = StepFiveLanguagesFragment.newInstance();
			break;

		case SECTION_STEP_PREVIEW:
			mCurrentFragment = StepPreviewRegistrationFragment.newInstance();
			break;

		case SECTION_STEP_TWO_MAPS_ADDRESS:
			// The map's start point is taken from the first place's loc list, with element 0 as
			// latitude and element 1 as longitude; if any link is missing, lat and lon keep their
			// earlier values, which are 0 the first time.
			if (tempEditDataCokeUser != null
					&& tempEditDataCokeUser.getBusiness().getPlaces() != null
					&& tempEditDataCokeUser.getBusiness().getPlaces().size() > 0
					&& tempEditDataCokeUser.getBusiness().getPlaces().get(0)
							.getLoc() != null) {
				lat = tempEditDataCokeUser.getBusiness().getPlaces().get(0)
						.getLoc().get(0);
				lon = tempEditDataCokeUser.getBusiness().getPlaces().get(0)
						.getLoc().get(1);
			}

			SelectNewPositionFragment fragm = SelectNewPositionFragment
					.newInstance(getResources().getString(
							R.string.map_select_position_next), lat, lon);
			// The activity registers itself so the picked address comes back through
			// changeFragmentLocationListener.
			fragm.setFragmentLocationListener(this);
			mCurrentFragment = fragm;
			break;
		case SECTION_STEP_TWO_WHY_GO:
			mCurrentFragment = StepTwoWhyGoFragment.newInstance();
			break;
		default:
			break;
		}

		if (mCurrentFragment != null) {

			// The fragment's simple class name is used as its tag and also as the back-stack entry
			// name.
			FragmentTransaction ft = mFragmentManager
					.beginTransaction()
					.replace(
							R.id.main_content_frame,
							mCurrentFragment,
							mCurrentFragment.getClass()
									.getSimpleName());

			if (hasToAddToBackStack()) {
				// With this entry added, popping the back stack brings back the step that was
				// shown before.
				ft.addToBackStack(mCurrentFragment.getClass()
						.getSimpleName());
			}
			ft.commit();
		}

	}

	/*
	 * Check if the fragment has to be added to the fragment stack
	 */
	private boolean hasToAddToBackStack() {

		if (mCurrentSection != SECTION_STEP_ONE_MAIN
				|| mCurrentSection != SECTION_STEP_TWO_MAPS_ADDRESS
				|| mCurrentSection != SECTION_STEP_TWO_ADDRESS
				|| mCurrentSection != SECTION_STEP_TWO_WHY_GO
				|| mCurrentSection != SECTION_STEP_FIVE_PAYMENT
				|| mCurrentSection != SECTION_STEP_FIVE_LANGUAGES) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home logs a cancel for the current section and closes the whole flow, not just the
		// current step.
		case android.R.id.home:
			sendCancelStats();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		checkIfFirstFragmentToFinishWhenBack();
	}

	/**
	 * Check if is the first fragment on screen for finish the activity or
	 * continue going back
	 */
	private void checkIfFirstFragmentToFinishWhenBack() {
		// popBackStack only queues the pop, so the count checked next is the count from before the
		// pop runs.
		mFragmentManager.popBackStack();
		if (mFragmentManager.getBackStackEntryCount() == 1) {
			sendCancelStats();
			finish();
		}
	}

	@Override
	public void goFromAddressStepToNextStep() {
		// A bare intent sends the next step through the same path that a launching intent takes.
		Intent i = new Intent();
		i.putExtra(EXTRA_SECTION, SECTION_STEP_TWO_MAIN);
		updateSectionFromIntent(i);
	}

	@Override
	public void goFromPaymentStepToNextStep(List<String> payments) {

		// Only the first place is edited here

		if (tempEditDataCokeUser.getBusiness().getPlaces() != null
				&& tempEditDataCokeUser.getBusiness().getPlaces().size() > 0) {
			// When the place list is null or empty, the payments are not stored, but the flow
			// still moves to step five main. getBusiness() is dereferenced here without a null
			// check.
			tempEditDataCokeUser.getBusiness().getPlaces().get(0)
					.setPayForms(payments);
		}
		Intent i = new Intent();
		i.putExtra(EXTRA_SECTION, SECTION_STEP_FIVE_MAIN);
		updateSectionFromIntent(i);
	}

	@Override
	public void goFromLanguagesStepToNextStep(List<String> languages) {

		// Only the first place is edited here

		if (tempEditDataCokeUser.getBusiness().getPlaces() != null
				&& tempEditDataCokeUser.getBusiness().getPlaces().size() > 0) {
			// As with payments, the languages are kept only when at least one place exists, and
			// the move to step five main happens either way.
			tempEditDataCokeUser.getBusiness().getPlaces().get(0)
					.setLanguages(languages);
		}
		Intent i = new Intent();
		i.putExtra(EXTRA_SECTION, SECTION_STEP_FIVE_MAIN);
		updateSectionFromIntent(i);
	}

	@Override
	public void goFromWhyGoStepToNextStep() {
		// Popping returns to the fragment below without creating a new one. mCurrentSection is not
		// changed, so a later cancel is logged for the section that was last set.
		mFragmentManager.popBackStack();
	}

	@Override
	public void changeFragmentLocationListener(Address address, LatLng location) {
		this.address = address;
		this.location = location;
		// After a map pick, the flow moves to the address step, which is built from the two fields
		// just stored.
		mCurrentSection = SECTION_STEP_TWO_ADDRESS;
		changeVisibleSection();
	}

	/**
	 * Start coordinates for the map step, filled only in the maps case of changeVisibleSection.
	 */
	private double lat = 0;
	private double lon = 0;

	/**
	 * Send press cancel stats
	 */
	private void sendCancelStats() {
		// The event depends on the last section that was set, not on which fragment is on screen
		// after back-stack pops.
		switch (mCurrentSection) {
		case SECTION_STEP_ONE_MAIN:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_createCompany_cancel");
			break;
		case SECTION_STEP_TWO_MAIN:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "\u201cact_createPlaceInfo_cancel");
			break;
		case SECTION_STEP_TWO_MAPS_ADDRESS:
		// Both address sections log the same cancel event.
		case SECTION_STEP_TWO_ADDRESS:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_address_cancel");
			break;
		case SECTION_STEP_THREE_MAIN:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_business_cancel");
			break;
		case SECTION_STEP_FOUR_MAIN:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_services_cancel");
			break;
		case SECTION_STEP_FIVE_MAIN:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_additionalInfo_cancel");
			break;
		case SECTION_STEP_FIVE_PAYMENT:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_payForms_cancel");
			break;
		case SECTION_STEP_FIVE_LANGUAGES:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_languages_cancel");
			break;
		case SECTION_STEP_PREVIEW:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_previewRegister_cancel");
			break;
		case SECTION_STEP_TWO_WHY_GO:
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Profile", "act_whyGo_cancel");
			break;

		default:
			break;
		}
	}

}
