package com.melnedor.client;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.melnedor.client.model.CokeUser;

import java.util.List;

/**
 * Base for profile edit flows. Step fragments call the go... methods to move between sections.
 * Edits go into tempEditDataCokeUser, and changedData is only changed through its setter.
 */
public abstract class ProfileAbstractActivity extends FragmentActivity {

	protected static final String TAG = ProfileAbstractActivity.class
			.getSimpleName();

	/**
	 * This is intermediate state to keep real edit Data, this one have to be go
	 * on start of the edit profile for works all the back button inside
	 */
	protected CokeUser tempEditDataCokeUser;

	/**
	 * Starts false on every new activity instance.
	 */
	protected boolean changedData = false;

	public CokeUser getTempEditDataCokeUser() {
		return tempEditDataCokeUser;
	}

	public boolean isChangedData() {
		return changedData;
	}

	public void setChangedData(boolean changedData) {
		this.changedData = changedData;
	}

	/**
	 * Update the Section from the Intent value
	 * 
	 * @param i
	 *            : Intent with new section
	 */
	public abstract void updateSectionFromIntent(Intent i);

	/**
	 * Go intermediate steps between address and main info
	 */
	public abstract void goFromAddressStepToNextStep();

	/**
	 * Go intermediate steps between payments and additional info
	 * 
	 * @param payments
	 *            : selected payment forms
	 */
	public abstract void goFromPaymentStepToNextStep(List<String> payments);

	/**
	 * Go intermediate steps between languages and additional info
	 * 
	 * @param languages
	 *            : selected languages
	 */
	public abstract void goFromLanguagesStepToNextStep(List<String> languages);

	/**
	 * Go intermediate steps back from WhyGo Fragment to last fragment
	 */
	public abstract void goFromWhyGoStepToNextStep();

}
