/*
 * Collects a plan's date range, daily start and end times and week-day frequency, then writes them
 * into the plan and asks the section listener to move to step four. The dates and times live in
 * static fields that this fragment and its two nested dialog fragments all read and write.
 * onActivityCreated resets those fields, loads any values the plan already has, and disables the
 * controls that the plan's editable fields lock. A click on a date or time button first fills an
 * unset value with today or now, then opens a picker that starts on the static values and writes
 * the choice and the button label back; cancelling a picker unsets a value that click filled. The
 * next button validates the dates, copies everything into the plan and only then changes section.
 */
package com.melnedor.client.fragments.addplan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.DateAt;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.Schedule;
import com.melnedor.client.ui.FrequencySelectorView;
import com.melnedor.client.utils.CalendarUtils;

import java.util.Calendar;

public class StepThreeFragment extends BaseFragmentPlan {

    /**
     * A time whose hour and minute are both this value counts as unset in initCalendarToday, and a
     * cancelled time picker restores it.
     */
    private static final int CALENDAR_VOID_TIME = 0;
    /**
     * This is the year a Calendar reports after clear(), which initCalendarVoid writes; the
     * pickers and validateForm treat a date with this year as unset.
     */
    private static final int CALENDAR_VOID_YEAR = 1970;
    /**
     * These are stored as tags on the date and hour buttons; the shared click listeners and both
     * pickers read the tag to choose between the start and end fields.
     */
    private static final int TAG_INIT = 0;
    private static final int TAG_END = 1;
    private Button btnNext;
    private Button btnDateInit, btnDateEnd;
    private Button btnHourInit, btnHourEnd;
    private String textDateInit, textDateEnd;
    private String textTimeInit, textTimeEnd;
    private TextView txtSchedule;
    private TextView txtDate;
    private ChangeSectionListener listener;
    private Plan plan;
    /**
     * These are static so the nested static dialog fragments can reach them, and they outlive any
     * one fragment instance until initCalendarVoid resets them. Months are Calendar month indexes
     * (0 for January), and dayOfTheWeek is a Calendar weekday constant used only to build labels.
     */
    private static int dayOfTheWeek, dayInit, dayEnd, monthInit, monthEnd, yearInit, yearEnd, hourInit, minuteInit, hourEnd, minuteEnd;
    /**
     * True while the open picker shows today or now only because its value was still unset; a
     * picker closed without a choice then unsets it again.
     */
    private static boolean filledToday;
    /**
     * Holds the selected days; its binary string value is what the plan's schedule stores.
     */
    private FrequencySelectorView frequencySelector;
    /**
     * These select which branch of initCalendarToday runs.
     */
    private static final int CALENDAR_DATE = 0;
    private static final int CALENDAR_TIME = 1;
    @Override
    public void setChangeSectionListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    public static BaseFragmentPlan newInstance() {
        // Every new instance reports the screen to analytics.
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planFrequency");
        return new StepThreeFragment();
    }

    /**
     * Builds "weekday, day / MM / year". For example, dayOfTheWeek Calendar.MONDAY, day 5 and
     * month index 2 give the Monday string followed by ", 5 / 03 / " and the year. The day is not
     * padded but the month is.
     */
    private static String getDateToShow(Resources res, int dayOfTheWeek, int day, int month, int year) {
        String result = "";

		/*Get the day of the week*/
        result += getDayOfWeek(res, dayOfTheWeek) + ", " + day + " / ";

        /*Get the month*/
        result += getMonthToShow(month) + " / " + year;

        return result;
    }

    private static String getDayOfWeek(Resources res, int dayOfTheWeek) {
        String result = "";

        // A value outside Calendar.SUNDAY to Calendar.SATURDAY matches no case and yields an empty
        // string.
        switch (dayOfTheWeek) {
		
		/*Sunday*/
            case Calendar.SUNDAY:
                result = res.getString(R.string.sunday);
                break;

		/*Monday*/
            case Calendar.MONDAY:
                result = res.getString(R.string.monday);
                break;

		/*Tuesday*/
            case Calendar.TUESDAY:
                result = res.getString(R.string.tuestay);
                break;

		/*Wednesday*/
            case Calendar.WEDNESDAY:
                result = res.getString(R.string.wednesday);
                break;

		/*Thursday*/
            case Calendar.THURSDAY:
                result = res.getString(R.string.thursday);
                break;

		/*Friday*/
            case Calendar.FRIDAY:
                result = res.getString(R.string.friday);
                break;

		/*Saturday*/
            case Calendar.SATURDAY:
                result = res.getString(R.string.saturday);
                break;
        }

        return result;
    }

    private static String getMonthToShow(int month) {
        String result = "";

		/*Months are zero-based, shift to 1-12*/
        month++;
        // Month index 0 becomes "01" and 11 becomes "12".
        if (month <= 9) {
            result = "0" + month;
        } else {
            result = Integer.toString(month);
        }

        return result;
    }

    private static String getTwoDigitsFormat(int value) {
        String result = "";

        // One-digit values are padded, so 7 gives "07" while 12 stays "12".
        if (value <= 9) {
            result = "0" + Integer.toString(value);
        } else {
            result = Integer.toString(value);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_step_three, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        // The statics are reset before findViews loads the plan into them. Values left by an
        // earlier instance therefore never show, and the plan's own values are not overwritten
        // afterwards.
        super.onActivityCreated(state);

		/*Get the plan being edited*/
        plan = ((AddPlanActivity) activity).getPlan();

		/*Initialize the calendar to void*/
        initCalendarVoid();


		/*Find the views*/
        findViews();

		/*Set the Listeners*/
        setListeners();
    }

    /**
     * Besides finding the controls, this loads the plan's dates, hours and days into the statics
     * and the button labels, and enables only the controls the plan allows. It needs getView() to
     * be non-null, which holds once onActivityCreated runs.
     */
    private void findViews() {
		
		/*Get the controls in the view*/
        btnNext = (Button) getView().findViewById(R.id.btn_next);
        txtDate = (TextView) getView().findViewById(R.id.txt_date);
        txtSchedule = (TextView) getView().findViewById(R.id.txt_schedule);
        btnDateInit = (Button) getView().findViewById(R.id.btn_date_init);
        btnDateEnd = (Button) getView().findViewById(R.id.btn_date_end);
        btnHourInit = (Button) getView().findViewById(R.id.btn_hour_init);
        btnHourEnd = (Button) getView().findViewById(R.id.btn_hour_end);
        // Both date buttons share one listener and both hour buttons share another, so these tags
        // are the only way the listeners and pickers tell start from end.
        btnDateInit.setTag(TAG_INIT);
        btnDateEnd.setTag(TAG_END);
        btnHourInit.setTag(TAG_INIT);
        btnHourEnd.setTag(TAG_END);


        frequencySelector = (FrequencySelectorView) getView().findViewById(R.id.frequency);
        // This default is replaced below by the plan's own days when the plan has a schedule.
        frequencySelector.setFrequencyDecimalValue(127);

        //si hay una fecha seteada por default en las fechas..hay que colocarlas aqui
        if (plan != null) {
            // A known start date fills the start statics, so validateForm accepts it without the
            // picker ever opening.
            if (plan.getStart() != null) {
                Calendar start = plan.getStart();
                yearInit = start.get(Calendar.YEAR);
                monthInit = start.get(Calendar.MONTH);
                dayInit = start.get(Calendar.DAY_OF_MONTH);
                textDateInit = getResources().getString(R.string.step_three_init);
                dayOfTheWeek = start.get(Calendar.DAY_OF_WEEK);

                btnDateInit.setText(textDateInit + ": " + getDateToShow(getResources(), dayOfTheWeek, dayInit, monthInit, yearInit));
            } else {
                // A null editable-field list means every field is editable; otherwise the list
                // must contain "dates". A missing date that is locked keeps the button's layout
                // text.
                if (plan.getEditableFields() == null || plan.getEditableFields().contains("dates")) {
                    btnDateInit.setText(R.string.step_three_date_init);
                }
            }

            if (plan.getEnd() != null) {
                Calendar end = plan.getEnd();
                yearEnd = end.get(Calendar.YEAR);
                monthEnd = end.get(Calendar.MONTH);
                dayEnd = end.get(Calendar.DAY_OF_MONTH);
                dayOfTheWeek = end.get(Calendar.DAY_OF_WEEK);
                textDateEnd = getResources().getString(R.string.step_three_end);
                btnDateEnd.setText(textDateEnd + ": " + getDateToShow(getResources(), dayOfTheWeek, dayEnd, monthEnd, yearEnd));
            } else {
                if (plan.getEditableFields() == null || plan.getEditableFields().contains("dates")) {
                    btnDateEnd.setText(R.string.step_three_date_end);
                }
            }

            // Locking only disables the buttons; the values loaded above still go into the plan
            // when next is pressed.
            if (plan.getEditableFields() == null || plan.getEditableFields().contains("dates")) {
                txtDate.setText(R.string.step_three_date_range);
                btnDateInit.setEnabled(true);
                btnDateEnd.setEnabled(true);
            } else {
                txtDate.setText(R.string.step_three_date_range_locked);
                btnDateInit.setEnabled(false);
                btnDateEnd.setEnabled(false);
            }

            if (plan.getSchedule() != null && plan.getSchedule().getStartHour() != null) {
                // splitTime gives {hour, minute}, {hour} or null. Null keeps the values from
                // initCalendarVoid, and a missing minute becomes 0, so "8" shows as 08:00.
                int hourArray[] = splitTime(plan.getSchedule().getStartHour());

                if (hourArray != null) {
                    if (hourArray.length > 0) {
                        hourInit = hourArray[0];
                    }

                    if (hourArray.length > 1) {
                        minuteInit = hourArray[1];
                    } else {
                        minuteInit = 0;
                    }
                }

                String sHour = getTwoDigitsFormat(hourInit);
                String sMinute = getTwoDigitsFormat(minuteInit);
                btnHourInit.setText(getString(R.string.step_three_init_time, sHour, sMinute));
            } else {
                if (plan.getEditableFields() == null || plan.getEditableFields().contains("schedule")) {
                    btnHourInit.setText(R.string.step_three_hour_init);
                } else {
                    // A missing start time that is locked shows the current statics, which
                    // initCalendarVoid has just set to 00:00.
                    btnHourInit.setText(getString(R.string.step_three_init_time, getTwoDigitsFormat(hourInit), getTwoDigitsFormat(minuteInit)));
                }
            }

            // The end time is parsed the same way into the end statics.
            if (plan.getSchedule() != null && plan.getSchedule().getEndHour() != null) {
                int hourArray[] = splitTime(plan.getSchedule().getEndHour());

                if (hourArray != null) {
                    if (hourArray.length > 0) {
                        hourEnd = hourArray[0];
                    }

                    if (hourArray.length > 1) {
                        minuteEnd = hourArray[1];
                    } else {
                        minuteEnd = 0;
                    }
                }

                String sHour = getTwoDigitsFormat(hourEnd);
                String sMinute = getTwoDigitsFormat(minuteEnd);
                btnHourEnd.setText(getString(R.string.step_three_end_time, sHour, sMinute));
            } else {
                if (plan.getEditableFields() == null || plan.getEditableFields().contains("schedule")) {
                    btnHourEnd.setText(R.string.step_three_hour_end);
                } else {
                    // A missing end time that is locked shows 23:59, the value initCalendarVoid
                    // gave it.
                    btnHourEnd.setText(getString(R.string.step_three_end_time, getTwoDigitsFormat(hourEnd), getTwoDigitsFormat(minuteEnd)));
                }
            }

            if (plan.getSchedule() != null) {
                frequencySelector.setDays(plan.getSchedule().getStringDays());
            }

            // The value is read back from the selector, so the schedule holds the binary form of
            // either the plan's days or the default.
            String stringDays = frequencySelector.getFrequencyBinaryValue();

            // A schedule is created here so that the next button can write hours and days through
            // plan.getSchedule() without a null check.
            if (plan.getSchedule() == null) {
                plan.setSchedule(new Schedule());
            }

            plan.getSchedule().setStringDays(stringDays);

            // The "schedule" entry locks the hours and the frequency together, in the same way
            // "dates" locks both dates.
            if (plan.getEditableFields() == null || plan.getEditableFields().contains("schedule")) {
                btnHourInit.setEnabled(true);
                btnHourEnd.setEnabled(true);
                frequencySelector.setEnabled(true);
            } else {
                btnHourInit.setEnabled(false);
                btnHourEnd.setEnabled(false);
                frequencySelector.setEnabled(false);
            }
        }
    }

    /**
     * "08:30" gives {8, 30}. "8" has no second part, so the index error falls into the outer catch
     * and the result is {8}. "ab" fails both parses and gives null. Any part after a second colon
     * is ignored.
     */
    private int[] splitTime(String time) {
        int hourArray[];

        try {
            String arrayTime[] = time.split(":");
            hourArray = new int[]{Integer.valueOf(arrayTime[0]), Integer.valueOf(arrayTime[1])};
        } catch (Exception e) {
            try {
                hourArray = new int[]{Integer.parseInt(time)};
            } catch (NumberFormatException nfe) {
                hourArray = null;
            }
        }

        return hourArray;
    }

    private void setListeners() {
		
		/*The listener when the user has clicked on the date initial*/
        btnDateInit.setOnClickListener(onClickDateListener);
        btnDateEnd.setOnClickListener(onClickDateListener);

        btnHourInit.setOnClickListener(onClickTimeListener);
        btnHourEnd.setOnClickListener(onClickTimeListener);
		
		/*The listener when the user has clicked on the next button*/
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan",
                        "act_planFrequency_next");
                // The plan is written only after validateForm passes, and goStepFour runs last so
                // the next step sees the filled plan.
                if (validateForm()) {
                    // getInstance keeps the current time of day and only day, month and year are
                    // replaced. The start and end dates therefore carry the clock time of the
                    // press, while the chosen hours go into the schedule as text.
                    Calendar start = Calendar.getInstance();
                    start.set(Calendar.DAY_OF_MONTH, dayInit);
                    start.set(Calendar.MONTH, monthInit);
                    start.set(Calendar.YEAR, yearInit);

                    Calendar end = Calendar.getInstance();
                    end.set(Calendar.DAY_OF_MONTH, dayEnd);
                    end.set(Calendar.MONTH, monthEnd);
                    end.set(Calendar.YEAR, yearEnd);

                    DateAt sAt = new DateAt();
                    sAt.setDate(start.getTime());
                    plan.setStartAt(sAt);

                    DateAt endAt = new DateAt();
                    endAt.setDate(end.getTime());
                    plan.setEndAt(endAt);

                    // The hours are stored as hour, a colon and minute, the form splitTime parses
                    // into two parts when the plan is shown again.
                    plan.getSchedule().setStartHour(CalendarUtils.getTwoDigitsFormat(hourInit) + ":"
                            + CalendarUtils.getTwoDigitsFormat(minuteInit));

                    plan.getSchedule().setEndHour(CalendarUtils.getTwoDigitsFormat(hourEnd) + ":"
                            + CalendarUtils.getTwoDigitsFormat(minuteEnd));

                    String frequency = frequencySelector.getFrequencyBinaryValue();
                    plan.getSchedule().setStringDays(frequency);

                    // The extra event is sent only when the binary string contains at least one
                    // "1".
                    if (frequency.contains("1")) {
                        ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan",
                                "act_planFrequency_selectDay");
                    }

                    goStepFour();
                }
            }
        });
    }

    /**
     * After clear(), a Calendar reports year 1970, month index 0 and day 1, so both dates start at
     * CALENDAR_VOID_YEAR and count as unset. The start time becomes 00:00, which also counts as
     * unset; the end time becomes 23:59, which does not.
     */
    private void initCalendarVoid() {
        Calendar c = Calendar.getInstance();
        c.clear();
        yearInit = c.get(Calendar.YEAR);
        monthInit = c.get(Calendar.MONTH);
        dayInit = c.get(Calendar.DAY_OF_MONTH);

        yearEnd = c.get(Calendar.YEAR);
        monthEnd = c.get(Calendar.MONTH);
        dayEnd = c.get(Calendar.DAY_OF_MONTH);

        hourInit = 0;
        minuteInit = 0;

        hourEnd = 23;
        minuteEnd = 59;
    }

    /**
     * This only fills in values that are still unset, so the picker opens on today or now. Values
     * chosen earlier are left as they are. filledToday tells the picker whether it filled one.
     */
    private void initCalendarToday(int calendarType, int when) {
        // The date and hour click listeners call this before each picker opens. filledToday is
        // reset on every call, so it always describes the latest click.
        Calendar c = Calendar.getInstance();
        filledToday = false;

        switch (calendarType) {
            case CALENDAR_DATE:
		/*Initialize the day, month and year when we clicked the initial or end button*/
                if (when == TAG_INIT && yearInit == CALENDAR_VOID_YEAR) {
                    yearInit = c.get(Calendar.YEAR);
                    monthInit = c.get(Calendar.MONTH);
                    dayInit = c.get(Calendar.DAY_OF_MONTH);
                    filledToday = true;
                } else if (when == TAG_END && yearEnd == CALENDAR_VOID_YEAR) {
			/*Change the year, month and day of the end date to today*/
                    yearEnd = c.get(Calendar.YEAR);
                    monthEnd = c.get(Calendar.MONTH);
                    dayEnd = c.get(Calendar.DAY_OF_MONTH);
                    filledToday = true;
                }
                break;

            case CALENDAR_TIME:
		/*Initialize the hour and minute when we clicked the initial or end button*/
                if (when == TAG_INIT && hourInit == minuteInit && hourInit == CALENDAR_VOID_TIME) {
                    hourInit = c.get(Calendar.HOUR_OF_DAY);
                    minuteInit = c.get(Calendar.MINUTE);
                    filledToday = true;
                } else if (when == TAG_END && hourEnd == minuteEnd && hourEnd == CALENDAR_VOID_TIME) {
			/*Change the hour and minute of the end time to now*/
                    hourEnd = c.get(Calendar.HOUR_OF_DAY);
                    minuteEnd = c.get(Calendar.MINUTE);
                    filledToday = true;
                }
                break;
        }
    }

    /**
     * Validates the form
     *
     * @return True if is valid, otherwise false
     */
    private boolean validateForm() {
        // The checks run in order and each is skipped once one fails, so a single press shows at
        // most one alert.
        boolean result = true;

		/*Verify the initial date has been set*/
        if (result) {
            if (yearInit == CALENDAR_VOID_YEAR) {
                showAlert(getActivity().getResources().getString(R.string.step_three_date_init_mandatory));
                result = false;
            }
        }

        if (result) {
            if (yearEnd == CALENDAR_VOID_YEAR) {
                showAlert(getActivity().getResources().getString(R.string.step_three_date_end_mandatory));
                result = false;
            }
        }

        // Both calendars take the current time of day from getInstance, so the comparison is
        // effectively by date. Start day 10 and end day 9 of the same month and year give
        // timeStart > timeEnd and the alert. Equal dates pass because end is created after start.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, dayInit);
        start.set(Calendar.MONTH, monthInit);
        start.set(Calendar.YEAR, yearInit);
        long timeStart = start.getTimeInMillis();

        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, dayEnd);
        end.set(Calendar.MONTH, monthEnd);
        end.set(Calendar.YEAR, yearEnd);
        long timeEnd = end.getTimeInMillis();

        if (result) {
            if (timeStart > timeEnd) {
                showAlert(getActivity().getResources().getString(R.string.step_three_date_end_must_be_bigger));
                result = false;
            }
        }

        return result;
    }

    public void showDatePickerDialog(View v) {
        long minDate;
        // A start date may not be earlier than now. The end date's minimum is the start date only
        // when its year, month index and day are all non-zero. Otherwise, as with an unset start
        // whose month index is 0, the minimum is now.
        if ((Integer) v.getTag() == TAG_INIT) {
            Calendar c = Calendar.getInstance();
            minDate = c.getTimeInMillis();
        } else {
            Calendar c = Calendar.getInstance();
            if (yearInit != 0 && monthInit != 0 && dayInit != 0) {
                c.set(yearInit, monthInit, dayInit);
            }
            minDate = c.getTimeInMillis();
        }

        // The minimum travels in the arguments. setView must attach the button before show,
        // because onCreateDialog reads its tag.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(minDate);
        newFragment.setView(v);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * The target button is held in a field, and its id in the arguments for a recreated dialog.
     * The dialog reads the shared static fields for its initial date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Argument key for the minimum date in milliseconds.
         */
        private static final String MINDATE = "MinDate";
        private Button button;
        private DatePickerDialog dialog;

        public static final DatePickerFragment newInstance(long minDate) {
            DatePickerFragment f = new DatePickerFragment();

            Bundle args = new Bundle();
            args.putLong(MINDATE, minDate);
            f.setArguments(args);

            return f;
        }

        /**
         * Call this after newInstance, which creates the arguments bundle that the button id is
         * written into.
         */
        public void setView(View v) {
            button = (Button) v;
            getArguments().putInt("button", v.getId());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // This stays 0 if there are no arguments.
            long minDate = 0;
            // A dialog recreated by the system finds its button again by id.
            if (button == null) button = (Button) getActivity().findViewById(getArguments().getInt("button"));

            if (getArguments() != null) {
                minDate = getArguments().getLong(MINDATE);
            }

            // The dialog opens on the statics, which initCalendarToday has already set to today if
            // the date was unset.
            if ((Integer) button.getTag() == TAG_INIT) {
                dialog = new DatePickerDialog(getActivity(), this, yearInit, monthInit, dayInit);
                dialog.getDatePicker().setMinDate(minDate);
                return dialog;
            } else {
                dialog = new DatePickerDialog(getActivity(), this, yearEnd, monthEnd, dayEnd);
                dialog.getDatePicker().setMinDate(minDate);
                return dialog;
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // getInstance keeps the current time of day, and checkIfDateIsOut relies on this: a
            // date chosen for today is later than today's midnight, so it is accepted.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);
            // The shared weekday is updated even for a rejected date; it only feeds labels.
            dayOfTheWeek = c.get(Calendar.DAY_OF_WEEK);

            // A date before today is refused with a toast, and the statics and label stay
            // unchanged. This is a check of its own, separate from setMinDate.
            if (!checkIfDateIsOut(c)) {
                String text = "";
                if ((Integer) button.getTag() == TAG_INIT) {
                    text = getResources().getString(R.string.step_three_init);
                    yearInit = year;
                    monthInit = month;
                    dayInit = day;
                } else {
                    text = getResources().getString(R.string.step_three_end);
                    yearEnd = year;
                    monthEnd = month;
                    dayEnd = day;
                }

                button.setText(text + ": " + getDateToShow(getResources(), dayOfTheWeek, day, month, year));
            } else {
                Toast.makeText(getActivity(), R.string.no_valid_date, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Nothing chosen: a date that was unset before the picker opened is unset again.
            if (filledToday) {
                // Only the year is reset, so month and day keep today's values; validateForm and
                // initCalendarToday test the year alone.
                if ((Integer) button.getTag() == TAG_INIT) {
                    yearInit = CALENDAR_VOID_YEAR;
                } else {
                    yearEnd = CALENDAR_VOID_YEAR;
                }
            }
        }

        /**
         * Returns true for a date earlier than today at 00:00:00. For example, yesterday at the
         * current clock time is before that reference and returns true, while today at the current
         * clock time is after it and returns false.
         */
        private boolean checkIfDateIsOut(Calendar c) {
            Calendar dateBeforeCalendar = Calendar.getInstance();
            dateBeforeCalendar.set(dateBeforeCalendar.get(Calendar.YEAR), dateBeforeCalendar.get(Calendar.MONTH), dateBeforeCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            if (c.compareTo(dateBeforeCalendar) == -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Both date buttons share this listener, and the tag of the clicked button picks start or end.
     */
    View.OnClickListener onClickDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
		/*Show the date picker and change the text to the date selected*/
            initCalendarToday(CALENDAR_DATE, (Integer) view.getTag());
            // This runs after initCalendarToday so the picker opens on any values just filled.
            showDatePickerDialog(view);
        }
    };

    /**
     * The onClickListener for the time picker dialog
     */
    View.OnClickListener onClickTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
		/*Show the time picker and change the text to the time selected*/
            initCalendarToday(CALENDAR_TIME, (Integer) view.getTag());
            // The time picker likewise opens on the statics that initCalendarToday may have just
            // filled.
            showTimePickerDialog(view);
        }
    };

    /**
     * Unlike the date picker, this sets no minimum for times.
     */
    public void showTimePickerDialog(View v) {
        TimePickerFragment newFragment = TimePickerFragment.newInstance();
        newFragment.setView(v);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * The button that opened the picker, set by setView or found again by its id after the
         * dialog is recreated.
         */
        Button button;

        public static final TimePickerFragment newInstance() {
            TimePickerFragment f = new TimePickerFragment();

            Bundle args = new Bundle();
            // An empty bundle is created so setView has somewhere to store the button id.
            f.setArguments(args);

            return f;
        }

        public void setView(View v) {
            button = (Button) v;
            getArguments().putInt("button", v.getId());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            TimePickerDialog dialog;
            dialog = null;
            // A dialog recreated by the system finds its button again by id.
            if (button == null) button = (Button) getActivity().findViewById(getArguments().getInt("button"));

            // The dialog opens on the start or end statics, with a 12- or 24-hour display that
            // follows the device setting.
            if ((Integer) button.getTag() == TAG_INIT) {
                dialog = new TimePickerDialog(getActivity(), this, hourInit, minuteInit,
                        DateFormat.is24HourFormat(getActivity()));
            } else {
                dialog = new TimePickerDialog(getActivity(), this, hourEnd, minuteEnd,
                        DateFormat.is24HourFormat(getActivity()));
            }

            return dialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String text;

            // Padding gives a label such as 09:05 for hour 9 and minute 5.
            String sHour = getTwoDigitsFormat(hourOfDay);
            String sMinute = getTwoDigitsFormat(minute);

            if ((Integer) button.getTag() == TAG_INIT) {
                text = getResources().getString(R.string.step_three_init_time, sHour, sMinute);
                hourInit = hourOfDay;
                minuteInit = minute;
            } else {
                text = getResources().getString(R.string.step_three_end_time, sHour, sMinute);
                hourEnd = hourOfDay;
                minuteEnd = minute;
            }

            button.setText(text);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Nothing chosen: a time that was unset before the picker opened is unset again.
            if (filledToday) {
                if ((Integer) button.getTag() == TAG_INIT) {
                    // 00:00 is the value initCalendarToday treats as unset, so the next click
                    // fills in now again.
                    hourInit = minuteInit = CALENDAR_VOID_TIME;
                } else {
                    hourEnd = minuteEnd = CALENDAR_VOID_TIME;
                }
            }
        }
    }

    private void goStepFour() {
        // setChangeSectionListener must have supplied the listener before next is pressed.
        listener.setChangeSection(AddPlanActivity.STEP_FOUR);
    }
}
