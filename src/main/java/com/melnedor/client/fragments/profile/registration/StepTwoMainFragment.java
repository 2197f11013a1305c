/*
 * Edits the first place of the business being registered: its name, phone, address, logo, "why go"
 * text, open days, and opening and closing hours. onCreate makes sure the place list has an entry.
 * onCreateView binds the views, shows "00" times and then copies any stored place data into them
 * through fillTextViews. Each edit is written back to the place at once: text watchers store the
 * name and phone, day toggles rebuild a seven-character "1"/"0" day string, and time-picker
 * callbacks store "h:m" strings. The next button validates the name, phone and address before
 * asking the activity for step three. The address and why-go rows switch the activity to other
 * sections, and the logo row starts CameraActivity, whose returned path becomes the place's media
 * avatar.
 */
package com.melnedor.client.fragments.profile.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnedor.client.CameraActivity;
import com.melnedor.client.ProfileCompleteRegisterActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.TimePickerFragmentDialog;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.Media;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Schedule;
import com.melnedor.client.ui.StepsView;
import com.melnedor.client.utils.CheckerData;
import com.melnedor.liblib.utils.Utils;

import java.io.File;

public class StepTwoMainFragment extends StepRegistrationBaseFragment implements View.OnClickListener {

	private EditText nameHeadquarter;
	private EditText phoneHeadquarter;
	private TextView addressHeadquarter;
	private TextView logoHeadquarter;
	private ImageView logoHeadquarterImage;
	private View logoHeadquarterLayout;
	private TextView whyComeHeadquarter;
	private View scheduleOpenLayout;
	private TextView scheduleOpenHours;
	private TextView scheduleOpenMin;
	private View scheduleCloseLayout;
	private TextView scheduleCloseHours;
	private TextView scheduleCloseMin;
	private TextView scheduleOpenError;
	private TextView scheduleCloseError;
	private TextView checkError;
	private TextView checkMonday;
	private TextView checkTuesday;
	private TextView checkWednesday;
	private TextView checkThursday;
	private TextView checkFriday;
	private TextView checkSaturday;
	private TextView checkSunday;
	private ScrollView scrollView;
	/**
	 * Passed to startActivityForResult in pickLogoFromGallery and matched in onActivityResult;
	 * results with any other request code go to the superclass.
	 */
	private static final int CAMERA_REQUEST_CODE = 931;

	/**
	 * The screen event is pushed when an instance is created, not each time the fragment becomes
	 * visible.
	 */
	public static Fragment newInstance() {
		ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_createPlaceInfo");
		return new StepTwoMainFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every other method reads getPlaces().get(0) without checking the size, so an empty Place
		// is added here before onCreateView and fillTextViews run.
		if (activity.getTempEditDataCokeUser().getBusiness().getPlaces() == null
				|| activity.getTempEditDataCokeUser().getBusiness().getPlaces().size() == 0) {
			activity.getTempEditDataCokeUser().getBusiness().addPlace(new Place());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_step_two_main_layout, container, false);
		scrollView = (ScrollView) v.findViewById(R.id.scrollView);

		StepsView stepView = (StepsView) v.findViewById(R.id.steps);
		stepView.setText(R.array.complete_register_steps_name);

		nameHeadquarter = (EditText) v.findViewById(R.id.name_headquarter);
		nameHeadquarter.addTextChangedListener(nameTextWatcher);
		phoneHeadquarter = (EditText) v.findViewById(R.id.phone_headquarter);
		phoneHeadquarter.addTextChangedListener(phoneTextWatcher);
		addressHeadquarter = (TextView) v.findViewById(R.id.address_headquarter);
		addressHeadquarter.setOnClickListener(this);
		logoHeadquarter = (TextView) v.findViewById(R.id.logo_headquarter);
		logoHeadquarter.setOnClickListener(this);
		logoHeadquarterLayout = v.findViewById(R.id.logo_headquarter_layout);
		logoHeadquarterLayout.setOnClickListener(this);
		logoHeadquarterImage = (ImageView) v.findViewById(R.id.logo_headquarter_image);
		whyComeHeadquarter = (TextView) v.findViewById(R.id.why_go_headquarter);
		whyComeHeadquarter.setOnClickListener(this);
		scheduleOpenLayout = v.findViewById(R.id.schedule_open_layout);
		scheduleOpenLayout.setOnClickListener(this);
		scheduleOpenHours = (TextView) v.findViewById(R.id.schedule_open_hours_headquarter);
		scheduleOpenMin = (TextView) v.findViewById(R.id.schedule_open_min_headquarter);
		scheduleCloseLayout = v.findViewById(R.id.schedule_close_layout);
		scheduleCloseLayout.setOnClickListener(this);
		scheduleCloseHours = (TextView) v.findViewById(R.id.schedule_close_hours_headquarter);
		scheduleCloseMin = (TextView) v.findViewById(R.id.schedule_close_min_headquarter);
		scheduleOpenError = (TextView) v.findViewById(R.id.schedule_open_error);
		scheduleCloseError = (TextView) v.findViewById(R.id.schedule_close_error);
		checkError = (TextView) v.findViewById(R.id.check_error);
		checkMonday = (TextView) v.findViewById(R.id.check_monday);
		checkMonday.setOnClickListener(this);
		checkTuesday = (TextView) v.findViewById(R.id.check_tuesday);
		checkTuesday.setOnClickListener(this);
		checkWednesday = (TextView) v.findViewById(R.id.check_wednesday);
		checkWednesday.setOnClickListener(this);
		checkThursday = (TextView) v.findViewById(R.id.check_thursday);
		checkThursday.setOnClickListener(this);
		checkFriday = (TextView) v.findViewById(R.id.check_friday);
		checkFriday.setOnClickListener(this);
		checkSaturday = (TextView) v.findViewById(R.id.check_saturday);
		checkSaturday.setOnClickListener(this);
		checkSunday = (TextView) v.findViewById(R.id.check_sunday);
		checkSunday.setOnClickListener(this);

		// These defaults are written before fillTextViews so that the time-picker click handlers
		// always find numeric text; stored hours then overwrite them.
		scheduleOpenHours.setText("00");
		scheduleOpenMin.setText("00");
		scheduleCloseHours.setText("00");
		scheduleCloseMin.setText("00");

		View nextButton = v.findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);

		// Runs after the text watchers are attached, so setting the name and phone fires them and
		// writes the same values back to the place.
		fillTextViews();

		return v;
	}

	/**
	 * If there are data fill action views.
	 * */
	private void fillTextViews() {
		Place place = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);
		if (place != null) {
			if (place.getName() != null) {
				nameHeadquarter.setText(place.getName());
			}
			if (place.getPhone() != null) {
				phoneHeadquarter.setText(place.getPhone());
			}
			// The address text stays empty unless a street is stored, and checkError reports an
			// empty address as a missing required field.
			if (place.getStreet() != null && !place.getStreet().isEmpty()) {
				addressHeadquarter.setText(place.getFullAddress());
			}
			// The avatar holds a file path (see onActivityResult), so it is loaded from a File.
			// The text placeholder is hidden and the image layout is shown in its place.
			if (place.getMedia() != null && place.getMedia().getAvatar() != null) {
				ImageManager.loadRoundImage(activity, new File(place.getMedia().getAvatar()), logoHeadquarterImage,
						R.color.gray_light);
				logoHeadquarter.setVisibility(View.GONE);
				logoHeadquarterLayout.setVisibility(View.VISIBLE);
			}
			if (place.getWhyGo() != null) {
				whyComeHeadquarter.setText(place.getWhyGo());
			}
			if (place.getSchedule() != null) {
				// Days of week
				String days = place.getSchedule().getStringDays();
				if (days != null) {
					for (int i = 0; i < days.length(); i++) {
						daysOfWeek[i] = days.charAt(i) != '0';
						checkItemList(i);
					}
				}

				// Hours.
				if (place.getSchedule().getStartHour() != null) {
					// Hours are stored as "HH:MM", so "09:30" splits into "09" for the hour view
					// and "30" for the minute view.
					String[] openAt = place.getSchedule().getStartHour().split(":");
					scheduleOpenHours.setText(openAt[0]);
					scheduleOpenMin.setText(openAt[1]);
				}
				if (place.getSchedule().getEndHour() != null) {
					String[] closeAt = place.getSchedule().getEndHour().split(":");
					scheduleCloseHours.setText(closeAt[0]);
					scheduleCloseMin.setText(closeAt[1]);
				}
			} else {
				// A place with no schedule gets a new one with "00:00" start and end hours, so the
				// model matches the "00" values already shown.
				setStartHour(true, null, null);
				setEndHour(true, null, null);
			}
		}
	}

	// Called when some view is clicked, respond to the correct action.
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.next_button:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_next");
			Utils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken(), activity);
			// checkError returns true when any field fails. On success, the section extra tells
			// the activity to show step three. On failure, the view scrolls to the top so the
			// error markers come into view.
			if (!checkError()) {
				intent = new Intent();
				intent.putExtra("ProfileCompleteRegisterActivity:section", ProfileCompleteRegisterActivity.SECTION_STEP_THREE_MAIN);
				activity.updateSectionFromIntent(intent);
			} else {
				scrollView.smoothScrollTo(0, 0);
			}
			break;
		case R.id.check_monday:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_selectDays");
			// The flag is flipped first, and checkItemList then stores the whole day string and
			// repaints only this day.
			daysOfWeek[0] = !daysOfWeek[0];
			checkItemList(0);
			break;
		case R.id.check_tuesday:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_selectDays");
			daysOfWeek[1] = !daysOfWeek[1];
			checkItemList(1);
			break;
		case R.id.check_wednesday:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_selectDays");
			daysOfWeek[2] = !daysOfWeek[2];
			checkItemList(2);
			break;
		case R.id.check_thursday:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_selectDays");
			daysOfWeek[3] = !daysOfWeek[3];
			checkItemList(3);
			break;
		case R.id.check_friday:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_selectDays");
			daysOfWeek[4] = !daysOfWeek[4];
			checkItemList(4);
			break;
		case R.id.check_saturday:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_selectDays");
			daysOfWeek[5] = !daysOfWeek[5];
			checkItemList(5);
			break;
		case R.id.check_sunday:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_selectDays");
			daysOfWeek[6] = !daysOfWeek[6];
			checkItemList(6);
			break;
		case R.id.schedule_open_layout:
			int openHour = 0;
			int openMin = 0;
			// The picker opens at the time already shown, so "09" and "30" become 9 and 30. If the
			// hour text is empty, the picker starts at 0:00.
			if (!scheduleOpenHours.getText().toString().isEmpty()) {
				openHour = Integer.valueOf(scheduleOpenHours.getText().toString());
				openMin = Integer.valueOf(scheduleOpenMin.getText().toString());
			}
			// The same dialog serves both rows; only the callback passed here decides whether the
			// opening or the closing time is updated.
			showTimePickerDialog(openHour, openMin, openTimeSelected);
			break;
		case R.id.schedule_close_layout:
			int closeHour = 0;
			int closeMin = 0;
			if (!scheduleCloseHours.getText().toString().isEmpty()) {
				closeHour = Integer.valueOf(scheduleCloseHours.getText().toString());
				closeMin = Integer.valueOf(scheduleCloseMin.getText().toString());
			}
			showTimePickerDialog(closeHour, closeMin, closeTimeSelected);
			break;
		// The address is not edited here. The activity is asked to show the map address section,
		// and fillTextViews reads the result from the same place when this view is rebuilt.
		case R.id.address_headquarter:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_address");
			intent = new Intent();
			intent.putExtra("ProfileCompleteRegisterActivity:section", ProfileCompleteRegisterActivity.SECTION_STEP_TWO_MAPS_ADDRESS);
			activity.updateSectionFromIntent(intent);
			break;
		case R.id.logo_headquarter:
		case R.id.logo_headquarter_layout:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_avatar");
			// Both the placeholder text and the image layout open the picker, so the logo can be
			// replaced after one is chosen.
			pickLogoFromGallery();
			break;
		case R.id.why_go_headquarter:
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createPlaceInfo_whyGo");
			intent = new Intent();
			intent.putExtra("ProfileCompleteRegisterActivity:section", ProfileCompleteRegisterActivity.SECTION_STEP_TWO_WHY_GO);
			activity.updateSectionFromIntent(intent);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken(), activity);
	}

	/**
	 * Shows the picked time, stores it as the place's start hour via setStartHour(false, h, m),
	 * and clears the error marker on the opening-time view.
	 */
	TimePickerFragmentDialog.TimeSelected openTimeSelected = new TimePickerFragmentDialog.TimeSelected() {
		@Override
		public void onTimeSelected(int selectedHour, int selectedMin) {
			String h = TimePickerFragmentDialog.getTwoDigitsFormat(selectedHour);
			String m = TimePickerFragmentDialog.getTwoDigitsFormat(selectedMin);
			scheduleOpenHours.setText(h);
			scheduleOpenMin.setText(m);
			setStartHour(false, h, m);
			scheduleOpenError.setError(null);
		}
	};

	/**
	 * Mirrors openTimeSelected for the closing time, storing the value through setEndHour and
	 * clearing the closing-time error marker.
	 */
	TimePickerFragmentDialog.TimeSelected closeTimeSelected = new TimePickerFragmentDialog.TimeSelected() {
		@Override
		public void onTimeSelected(int selectedHour, int selectedMin) {
			String h = TimePickerFragmentDialog.getTwoDigitsFormat(selectedHour);
			String m = TimePickerFragmentDialog.getTwoDigitsFormat(selectedMin);
			scheduleCloseHours.setText(h);
			scheduleCloseMin.setText(m);
			setEndHour(false, h, m);
			scheduleCloseError.setError(null);
		}
	};

	/**
	 * @param position
	 *            : Item to check.
	 */
	private void checkItemList(int position) {
		setDaysToPlace();
		checkError.setError(null); // Disable error.
		switch (position) {
		case 0:
			changeCheckValue(0, checkMonday);
			break;
		case 1:
			changeCheckValue(1, checkTuesday);
			break;
		case 2:
			changeCheckValue(2, checkWednesday);
			break;
		case 3:
			changeCheckValue(3, checkThursday);
			break;
		case 4:
			changeCheckValue(4, checkFriday);
			break;
		case 5:
			changeCheckValue(5, checkSaturday);
			break;
		case 6:
			changeCheckValue(6, checkSunday);
			break;
		default:
			break;
		}
	}

	/**
	 * @param position
	 *            : See the position of the day agree to change the current
	 *            state.
	 * @param check
	 *            : Change the circle to checked or unchecked.
	 */
	private void changeCheckValue(int position, TextView check) {
		if (daysOfWeek[position]) {
			check.setTextColor(getResources().getColor(R.color.black));
			check.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.check_on),
					null);
		} else {
			check.setTextColor(getResources().getColor(R.color.gray_light));
			check.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Holds the day selection for this fragment, with index 0 for Monday through 6 for Sunday,
	 * matching the views in checkItemList. setDaysToPlace mirrors it into the schedule.
	 */
	private boolean[] daysOfWeek = { false, false, false, false, false, false, false };

	/**
	 * Set the values in the place's schedule.
	 */
	private void setDaysToPlace() {
		// Encodes the flags in order, so Monday and Tuesday checked gives "1100000". A schedule is
		// created first if the place has none.
		String days = "";
		for (int i = 0; i < daysOfWeek.length; i++) {
			days += daysOfWeek[i] ? "1" : "0";
		}
		if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule() == null) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setSchedule(new Schedule());
		}
		activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule().setStringDays(days);
	}

	/**
	 * Pick the image logo from gallery.
	 */
	private void pickLogoFromGallery() {
		// Asks CameraActivity for a gallery image cropped to a circle at 640 by 640. The chosen
		// path comes back in onActivityResult under CAMERA_REQUEST_CODE.
		Intent intent = new Intent(activity, CameraActivity.class);
		intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_GALLERY);
		intent.putExtra("CameraActivity:widthImageSize", 640);
		intent.putExtra("CameraActivity:heightImageSize", 640);
		intent.putExtra("CameraActivity:cropCircleImage", true);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * Show time picker dialog in order to pick up the time.
	 * 
	 * @param hour
	 *            : Default hour.
	 * @param min
	 *            : Default minutes.
	 * @param timeSelected
	 *            : the component selected event.
	 */
	private void showTimePickerDialog(int hour, int min, TimePickerFragmentDialog.TimeSelected timeSelected) {
		// The dialog is shown with the given hour and minute as its start value. Its callback, not
		// this method, stores the choice.
		TimePickerFragmentDialog timepicker = TimePickerFragmentDialog.newInstance(hour, min);
		timepicker.setTimeSelected(timeSelected);
		timepicker.show(getFragmentManager(), "dialog");
	}

	/**
	 * @param defaultHour
	 *            : if the hour is selected by default (00:00) or not.
	 * @param h
	 *            : if the hour is not default, assign this value.
	 * @param m
	 *            : if the hour is not default, assign this value.
	 */
	private void setStartHour(boolean defaultHour, String h, String m) {
		// Creates the schedule if it is absent. When defaultHour is true, h and m are ignored and
		// "00:00" is stored; otherwise h + ":" + m is stored, so "08" and "15" give "08:15".
		if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule() == null) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setSchedule(new Schedule());
		}

		if (!defaultHour) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule()
					.setStartHour(h + ":" + m);
		} else {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule().setStartHour("00:00");
		}
	}

	/**
	 * @param defaultHour
	 *            : if the hour is selected by default (00:00) or not.
	 * @param h
	 *            : if the hour is not default, assign this value.
	 * @param m
	 *            : if the hour is not default, assign this value.
	 */
	private void setEndHour(boolean defaultHour, String h, String m) {
		// Same rules as setStartHour, applied to the end hour.
		if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule() == null) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setSchedule(new Schedule());
		}

		if (!defaultHour) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule().setEndHour(h + ":" + m);
		} else {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule().setEndHour("00:00");
		}
	}

	/**
	 * @return if error is found or not.
	 */
	private boolean checkError() {
		// All three checks run without stopping early, so every bad field shows its error at once.
		// The phone format is checked only when the phone is not empty. Days and hours are not
		// validated here.
		boolean error = false;
		if (nameHeadquarter.getText().toString().isEmpty()) {
			nameHeadquarter.setError(getString(R.string.profile_registration_required_field));
			error = true;
		}
		if (phoneHeadquarter.getText().toString().isEmpty()) {
			phoneHeadquarter.setError(getString(R.string.profile_registration_required_field));
			error = true;
		} else if (!CheckerData.isPhoneValid(phoneHeadquarter.getText().toString())) {
			phoneHeadquarter.setError(getString(R.string.profile_registration_phone_no_valid));
			error = true;
		}
		if (addressHeadquarter.getText().toString().isEmpty()) {
			addressHeadquarter.setError(getString(R.string.profile_registration_required_field));
			error = true;
		}

		return error;
	}

	/**
	 * Writes the name to the place after every change, so the model always matches the field and
	 * no save step is needed on next.
	 */
	private TextWatcher nameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setName(editable.toString());
		}
	};

	/**
	 * Same as nameTextWatcher, for the phone number.
	 */
	private TextWatcher phoneTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setPhone(editable.toString());
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			// On RESULT_OK, a Media object is created if the place has none, the returned path is
			// stored as its avatar, and the image replaces the placeholder. Any other result code
			// leaves the place unchanged.
			if (resultCode == Activity.RESULT_OK) {
				String pathLogoImage = data.getStringExtra("CameraActivity:returnedItem");
				if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getMedia() == null) {
					activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setMedia(new Media());
				}
				activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getMedia().setAvatar(pathLogoImage);
				ImageManager.loadRoundImage(activity, new File(pathLogoImage), logoHeadquarterImage,
						R.color.gray_light);
				logoHeadquarter.setVisibility(View.GONE);
				logoHeadquarterLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
