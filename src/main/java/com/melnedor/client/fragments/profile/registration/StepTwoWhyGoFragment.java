/*
 * Edits the "why go" text of the business's first place and shows how many characters remain
 * before the limit. The limit is read in onCreate; onCreateView binds the views and loads any
 * stored text. The fragment is its own TextWatcher and recomputes the remaining count after each
 * edit. The text is written to the place only when accept is pressed, after which the activity
 * moves on with goFromWhyGoStepToNextStep.
 */
package com.melnedor.client.fragments.profile.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.Place;
import com.melnedor.liblib.utils.Utils;

/**
 * Registration step where the "why go" description of the place is entered.
 * */
public class StepTwoWhyGoFragment extends StepRegistrationBaseFragment implements View.OnClickListener, TextWatcher {

	private EditText whyGoEdittext;
	private TextView whyGoRemainCharsText;
	private int maxNumChars;

	public static Fragment newInstance() {
		ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_whyGo");
		return new StepTwoWhyGoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The limit is used only to compute the remaining count shown; nothing in this class cuts
		// the text to that length.
		maxNumChars = getResources().getInteger(R.integer.max_num_chars_why_go_text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_step_two_why_go_layout, container, false);
		whyGoEdittext = (EditText) v.findViewById(R.id.why_go_edittext);
		whyGoEdittext.addTextChangedListener(this);
		whyGoRemainCharsText = (TextView) v.findViewById(R.id.why_go_remain_chars_text);
		View acceptButton = v.findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(this);

		fillTextViews();

		return v;
	}

	/**
	 * If there are data fill bussiness description.
	 * */
	private void fillTextViews() {
		if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0) != null) {
			if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getWhyGo() != null) {
				whyGoEdittext.setText(activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getWhyGo());
			}
		}

		// Shows the limit minus the current text length, so a limit of 200 with 50 stored
		// characters shows 150. It runs after setText, so the count reflects the loaded text.
		whyGoRemainCharsText.setText(getString(R.string.profile_why_go_remain_chars,
				(maxNumChars - whyGoEdittext.length())));
	}

	// Called when some view is clicked, respond to the correct action.
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.accept_button:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_whyGo_accept");
			// The text is stored before the activity moves on, so the next step sees it. Typing
			// alone never changes the place.
			setWhyGoToPlace();
			Utils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken(), activity);
			activity.goFromWhyGoStepToNextStep();
			break;
		}
	}

	private void setWhyGoToPlace() {
		if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0) != null) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0)
					.setWhyGo(whyGoEdittext.getText().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Recomputed from the full edited text after every change, so pasting or deleting several
		// characters at once updates the count correctly.
		whyGoRemainCharsText.setText(getString(R.string.profile_why_go_remain_chars,
				(maxNumChars - editable.length())));
	}
}
