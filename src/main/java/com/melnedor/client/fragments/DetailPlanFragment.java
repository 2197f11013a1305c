/*
 * Shows one plan's details and, when the plan has a type, lets the user edit its prices, dates,
 * hours and week days before going on to the preview step. onActivityCreated reads the plan from
 * the arguments. findViews then binds the views and copies the plan's dates and hours into static
 * fields. setValues fills the read-only rows and applies the plan's invisible and editable field
 * lists. The date and hour buttons go through initCalendarToday and the nested picker dialogs,
 * which share state with the fragment only through those static fields; pressing next checks the
 * input, writes it into the plan and passes the plan to the listener.
 */
package com.melnedor.client.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.GenericWebActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.AlertDialogFragment;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.managers.PlansManager;
import com.melnedor.client.model.Category;
import com.melnedor.client.model.DateAt;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.model.Plan;
import com.melnedor.client.ui.DateBoxView;
import com.melnedor.client.ui.FrequencySelectorView;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.LogD;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Acts as the delete confirmation callback and as the click handler for the next button and the
 * two link rows. The date and hour buttons use their own listeners instead.
 */
public class DetailPlanFragment extends BaseFragmentPlan implements AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

	/**
	 * Picker kinds that the date and time click listeners pass to initCalendarToday.
	 */
	private static final int CALENDAR_DATE = 0;
	private static final int CALENDAR_TIME = 1;
	
	/**
	 * Unset markers. A year of 1970 means no date was chosen, and an hour and minute that are both
	 * 0 mean no time was chosen, so a time of exactly 00:00 counts as unset in initCalendarToday.
	 */
	private static final int CALENDAR_VOID_TIME = 0;
	private static final int CALENDAR_VOID_YEAR = 1970;
	
	/**
	 * Tags set on the date and hour buttons. The pickers read them to decide whether they edit the
	 * start values or the end values.
	 */
	private static final int TAG_INIT = 0;
	private static final int TAG_END = 1;
	
	/**
	 * The plan shown and edited here. It is set in onActivityCreated, changed in place by onClick,
	 * and then handed to the listener.
	 */
	private Plan plan;

	//Row 1
	private ImageView imgPlan;

	//Row 2
	private TextView txtPlanTitle;

	//Row 3
	private TextView txtPlanCategory;

	//Row 4
	private TextView txtPlanDescription;

	//Row 5
	private TextView txtPlanAddress;
	
	//Row 6
	private TextView txtValidity;
	
	// Row 7
	private TextView txtSchedule;
	
	// Row8
	private DateBoxView dbInit;
	private DateBoxView dbEnd;
	
	//Row 9
	private TextView txtPlanPriceTittle;
	private TextView txtPlanPriceDiscountTittle;
	private TextView txtPlanPercentTittle;
	
	/**
	 * Shown only for plans marked as only for fans; otherwise it keeps the visibility given by the
	 * layout.
	 */
	private TextView txtOnlyFans;
	/**
	 * Stock line, made visible in setValues only when the plan has a stock of zero or more.
	 */
	private TextView txtPlanStock;
	/**
	 * Read-only price rows. setValues shows each one only for a positive value, and the invisible
	 * and editable field lists may hide it again afterwards.
	 */
	private TextView txtPlanPrice; // price
	private TextView txtPlanPriceDiscount; //discountPrice
	private TextView txtPlanPercent; //discountPercent
	
	//Editable Data
	private LinearLayout edit_preload_plan;
	
	/**
	 * Labels and edit boxes for editable prices. They are bound only when the plan has a type and
	 * stay hidden until setupEditableFields shows them.
	 */
	private TextView txtPrice;
	private TextView txtPriceDiscount;
	private TextView txtDiscountPercentage;
	
	private EditText editPrice;
	private EditText editPriceDiscount;
	private EditText editDiscountPercentage;
	
	//Only date
	private LinearLayout layoutGroupDate;
	/**
	 * Date edit group. setupEditableFields shows it and hides layoutGroupDate when DATES is
	 * editable.
	 */
	private LinearLayout groupEditDate;
	private Button btnDateInit;
	private Button btnDateEnd;
	private Button btnHourInit;
	private Button btnHourEnd;
	
	/**
	 * Link rows, shown in setValues only when the plan has the matching address. Clicks reach
	 * onClick.
	 */
	private TextView txtUrlPromo;
	private TextView txtUrlBaseLegal;

	/**
	 * Bound and listened to only for plans with a type, so onClick's next branch runs only when
	 * the edit fields exist.
	 */
	private Button btnNext;
	
	/**
	 * Shown while a delete request runs and hidden by both of its callbacks.
	 */
	private ProgressBar progressBar;

	/**
	 * These are static so the static picker dialogs below can read and write them without holding
	 * the fragment. findViews resets them for each plan shown with a type.
	 */
	static int yearInit, monthInit, dayInit, hourInit, minuteInit;
	static int yearEnd, monthEnd, dayEnd, hourEnd, minuteEnd;
	/**
	 * Button labels built in findViews from the plan's values. The pickers build their own labels
	 * and do not update these strings.
	 */
	String textDateInit, textDateEnd, textTimeInit, textTimeEnd;
	
	/**
	 * Week day of the date most recently put on a date button. It is used only to build that
	 * button's label and is overwritten by each date.
	 */
	static int dayOfTheWeek;
	
	/**
	 * True while the open picker shows today or now only because its value was still unset; a
	 * picker closed without a choice then unsets it again.
	 */
	static boolean filledToday;
	
	/**
	 * Week day selector. It is first set to all days, then overwritten by the plan's days if there
	 * are any, and its value is written back into the schedule on next.
	 */
	private FrequencySelectorView frequencySelector;
	
	/**
	 * Read from the arguments. Only a plan opened for removal gets the options menu with share and
	 * remove.
	 */
	private boolean isRemovePlan = false;
	
	/**
	 * Whether next checks the dates and writes them back. The invisible DATES entry clears it and
	 * the editable DATES entry sets it again; the editable list is applied last, so it decides.
	 */
	private boolean validateDate = true;
	
	/**
	 * Field names, matched without regard to case against the plan's invisible and editable field
	 * lists.
	 */
	public static final String PRICE = "price";
	public static final String DISCOUNT_PRICE = "discountPrice";
	public static final String DISCOUNT_PERCENTAGE = "discountPercentage";
	public static final String DATES = "dates";

	/**
	 * Sends a screen event to analytics each time an instance is made. The bundle becomes the
	 * arguments, from which isRemovePlan and the plan under MainActivity:plan are read later.
	 */
	public static DetailPlanFragment newInstance(Bundle b) {
		
		ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planDetail");
		
		DetailPlanFragment f = new DetailPlanFragment();
		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The options menu is enabled only in removal mode, so onCreateOptionsMenu runs only then.
		View v = inflater.inflate(R.layout.fragment_plan_detail, container, false);
		isRemovePlan = getArguments().getBoolean("isRemovePlan");
		if (isRemovePlan) {
			setHasOptionsMenu(true);
		}
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_plan, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Share and remove are handled here and report true. Other items go to the superclass,
		// whose answer is returned.
		switch (item.getItemId()) {
			case R.id.action_share_plan:
				sharePlanIntent();
				break;
			case R.id.action_remove_plan:
				showAlertDialog();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		// The plan is read from the arguments only when the host activity's intent carries extras.
		// Otherwise plan stays null and the screen closes below.
		if (getActivity().getIntent().getExtras() != null) {
			plan = (Plan) getArguments().getSerializable("MainActivity:plan");
			LogD.d("X-NET","DetailPlanFragment::Contenido del plan ["+plan.toString()+"]");
		} else {
			LogD.d("X-NET","DetailPlanFragment::No llega plan...");
		}
		// Verificamos si esta caducado el plan
		if (plan != null && !plan.isExpired()) {
			// findViews must run first because setValues writes into the views it binds.
			findViews();
			setValues();
		} else {
			// A missing or expired plan shows an error and closes the host activity without
			// filling any view.
			Toast.makeText(activity, R.string.error_plan_expired, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	/**
	 * Asks for confirmation. A yes answer comes back through onAlertDialogClick, which performs
	 * the deletion.
	 */
	void showAlertDialog() {
		ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planDetail_delete");
		
		AlertDialogFragment newFragment = AlertDialogFragment.newInstance(R.string.my_plans_dialog_remove, R.string.dialog_yes, R.string.dialog_no);
		newFragment.setOnAlertDialogClickListener(this, false);

		newFragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * Binds the read-only views for every plan. The edit boxes, date buttons and next button are
	 * bound only when the plan has a type; for other plans those fields stay null.
	 */
	private void findViews() {
		imgPlan = (ImageView) getView().findViewById(R.id.img_plan);
		txtPlanTitle = (TextView) getView().findViewById(R.id.txt_plan_title);
		txtPlanCategory = (TextView) getView().findViewById(R.id.txt_plan_category);
		txtPlanDescription = (TextView) getView().findViewById(R.id.txt_plan_description);
		txtPlanAddress = (TextView) getView().findViewById(R.id.txt_plan_address);
		txtValidity = (TextView) getView().findViewById(R.id.txt_plan_validity);
		txtSchedule = (TextView) getView().findViewById(R.id.txt_plan_schedule);
		dbInit = (DateBoxView) getView().findViewById(R.id.db_init);
		dbEnd = (DateBoxView) getView().findViewById(R.id.db_end);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		
		txtPlanPriceTittle = (TextView) getView().findViewById(R.id.txt_plan_price_tittle);
		txtPlanPriceDiscountTittle = (TextView) getView().findViewById(R.id.txt_plan_price_discount_tittle);
		txtPlanPercentTittle = (TextView) getView().findViewById(R.id.txt_plan_percent_tittle);
		txtOnlyFans = (TextView) getView().findViewById(R.id.txt_plan_only_fans);
		txtPlanStock = (TextView) getView().findViewById(R.id.remainPlans);
		txtPlanPrice = (TextView) getView().findViewById(R.id.txt_plan_price);
		txtPlanPriceDiscount = (TextView) getView().findViewById(R.id.txt_plan_price_discount);
		txtPlanPercent = (TextView) getView().findViewById(R.id.txt_plan_percent);
		txtUrlPromo = (TextView)getView().findViewById(R.id.txt_url_promo);
		txtUrlBaseLegal = (TextView)getView().findViewById(R.id.txt_url_base_legal);
		
		//Editable fields
		edit_preload_plan = (LinearLayout) getView().findViewById(R.id.layout_edit_preload_plan);
		frequencySelector = (FrequencySelectorView) getView().findViewById(R.id.frequency);
		// 127 has its seven low bits set, one bit for each day of the week.
		frequencySelector.setFrequencyDecimalValue(127); // put all week days
		
		if (plan.isOnlyFans()) {
			txtOnlyFans.setVisibility(View.VISIBLE);
		}
		
		
		//Pregeneric
		if (plan.getType() != null){
			// A plan with a type gets the edit section. Every price label and edit box starts
			// hidden, and setupEditableFields shows them field by field.
			edit_preload_plan.setVisibility(View.VISIBLE);
			
			txtPrice = (TextView) getView().findViewById(R.id.txt_originalPrice);
			txtPrice.setVisibility(View.GONE);
			txtPriceDiscount = (TextView) getView().findViewById(R.id.txt_discountPrice);
			txtPriceDiscount.setVisibility(View.GONE);
			txtDiscountPercentage = (TextView) getView().findViewById(R.id.txt_discountPercent);
			txtDiscountPercentage.setVisibility(View.GONE);
			
			editPrice = (EditText) getView().findViewById(R.id.edit_originalPrice);
			editPrice.setVisibility(View.GONE);
			editPriceDiscount = (EditText) getView().findViewById(R.id.edit_discountPrice);
			editPriceDiscount.setVisibility(View.GONE);
			editDiscountPercentage = (EditText) getView().findViewById(R.id.edit_discountPercent);
			editDiscountPercentage.setVisibility(View.GONE);

			
			layoutGroupDate = (LinearLayout) getView().findViewById(R.id.layout_group_date);
			groupEditDate = (LinearLayout) getView().findViewById(R.id.groupEditDate);
			btnDateInit = (Button) getView().findViewById(R.id.btn_date_init);
			btnDateEnd = (Button) getView().findViewById(R.id.btn_date_end);
			btnHourInit = (Button) getView().findViewById(R.id.btn_hour_init);
			btnHourEnd = (Button) getView().findViewById(R.id.btn_hour_end);
		
			// The four buttons share two listeners. The tags set below tell the start buttons from
			// the end buttons.
			btnDateInit.setOnClickListener(onClickDateListener);
			btnDateEnd.setOnClickListener(onClickDateListener);
			btnHourInit.setOnClickListener(onClickTimeListener);
			btnHourEnd.setOnClickListener(onClickTimeListener);
			
			btnDateInit.setTag(TAG_INIT);
			btnDateEnd.setTag(TAG_END);
			btnHourInit.setTag(TAG_INIT);
			btnHourEnd.setTag(TAG_END);
			
			
			btnNext = (Button) getView().findViewById(R.id.btn_next);
			btnNext.setOnClickListener(this);
			
			// Copying the plan's dates and hours into the static fields makes each picker open on
			// the plan's values instead of today. Values the plan lacks are first set to the unset
			// markers, so no earlier plan's values are kept.
			yearInit = yearEnd = CALENDAR_VOID_YEAR;
			hourInit = minuteInit = hourEnd = minuteEnd = CALENDAR_VOID_TIME;
			if (plan != null){
				if (plan.getStart() != null){
					Calendar start = plan.getStart();
					// The month is kept zero-based, as Calendar returns it and as the date picker
					// takes it.
					yearInit = start.get(Calendar.YEAR);
					monthInit = start.get(Calendar.MONTH);
					dayInit = start.get(Calendar.DAY_OF_MONTH);
					
					textDateInit = getResources().getString(R.string.step_three_init);
					
					// dayOfTheWeek is shared and the end date overwrites it next. Here it only
					// feeds the label built on the following line.
					dayOfTheWeek = start.get(Calendar.DAY_OF_WEEK);
					btnDateInit.setText(textDateInit + ": " + CalendarUtils.getDateToShow(getResources(), dayOfTheWeek, dayInit, monthInit, yearInit));
				}
				
				if (plan.getEnd() != null){
					Calendar end = plan.getEnd();
					yearEnd = end.get(Calendar.YEAR);
					monthEnd = end.get(Calendar.MONTH);
					dayEnd = end.get(Calendar.DAY_OF_MONTH);
					dayOfTheWeek = end.get(Calendar.DAY_OF_WEEK);
					textDateEnd = getResources().getString(R.string.step_three_end);
					
					btnDateEnd.setText(textDateEnd + ": " + CalendarUtils.getDateToShow(getResources(), dayOfTheWeek, dayEnd, monthEnd, yearEnd));
				}
				
				// The hour text is turned into a Calendar by CalendarUtils. Only the hour and
				// minute are kept, ready for the time picker to open on them.
				if (plan.getSchedule().getStartHour() != null){
					Calendar startHour = CalendarUtils.getCalendarFromTime(plan.getSchedule().getStartHour());
					hourInit = startHour.get(Calendar.HOUR_OF_DAY);
					minuteInit = startHour.get(Calendar.MINUTE);
					
					String sHour = CalendarUtils.getTwoDigitsFormat(hourInit);
					String sMinute = CalendarUtils.getTwoDigitsFormat(minuteInit);
					
					textTimeInit = getResources().getString(R.string.step_three_init_time, sHour, sMinute);
					btnHourInit.setText(textTimeInit);
				}
				if (plan.getSchedule().getEndHour() != null){
					Calendar endHour = CalendarUtils.getCalendarFromTime(plan.getSchedule().getEndHour());
					hourEnd = endHour.get(Calendar.HOUR_OF_DAY);
					minuteEnd = endHour.get(Calendar.MINUTE);
					
					String sHour = CalendarUtils.getTwoDigitsFormat(hourEnd);
					String sMinute = CalendarUtils.getTwoDigitsFormat(minuteEnd);
					
					textTimeEnd = getResources().getString(R.string.step_three_end_time, sHour, sMinute);
					btnHourEnd.setText(textTimeEnd);
				}
			}
			
		}
		
	}
	
	// ---- FEHCA Y HORA --- //
	
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

		/**
		 * Button that opened this picker. Its tag selects start or end, and its text receives the
		 * chosen time.
		 */
		Button button;
		
	    /**
	     * The arguments start empty so that setView can store the button's id in them.
	     */
	    public static final TimePickerFragment newInstance() {
	        TimePickerFragment f = new TimePickerFragment();
	        Bundle args = new Bundle();
	        f.setArguments(args);
	        
	        return f;
	    }
	    
	    /**
	     * Must be called before show. It keeps the button and saves its id, so that a dialog the
	     * system recreates can find the button in the activity again.
	     */
	    public void setView(View v){
	    	button = (Button)v;
	    	getArguments().putInt("button", v.getId());
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // setView must be called before the dialog is shown. The button's tag picks start or
	        // end values. A dialog recreated by the system finds its button again by id.
	        if (button == null) button = (Button) getActivity().findViewById(getArguments().getInt("button"));
	        // Opens on the current static values, which initCalendarToday has filled with the
	        // current time if they were unset.
	        if((Integer)button.getTag() == TAG_INIT){
		    	return new TimePickerDialog(getActivity(), this, hourInit, minuteInit, 
		                DateFormat.is24HourFormat(getActivity()));		    	
	        } else {
	        	return new TimePickerDialog(getActivity(), this, hourEnd, minuteEnd, 
		                 DateFormat.is24HourFormat(getActivity()));
	        }
	    }

	     @Override
	     public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	 
	    	// Saves the chosen hour and minute into the start or end fields that match the
	    	// button's tag. It then sets the button label from the start or end time string,
	    	// filled with the formatted hour and minute.
	    	String sHour = CalendarUtils.getTwoDigitsFormat(hourOfDay);
			String sMinute = CalendarUtils.getTwoDigitsFormat(minute);
			String text = "";
			if((Integer)button.getTag() == TAG_INIT){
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
	    	 // Runs only when the picker is cancelled, not after a time is set, so values saved by
	    	 // onTimeSet are never reset here.
	    	 super.onCancel(dialog);
	    	 // Nothing chosen: a time that was unset before the picker opened is unset again.
	    	 if (filledToday) {
	    		 if ((Integer) button.getTag() == TAG_INIT) {
	    			 hourInit = minuteInit = CALENDAR_VOID_TIME;
	    		 } else {
	    			 hourEnd = minuteEnd = CALENDAR_VOID_TIME;
	    		 }
	    	 }
	     }
	}
	
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		/**
		 * Button that opened this picker. Its tag selects start or end, and its text receives the
		 * chosen date.
		 */
		private Button button;
	     
		/**
		 * The arguments start empty so that setView can store the button's id in them.
		 */
		public static final DatePickerFragment newInstance() {
	        DatePickerFragment f = new DatePickerFragment();
	        Bundle args = new Bundle();
	 
	        f.setArguments(args);
	        return f; 
	    }
	    
	    /**
	     * Must be called before show. It keeps the button and saves its id for a recreated dialog.
	     */
	    public void setView(View v){
	    	button = (Button)v;
	    	getArguments().putInt("button", v.getId());
	    }
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	// A dialog recreated by the system finds its button again by id.
	    	if (button == null) button = (Button) getActivity().findViewById(getArguments().getInt("button"));
	    	// Opens on the static start or end date, which initCalendarToday has filled with today
	    	// if it was unset.
	    	if((Integer)button.getTag() == TAG_INIT){
	    		return new DatePickerDialog(getActivity(), this, yearInit, monthInit, dayInit);
	    	} else {
	    		return new DatePickerDialog(getActivity(), this, yearEnd, monthEnd, dayEnd);
	    	}
	    }
	    
	    @Override
	    public void onDateSet(DatePicker view, int year, int month,int day) {
	    	String text = "";
	    	// Takes the current moment and replaces only its day, month and year. The time of day
	    	// stays, and the result is used only for its week day and for the past-date check.
	    	Calendar c = Calendar.getInstance();
	    	c.set(Calendar.DAY_OF_MONTH, day);
	    	c.set(Calendar.MONTH, month);
	    	c.set(Calendar.YEAR, year);
	    	
	    	dayOfTheWeek = c.get(Calendar.DAY_OF_WEEK);
	    	boolean isOut = checkIfDateIsOut(c); //The date can't be before the current date
	    	// On a past date neither the static fields nor the button text change. Only a toast is
	    	// shown.
	    	if(!isOut){
	    		if((Integer)button.getTag() == TAG_INIT){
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
	    		text += ": " + CalendarUtils.getDateToShow(getResources(), dayOfTheWeek, day, month, year);
	    		button.setText(text);
	    	} else {
	    		//A past date cannot be selected
	    		Toast.makeText(getActivity(), R.string.no_valid_date, Toast.LENGTH_SHORT).show();
	    	}
	    }

	    @Override
	    public void onCancel(DialogInterface dialog) {
	    	super.onCancel(dialog);
	    	// Nothing chosen: a date that was unset before the picker opened is unset again.
	    	if (filledToday) {
	    		if ((Integer) button.getTag() == TAG_INIT) {
	    			// Only the year is reset, because the year alone marks an unset date for
	    			// initCalendarToday and validateFormDate.
	    			yearInit = CALENDAR_VOID_YEAR;
	    		} else {
	    			yearEnd = CALENDAR_VOID_YEAR;
	    		}
	    	}
	    }
	 
	    /**
	     * Compares against today at 00:00:00 with the current milliseconds kept. A pick of today
	     * carries the current time of day and passes, while any earlier day falls before that
	     * midnight and counts as out. Example: at 10:00, yesterday at 10:00 is before today's
	     * midnight and is rejected.
	     */
	    private boolean checkIfDateIsOut(Calendar c){
	        Calendar dateBeforeCalendar = Calendar.getInstance();
	        dateBeforeCalendar.set(dateBeforeCalendar.get(Calendar.YEAR)
	                , dateBeforeCalendar.get(Calendar.MONTH)
	                , dateBeforeCalendar.get(Calendar.DAY_OF_MONTH)
	                , 0
	                , 0
	                , 0);

	        return (c.compareTo(dateBeforeCalendar) == -1);
	    } 
	}
	
	/**
	 * Fills an unset start or end value with today first, so the dialog opens on today, and then
	 * shows the picker for the clicked button.
	 */
	View.OnClickListener onClickDateListener = new View.OnClickListener() {
	    
		@Override
	    public void onClick(View v) {
	        //Initialice the calendars
	        initCalendarToday(CALENDAR_DATE,  (Integer)v.getTag());
	        
	        //Show the dialog
	        showDatePickerDialog(v);
	    }
	};
	
	/**
	 * Same flow as the date listener, but fills unset hours with the current time and opens the
	 * time picker.
	 */
	View.OnClickListener onClickTimeListener = new View.OnClickListener() {
	    
		@Override
	    public void onClick(View v) {
	        //Initialice the calendars
	        initCalendarToday(CALENDAR_TIME, (Integer)v.getTag());
	        
	        //Show the dialog
	        showTimePickerDialog(v);
	    }
	};

	
	/**
	 * Each call makes a new dialog bound to the clicked button. The tag on that button chooses
	 * between start and end.
	 */
	public void showDatePickerDialog(View v) {
	    DatePickerFragment newFragment = DatePickerFragment.newInstance();
	    newFragment.setView(v);
	    newFragment.show(getFragmentManager(), "datePicker");
	}
	
	public void showTimePickerDialog(View v) {
	    TimePickerFragment newFragment = TimePickerFragment.newInstance();
	    newFragment.setView(v);
	    newFragment.show(getFragmentManager(), "timePicker");
	}

	//Initialice the calendar to the today tile
	private void initCalendarToday(int calendarType, int when){
	    // Only fields still at their unset markers are replaced. A date or time already chosen is
	    // kept. filledToday tells the picker whether one was replaced.
	    Calendar c = Calendar.getInstance();
	    // Cleared on every call, so it describes only the picker that is about to open.
	    filledToday = false;
	    
	    switch(calendarType){
	    	case CALENDAR_DATE:
	    		// Example: if the start date is still unset (year 1970), today's year, month and
	    		// day are copied in and filledToday becomes true. If a start date was already
	    		// picked, it is kept and filledToday stays false.
	    		if (when == TAG_INIT && yearInit == CALENDAR_VOID_YEAR){
			        yearInit = c.get(Calendar.YEAR);
			        monthInit = c.get(Calendar.MONTH);
			        dayInit = c.get(Calendar.DAY_OF_MONTH);
			        filledToday = true;
	    		} else if (when == TAG_END && yearEnd == CALENDAR_VOID_YEAR){
	    			yearEnd = c.get(Calendar.YEAR);
			        monthEnd = c.get(Calendar.MONTH);
			        dayEnd = c.get(Calendar.DAY_OF_MONTH);
			        filledToday = true;
	    		}
		        break;
	    	case CALENDAR_TIME:
	    		// A time counts as unset only when the hour and the minute are both 0.
	    		if (when == TAG_INIT && hourInit == CALENDAR_VOID_TIME && minuteInit ==  CALENDAR_VOID_TIME){
	    			hourInit = c.get(Calendar.HOUR_OF_DAY);
	    			minuteInit = c.get(Calendar.MINUTE);
	    			filledToday = true;
	    		} else if (when == TAG_END && hourEnd ==  CALENDAR_VOID_TIME && minuteEnd ==  CALENDAR_VOID_TIME){
	    			hourEnd = c.get(Calendar.HOUR_OF_DAY);
	    			minuteEnd = c.get(Calendar.MINUTE);
	    			filledToday = true;
	    		}
		        break;
	    }
	}
	
	/**
	 * Checks, in this order, that a start date is set, that an end date is set, and that the start
	 * is not after the end. The first failure shows its alert, and the result flag skips the
	 * remaining checks. Example: start on the 10th and end on the 9th of the same month and year
	 * gives timeStart greater than timeEnd, so the end-must-be-later alert is shown.
	 */
	private boolean validateFormDate() {
		
		boolean result = true;

		if (result && yearInit == CALENDAR_VOID_YEAR) {
			final Resources res = getActivity().getResources();
			String message = res.getString(R.string.step_three_date_init_mandatory);
			showAlert(message);
			result = false;
		} 
		if (result && yearEnd == CALENDAR_VOID_YEAR) {
			final Resources res = getActivity().getResources();
			String message = res.getString(R.string.step_three_date_end_mandatory);
			showAlert(message);
			result = false;
		} 
		
		// Both calendars keep the current time of day, and start is created first, so equal start
		// and end dates pass the comparison.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, dayInit);
		start.set(Calendar.MONTH,monthInit);
		start.set(Calendar.YEAR, yearInit);
		
		long timeStart = start.getTimeInMillis();
		
		Calendar end = Calendar.getInstance();
		end.set(Calendar.DAY_OF_MONTH, dayEnd);
		end.set(Calendar.MONTH,monthEnd);
		end.set(Calendar.YEAR, yearEnd);
		long timeEnd = end.getTimeInMillis();
		
		if (result && timeStart > timeEnd) {
			final Resources res = getActivity().getResources();
			String message = res.getString(R.string.step_three_date_end_must_be_bigger);
			showAlert(message);
			result = false;
		} 

		return result;
	}

	/**
	 * Fills the read-only rows from the plan and then applies the invisible list followed by the
	 * editable list. A field named in both lists therefore ends up editable.
	 */
	private void setValues() {
		Category category = plan.getCategory();

		// Image request for the plan's media. The same placeholder is used while loading and on
		// error.
		ImageDataToDownload idtd = new ImageDataToDownload();
		idtd.setImageId(plan.getMedia().getTicket());
		idtd.setWidth(String.valueOf(Constants.IMAGE_WIDTH_NEW));
		idtd.setHeight(String.valueOf(Constants.IMAGE_HEIGHT_NEW));
		idtd.setImageDefault(R.drawable.image_placeholder_planes);
		idtd.setImageError(R.drawable.image_placeholder_planes);

		ImageManager.loadImage(getActivity(), imgPlan, idtd);
		
		// Plan Title
		txtPlanTitle.setText(plan.getTitle());

		// Category
		txtPlanCategory.setText(category.getName().toUpperCase());
		// The category color must be text that Color.parseColor accepts. The same color tints the
		// validity and schedule titles below.
		txtPlanCategory.setTextColor(Color.parseColor(category.getColor()));

		// Description
		txtPlanDescription.setText(plan.getDescription());

		// Adress
		if (plan.getPlaceList() != null && plan.getPlaceList().size() > 0)
			txtPlanAddress.setText(Html.fromHtml("<b>" + plan.getPlaceList().get(0).getName() + "</b>" + " - " + plan.getPlaceList().get(0).getFullAddress()));
		else
			txtPlanAddress.setVisibility(View.GONE);

		// Validity
		String initDate;
		// The start and end dates are shown as day, month and year boxes tinted with the category.
		String endDate;
		Calendar start = plan.getStart();
		initDate = CalendarUtils.getDateInFormatDDMMYYYY(start);
		dbInit.setValue(initDate);
		dbInit.setCategory(category);
		
		Calendar end = plan.getEnd();
		endDate = CalendarUtils.getDateInFormatDDMMYYYY(end);
		dbEnd.setValue(endDate);
		dbEnd.setCategory(category);
		

		txtValidity.setTextColor(Color.parseColor(category.getColor()));
		txtSchedule.setTextColor(Color.parseColor(category.getColor()));
		
		
		// The start and end hours are passed as text, together with the plan, to build the
		// schedule line.
		String initH = plan.getSchedule().getStartHour();
		String endH = plan.getSchedule().getEndHour();
		
		// A plan without days keeps the all-days value set in findViews.
		if (plan.getSchedule().getStringDays() !=null){
			frequencySelector.setDays(plan.getSchedule().getStringDays());
		}


		txtSchedule.setText(CalendarUtils.getScheduleText(getActivity(), plan, initH, endH));
		
		// Stock
		if (plan.getStock() != null && plan.getStock().intValue() >= 0) {
			// A stock of zero is still shown; a null or negative stock keeps the line hidden.
			txtPlanStock.setText(getResources().getString(R.string.stockAvailable, plan.getStock()));
			txtPlanStock.setVisibility(View.VISIBLE);
		}
		// Prices (it can be 0, null or be more than 0)
		DecimalFormat format = new DecimalFormat();
		// Hides the separator for whole numbers, so 12.0 is shown with no decimal part.
		format.setDecimalSeparatorAlwaysShown(false);
		// Each price row appears only for a value above zero. A -1.0 stored from an empty edit box
		// therefore stays hidden.
		if (plan.getPrice() != null && plan.getPrice() > 0) {
			txtPlanPrice.setText(format.format(plan.getPrice()) + " \u20ac");
			txtPlanPriceTittle.setVisibility(View.VISIBLE);
			txtPlanPrice.setVisibility(View.VISIBLE);
		}
		if (plan.getDiscountPrice() != null && plan.getDiscountPrice() > 0) {
			txtPlanPriceDiscount.setText(format.format(plan.getDiscountPrice()) + " \u20ac");
			txtPlanPriceDiscountTittle.setVisibility(View.VISIBLE);
			txtPlanPriceDiscount.setVisibility(View.VISIBLE);
		}
		if (plan.getDiscountPercentage() != null && plan.getDiscountPercentage() > 0) {
			txtPlanPercent.setText(format.format(plan.getDiscountPercentage()) + " %");
			txtPlanPercentTittle.setVisibility(View.VISIBLE);
			txtPlanPercent.setVisibility(View.VISIBLE);
		}

		// Url Promo
		if (plan.getUrlPromo() !=null && !plan.getUrlPromo().isEmpty()){
			// The link shows the promo text when there is one, and otherwise the address itself. A
			// click opens the address in both cases.
			String urlPromo = null;
			if (plan.getUrlPromoText() != null && !plan.getUrlPromoText().isEmpty()){
				urlPromo = plan.getUrlPromoText();
			} else {
				urlPromo = plan.getUrlPromo();
				
			}
			
			if (urlPromo != null){
				SpannableString content = new SpannableString(urlPromo);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				
				txtUrlPromo.setText(content);
				txtUrlPromo.setVisibility(View.VISIBLE);
				txtUrlPromo.setOnClickListener(this);
			} 
		}
		
		// TextUtils.isEmpty treats null and empty the same way. Without a legal address the row is
		// hidden.
		if (!TextUtils.isEmpty(plan.getUrlBases())) {
			
			String urlBaseLegal = null;
			if (!TextUtils.isEmpty(plan.getUrlBasesText())) {
				urlBaseLegal = plan.getUrlBasesText();
			} else {
				urlBaseLegal = plan.getUrlBases();
			}
			
			if (urlBaseLegal != null){
				SpannableString content = new SpannableString(urlBaseLegal);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				
				txtUrlBaseLegal.setText(content);
				txtUrlBaseLegal.setVisibility(View.VISIBLE);
				txtUrlBaseLegal.setOnClickListener(this);
			} 
		} else {
			txtUrlBaseLegal.setVisibility(View.GONE);
		}

		// setup invisible fields
		setupInvisibleFields();
		
		// setup editable fields
		setupEditableFields();
		
	}

	/**
	 * Opens the address in the app's web activity with its tutorial turned off.
	 */
	private void loadUrlPromo(String url){
		Intent intent = new Intent(activity, GenericWebActivity.class);
		intent.putExtra("webView", url);
		intent.putExtra("showTutorial", false);
		activity.startActivity(intent);
	}

	/**
	 * For each listed field, hides the read-only row and the edit box; unknown names are ignored.
	 * Listing DATES also turns off the date check and the date write-back on next.
	 */
	private void setupInvisibleFields() {
		if (plan.getInvisibleFields() != null) {
			for (String fields : plan.getInvisibleFields()) {
				if (fields.equalsIgnoreCase(PRICE)) {
					txtPlanPriceTittle.setVisibility(View.GONE);
					txtPlanPrice.setVisibility(View.GONE);
					txtPrice.setVisibility(View.GONE);
					editPrice.setVisibility(View.GONE);
				} else if (fields.equalsIgnoreCase(DISCOUNT_PRICE)) {
					txtPlanPriceDiscountTittle.setVisibility(View.GONE);
					txtPlanPriceDiscount.setVisibility(View.GONE);
					txtPriceDiscount.setVisibility(View.GONE);
					editPriceDiscount.setVisibility(View.GONE);
				} else if (fields.equalsIgnoreCase(DISCOUNT_PERCENTAGE)) {
					txtPlanPercentTittle.setVisibility(View.GONE);
					txtPlanPercent.setVisibility(View.GONE);
					txtDiscountPercentage.setVisibility(View.GONE);
					editDiscountPercentage.setVisibility(View.GONE);
				} else if (fields.equalsIgnoreCase(DATES)){
					groupEditDate.setVisibility(View.GONE);
					layoutGroupDate.setVisibility(View.GONE);
					
					validateDate = false;
				}
			}
		}
	}

	/**
	 * For each listed field, replaces the read-only row with its label and edit box and fills the
	 * box with the current value as text, so a whole price shows with a trailing .0. Listing DATES
	 * shows the date buttons and turns the date check back on.
	 */
	public void setupEditableFields() {
		if (plan.getEditableFields() != null) {
			for (String fields : plan.getEditableFields()) {
				if (fields.equalsIgnoreCase(PRICE)) {
					txtPlanPriceTittle.setVisibility(View.GONE);
					txtPlanPrice.setVisibility(View.GONE);
					
					txtPrice.setVisibility(View.VISIBLE);
					editPrice.setVisibility(View.VISIBLE);
					
					if(plan.getPrice() != null){
						editPrice.setText(plan.getPrice().toString());
					}
				} else if (fields.equalsIgnoreCase(DISCOUNT_PRICE)) {
					txtPlanPriceDiscountTittle.setVisibility(View.GONE);
					txtPlanPriceDiscount.setVisibility(View.GONE);
					
					txtPriceDiscount.setVisibility(View.VISIBLE);
					editPriceDiscount.setVisibility(View.VISIBLE);
					
					if(plan.getDiscountPrice() != null){
						editPriceDiscount.setText(plan.getDiscountPrice().toString());
					}
				} else if (fields.equalsIgnoreCase(DISCOUNT_PERCENTAGE)) {
					txtPlanPercentTittle.setVisibility(View.GONE);
					txtPlanPercent.setVisibility(View.GONE);
					
					txtDiscountPercentage.setVisibility(View.VISIBLE);
					editDiscountPercentage.setVisibility(View.VISIBLE);
					
					if(plan.getDiscountPercentage() != null){
						editDiscountPercentage.setText(plan.getDiscountPercentage().toString());
					}
				} else if (fields.equalsIgnoreCase(DATES)){
					layoutGroupDate.setVisibility(View.GONE);
					groupEditDate.setVisibility(View.VISIBLE);
					
					validateDate = true;
				}
			}
		}
	}

	@Override
	public void onAlertDialogClick() {
		// Shows progress while the delete runs. Both callbacks hide it again.
		if (plan != null) {
			progressBar.setVisibility(View.VISIBLE);
			PlansManager.deletePlan(activity, plan, new AsyncRequestManager(new AsyncHandler() {
				@Override
				public void onSuccess(Object result) {
					progressBar.setVisibility(View.GONE);
					// The result is read as a Boolean. True records the deletion and closes the
					// screen; false shows the general remove error.
					if ((Boolean) result) {
						ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "event_planDetail_deletedPlan");
						activity.finish();
					} else {
						showErrorRemovePlan();
					}
				}

				@Override
				public void onFailure(int code, String error) {
					progressBar.setVisibility(View.GONE);
					// Code 11004 gets its own analytics event and message; any other failure shows
					// the general remove error.
					if (code == 11004) {
						
						ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "event_detailPlan_subscribedUser");
						
						Toast.makeText(activity, R.string.my_plan_cannot_remove, Toast.LENGTH_SHORT).show();
					} else {
						showErrorRemovePlan();
					}
				}
			}));
		}
	}

	private void showErrorRemovePlan() {
		Toast.makeText(getActivity(), getResources().getText(R.string.my_plan_error_remove), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes the bitmap now shown in the plan image and saves it to the media store to get a
	 * content address. It then sends that image with the plan's title and a share text. Any
	 * exception, such as a missing bitmap or a null path from the media store, is caught and
	 * nothing is shared.
	 */
	private void sharePlanIntent() {
		ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planDetail_share");
		
		try {
			Intent sendIntent = new Intent();

			sendIntent.setAction(Intent.ACTION_SEND);
			Bitmap bitmap = Ion.with(imgPlan).getBitmap();

			// Each share adds a new image titled "title" to the device's media store.
			String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "title", null);

			Uri screenshotUri = Uri.parse(path);

			sendIntent.setType("image/*");

			sendIntent.putExtra(Intent.EXTRA_SUBJECT, plan.getTitle());
			sendIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + plan.getTitle() + " " + getResources().getString(R.string.share_play_client));
			
			startActivity(sendIntent);
		} catch (Exception e) {
			// Ignore error
		}
	}

	@Override
	public void onClick(View view) {
		
		// Handles the next button and the two link rows. The date and hour buttons have their own
		// listeners.
		switch (view.getId()) {
			case R.id.btn_next:
				
				// A visible price box holding text that is not a number shows an error and stays.
				boolean numbers = true;
				// These boxes exist only for plans with a type, which are also the only plans
				// whose next button is bound and can be clicked.
				for (EditText edit : new EditText[] {editPrice, editPriceDiscount, editDiscountPercentage}) {
					try {
						if (edit.getVisibility() == View.VISIBLE && !edit.getText().toString().equals("")) Double.parseDouble(edit.getText().toString());
					} catch (NumberFormatException e) {
						edit.setError(getString(R.string.plan_error_number));
						numbers = false;
					}
				}
				if (!numbers) break;
				
				// validateDate is false when DATES is hidden. In that case the plan's dates, hours
				// and week days are left as they were. A failed date check stays on this screen.
				if (validateDate && validateFormDate()){
					// Start and end keep the current time of day. Only the day, month and year
					// come from the static fields.
					Calendar start = Calendar.getInstance();
					start.set(Calendar.DAY_OF_MONTH, dayInit);
					start.set(Calendar.MONTH,monthInit);
					start.set(Calendar.YEAR, yearInit);
			
					Calendar end = Calendar.getInstance();
					end.set(Calendar.DAY_OF_MONTH, dayEnd);
					end.set(Calendar.MONTH,monthEnd);
					end.set(Calendar.YEAR, yearEnd);
			
					Calendar startHour = Calendar.getInstance();
					startHour.set(Calendar.DAY_OF_MONTH, dayInit);
					startHour.set(Calendar.MONTH,monthInit);
					startHour.set(Calendar.YEAR, yearInit);
					startHour.set(Calendar.HOUR_OF_DAY, hourInit);
					startHour.set(Calendar.MINUTE, minuteInit);
			
					Calendar endHour = Calendar.getInstance();
					endHour.set(Calendar.DAY_OF_MONTH, dayEnd);
					endHour.set(Calendar.MONTH,monthEnd);
					endHour.set(Calendar.YEAR, yearEnd);
					endHour.set(Calendar.HOUR_OF_DAY, hourEnd);
					endHour.set(Calendar.MINUTE, minuteEnd);
			
					
					DateAt startAt = new DateAt();
					startAt.setDate(start.getTime());
					plan.setStartAt(startAt);
					
					DateAt endAt = new DateAt();
					endAt.setDate(end.getTime());
					plan.setEndAt(endAt);
			
					// Hours are written without padding; for example, 9 and 5 become 9:5.
					plan.getSchedule().setStartHour(hourInit + ":" + minuteInit);
					plan.getSchedule().setEndHour(hourEnd + ":" + minuteEnd);
					
					// The week days are written into the schedule from the selector's binary
					// value.
					plan.getSchedule().setStringDays(frequencySelector.getFrequencyBinaryValue());
				} else if (validateDate) {
					break;
				}
				
				// Only edit boxes that are visible are read. An empty box stores -1.0; other text
				// than a number was refused above.
				if (editPrice.getVisibility() == View.VISIBLE){
					String price = editPrice.getText().toString();
					plan.setPrice(price.equalsIgnoreCase("") ? -1.0 : Double.parseDouble(price));
				}
				if (editPriceDiscount.getVisibility() == View.VISIBLE){
					String priceDiscount = editPriceDiscount.getText().toString();
					plan.setDiscountPrice(priceDiscount.equalsIgnoreCase("") ? -1.0 : Double.parseDouble(priceDiscount));
				}
				if (editDiscountPercentage.getVisibility() == View.VISIBLE){
					String discountPercentage = editDiscountPercentage.getText().toString();
					plan.setDiscountPercentage(discountPercentage.equalsIgnoreCase("") ? -1.0 : Double.parseDouble(discountPercentage));
				}
				
				// The edited plan goes to the host's listener, together with the preview step.
				listener.setChangeSection(AddPlanActivity.STEP_PREVIEW, plan);
				
	
				break;
			case R.id.txt_url_promo:
				ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planDetail_visitWeb");
				// Opens the promo address itself, not the text shown on the link.
				loadUrlPromo(plan.getUrlPromo());
				break;
			case R.id.txt_url_base_legal:
				loadUrlBaseLegal();
				break;

		default:
			break;
		}

	}

	/**
	 * Opens the legal address in the app's web activity with its tutorial turned off, the same way
	 * as the promo link.
	 */
	private void loadUrlBaseLegal() {
		Intent intent = new Intent(activity, GenericWebActivity.class);
		intent.putExtra("webView", plan.getUrlBases());
		intent.putExtra("showTutorial", false);
		activity.startActivity(intent);
		
	}
}
