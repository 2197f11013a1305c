/*
 * Lets the user edit the first place's weekly schedule: the days it opens and its opening and
 * closing times. Each change is written at once into the activity's temporary edit data, on places
 * index 0. Day toggles rebuild the seven-character day string through checkItemList and
 * setDaysToPlace. Each picked time is stored as hour:min by one of the two TimeSelected callbacks.
 * onCreateView binds every view before fillTextViews loads the stored values into them. The accept
 * button leaves through the activity's back navigation, but only when checkError finds no missing
 * field.
 */
package com.melnedor.client.fragments.profile.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.TimePickerFragmentDialog;
import com.melnedor.client.model.Place;

/**
 * Registered as the click listener of the seven day labels, both time rows and the accept button;
 * onClick tells them apart by view id.
 */
public class EditHeadquarterScheduleFragment extends EditProfileBaseFragment implements View.OnClickListener {

    /**
     * One flag per day, from Monday at index 0 to Sunday at index 6. The order matches the "0"/"1"
     * string built by setDaysToPlace.
     */
    boolean[] daysOfWeek = {false, false, false, false, false, false, false};
    private View scheduleOpenLayout;
    private View scheduleCloseLayout;
    private View acceptButton;
    /**
     * Hold the two-digit hour and minute parts of each time. An empty hour text means the time is
     * not set yet, both in checkError and when seeding the picker.
     */
    private TextView scheduleOpenHours, scheduleOpenMin;
    private TextView scheduleCloseHours, scheduleCloseMin;
    /**
     * checkError carries the missing-days error mark. The seven day labels act as toggles and show
     * black text with a check icon while on.
     */
    private TextView checkError, checkMonday, checkTuesday, checkWednesday, checkThursday, checkFriday, checkSaturday,
            checkSunday;
    /**
     * Error targets for a missing opening or closing time; each is cleared as soon as the matching
     * time is picked.
     */
    private TextView scheduleOpenError, scheduleCloseError;

    /**
     * Picker result for the closing time: both parts are shown and then stored joined as the
     * place's end hour, so 21 and 5 give "21:05".
     */
    TimePickerFragmentDialog.TimeSelected closeTimeSelected = new TimePickerFragmentDialog.TimeSelected() {
        @Override
        public void onTimeSelected(int selectedHour, int selectedMin) {
            String hour = TimePickerFragmentDialog.getTwoDigitsFormat(selectedHour);
            String min = TimePickerFragmentDialog.getTwoDigitsFormat(selectedMin);

            scheduleCloseHours.setText(hour);
            scheduleCloseMin.setText(min);
            // The value lands in the edit data right away, so it stays there even if the screen is
            // left without pressing accept.
            activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule()
                    .setEndHour(hour + ":" + min);
            scheduleCloseError.setError(null);
        }
    };

    /**
     * Counterpart of closeTimeSelected for the opening time, stored as the place's start hour.
     */
    TimePickerFragmentDialog.TimeSelected openTimeSelected = new TimePickerFragmentDialog.TimeSelected() {
        @Override
        public void onTimeSelected(int selectedHour, int selectedMin) {
            String hour = TimePickerFragmentDialog.getTwoDigitsFormat(selectedHour);
            String min = TimePickerFragmentDialog.getTwoDigitsFormat(selectedMin);

            scheduleOpenHours.setText(hour);
            scheduleOpenMin.setText(min);
            activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule()
                    .setStartHour(hour + ":" + min);
            scheduleOpenError.setError(null);
        }
    };

    public EditHeadquarterScheduleFragment() {
    }

    public static Fragment newInstance() {
        return new EditHeadquarterScheduleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the host include this fragment in its options menu callbacks.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_profile_edit_headquarter_schedule, container, false);
        scheduleOpenHours = (TextView) v.findViewById(R.id.schedule_open_hours_headquarter);
        scheduleOpenMin = (TextView) v.findViewById(R.id.schedule_open_min_headquarter);
        scheduleOpenLayout = v.findViewById(R.id.schedule_open_layout);
        scheduleOpenLayout.setOnClickListener(this);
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
        acceptButton = v.findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(this);
        // Runs last because it writes into the day labels and time texts that are looked up above.
        fillTextViews();
        return v;
    }

    /**
     * Copies the stored schedule into the views when the business has a places list. It reads only
     * the first place, so the list must hold at least one entry.
     */
    private void fillTextViews() {
        if (activity.getTempEditDataCokeUser().getBusiness().getPlaces() != null) {

            String days = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule()
                    .getStringDays();
            if (days != null) {
                // Each character maps to a day by position, and any character other than '0'
                // counts as selected, so "1010000" turns on Monday and Wednesday. The string can
                // be at most seven characters long, the size of daysOfWeek.
                for (int i = 0; i < days.length(); i++) {
                    daysOfWeek[i] = days.charAt(i) != '0';
                    // checkItemList also rewrites the stored day string from the whole array on
                    // every pass. A shorter string such as "101" is therefore saved back as
                    // "1010000".
                    checkItemList(i);
                }
            }

            if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule().getStartHour() != null) {
                // Times are stored as hour:min, so "09:30" splits into "09" and "30"; the value
                // must contain a colon to have a minute part.
                String[] openAt = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule()
                        .getStartHour().split(":");
                scheduleOpenHours.setText(openAt[0]);
                scheduleOpenMin.setText(openAt[1]);
            }
            if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule().getEndHour() != null) {
                String[] closeAt = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule()
                        .getEndHour().split(":");
                scheduleCloseHours.setText(closeAt[0]);
                scheduleCloseMin.setText(closeAt[1]);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Day labels flip their flag and then repaint. Time rows open a picker seeded with the
        // current time. Accept checks the form and leaves.
        switch (view.getId()) {
            case R.id.check_monday:
                // Indices follow the Monday-first order of daysOfWeek.
                daysOfWeek[0] = !daysOfWeek[0];
                checkItemList(0);
                break;
            case R.id.check_tuesday:
                daysOfWeek[1] = !daysOfWeek[1];
                checkItemList(1);
                break;
            case R.id.check_wednesday:
                daysOfWeek[2] = !daysOfWeek[2];
                checkItemList(2);
                break;
            case R.id.check_thursday:
                daysOfWeek[3] = !daysOfWeek[3];
                checkItemList(3);
                break;
            case R.id.check_friday:
                daysOfWeek[4] = !daysOfWeek[4];
                checkItemList(4);
                break;
            case R.id.check_saturday:
                daysOfWeek[5] = !daysOfWeek[5];
                checkItemList(5);
                break;
            case R.id.check_sunday:
                daysOfWeek[6] = !daysOfWeek[6];
                checkItemList(6);
                break;
            case R.id.schedule_open_layout:
                // Both time rows push the same analytics event.
                ClientApplication.getInstance().getAnalyticsManager()
                        .pushEventValues("Profile", "act_placeInfo_hour");
                int hourOpen = 0;
                int minOpen = 0;
                // An empty hour means no time is set yet, so the picker starts at 00:00. Otherwise
                // both texts are parsed, so "08" and "45" give 8 and 45. The minute text must be
                // filled whenever the hour is, which holds because the callbacks always set both
                // together.
                if (!scheduleOpenHours.getText().toString().isEmpty()) {
                    hourOpen = Integer.valueOf(scheduleOpenHours.getText().toString());
                    minOpen = Integer.valueOf(scheduleOpenMin.getText().toString());
                }
                // Passing openTimeSelected routes the result to the opening fields and the start
                // hour.
                showTimePickerDialog(hourOpen, minOpen, openTimeSelected);
                break;
            case R.id.schedule_close_layout:
                ClientApplication.getInstance().getAnalyticsManager()
                        .pushEventValues("Profile", "act_placeInfo_hour");
                int hourClose = 0;
                int minClose = 0;
                if (!scheduleCloseHours.getText().toString().isEmpty()) {
                    hourClose = Integer.valueOf(scheduleCloseHours.getText().toString());
                    minClose = Integer.valueOf(scheduleCloseMin.getText().toString());
                }
                showTimePickerDialog(hourClose, minClose, closeTimeSelected);
                break;
            case R.id.accept_button:
                // While checkError reports a missing field, nothing else happens and the error
                // marks it set stay visible.
                if (!checkError()) {
                    boolean anyDaySelected = true;
                    for (int i = 0; i < daysOfWeek.length; i++) {
                        if (daysOfWeek[i]) {
                            anyDaySelected = true;
                        }
                    }
                    if (anyDaySelected) {
                        ClientApplication.getInstance().getAnalyticsManager()
                                .pushEventValues("Profile", "act_placeInfo_days");

                    }

                    // No save step is needed before leaving, because every change was written into
                    // the edit data as it happened.
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Stores the whole day array, clears the missing-days error, then repaints only the label at
     * the given position. Positions outside 0 to 6 repaint nothing.
     */
    private void checkItemList(int position) {
        setDaysToPlace();
        // Cleared on every toggle, even one that turns off the last day; checkError sets it again
        // on accept.
        checkError.setError(null);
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
        }
    }

    /**
     * Shows the day as on with black text and a check icon at the label's end, or as off with
     * light gray text and no icon.
     */
    private void changeCheckValue(int position, TextView check) {
        if (daysOfWeek[position]) {
            check.setTextColor(getResources().getColor(R.color.black));
            check.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.check_on),
                    null);
        } else {
            check.setTextColor(getResources().getColor(R.color.gray_light));
            // Passing nulls removes the icon the other branch may have set.
            check.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Builds one character per day in array order, '1' for on and '0' for off. Monday and Friday
     * on give "1000100".
     */
    private void setDaysToPlace() {
        String days = "";
        for (int i = 0; i < daysOfWeek.length; i++) {
            days += daysOfWeek[i] ? "1" : "0";
        }
        activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getSchedule().setStringDays(days);
    }

    /**
     * Returns true when at least one day, the opening time or the closing time is missing. All
     * three checks always run, so every missing field gets its mark at once, not just the first.
     */
    private boolean checkError() {
        boolean error = false;
        boolean filled = false;
        for (boolean item : daysOfWeek) {
            if (item) {
                filled = true;
            }
        }
        if (!filled) {
            checkError.setError(getString(R.string.profile_registration_required_field));
            error = true;
        }
        // Only the hour text is tested, because the callbacks fill the hour and minute together.
        if (scheduleOpenHours.getText().toString().isEmpty()) {
            scheduleOpenError.setError(getString(R.string.profile_registration_required_field));
            error = true;
        }
        if (scheduleCloseHours.getText().toString().isEmpty()) {
            scheduleCloseError.setError(getString(R.string.profile_registration_required_field));
            error = true;
        }
        return error;
    }

    /**
     * Opens the picker at the given time and hands it the callback that receives the chosen time.
     * Both pickers use the tag "dialog".
     */
    private void showTimePickerDialog(int hour, int min, TimePickerFragmentDialog.TimeSelected timeSelected) {
        TimePickerFragmentDialog timePickerFragmentDialog = TimePickerFragmentDialog.newInstance(hour, min);
        timePickerFragmentDialog.setTimeSelected(timeSelected);
        timePickerFragmentDialog.show(getFragmentManager(), "dialog");
    }
}
