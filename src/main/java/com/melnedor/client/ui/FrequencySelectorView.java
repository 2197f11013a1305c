/*
 * A compound view of seven day checkboxes that stores a weekly selection as a 7-character "1"/"0"
 * string in Monday-to-Sunday order, or as the integer that string encodes in base 2. Monday is the
 * most significant bit (64) and Sunday the least (1). getFrequencyBinaryValue builds the string
 * and getFrequencyDecimalValue parses it. setFrequencyDecimalValue and setDays go the other way.
 * Access to a single day uses Calendar day constants instead of string positions.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.melnedor.client.R;

import java.util.Calendar;

public class FrequencySelectorView extends LinearLayout {
	/**
	 * Character that marks a checked day in the binary string; getDay and checkDay compare against
	 * it, and FALSE fills every unchecked position.
	 */
	private final String TRUE = "1";
	private final String FALSE = "0";
	private CheckBox chkMonday;
	private CheckBox chkTuesday;
	private CheckBox chkWednesday;
	private CheckBox chkThursday;
	private CheckBox chkFriday;
	private CheckBox chkSaturday;
	private CheckBox chkSunday;

	public FrequencySelectorView(Context context) {
		super(context);
		initViews(context, null);

	}

	public FrequencySelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public FrequencySelectorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	/**
	 * Inflating with this view as parent makes the checkboxes its children, so the findViewById
	 * lookups work only after the inflate; every box then starts unchecked whatever the layout
	 * says.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		// then inflate the views from XML
		LayoutInflater.from(context).inflate(R.layout.frequency_selector, this);
		chkMonday = (CheckBox) findViewById(R.id.check_monday);
		chkTuesday = (CheckBox) findViewById(R.id.check_tuesday);
		chkWednesday = (CheckBox) findViewById(R.id.check_wednesday);
		chkThursday = (CheckBox) findViewById(R.id.check_thursday);
		chkFriday = (CheckBox) findViewById(R.id.check_friday);
		chkSaturday = (CheckBox) findViewById(R.id.check_saturday);
		chkSunday = (CheckBox) findViewById(R.id.check_sunday);
		chkMonday.setChecked(false);
		chkTuesday.setChecked(false);
		chkWednesday.setChecked(false);
		chkThursday.setChecked(false);
		chkFriday.setChecked(false);
		chkSaturday.setChecked(false);
		chkSunday.setChecked(false);
	}

	/**
	 * Maps a Calendar constant (SUNDAY through SATURDAY) to its checkbox; any other int matches no
	 * case and returns false.
	 */
	public boolean getDaySelected(int day) {
		boolean result = false;
		switch (day) {
		case Calendar.SUNDAY:
			result = chkSunday.isChecked();
			break;

		case Calendar.MONDAY:
			result = chkMonday.isChecked();
			break;

		case Calendar.TUESDAY:
			result = chkTuesday.isChecked();
			break;

		case Calendar.WEDNESDAY:
			result = chkWednesday.isChecked();
			break;

		case Calendar.THURSDAY:
			result = chkThursday.isChecked();
			break;

		case Calendar.FRIDAY:
			result = chkFriday.isChecked();
			break;

		case Calendar.SATURDAY:
			result = chkSaturday.isChecked();
			break;
		}
		return result;
	}

	/**
	 * Uses the same mapping as getDaySelected; a value that is not a Calendar day constant changes
	 * nothing.
	 */
	public void setDayChecked(int dayOfWeek, boolean isChecked) {
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			chkSunday.setChecked(isChecked);
			break;

		case Calendar.MONDAY:
			chkMonday.setChecked(isChecked);
			break;

		case Calendar.TUESDAY:
			chkTuesday.setChecked(isChecked);
			break;

		case Calendar.WEDNESDAY:
			chkWednesday.setChecked(isChecked);
			break;

		case Calendar.THURSDAY:
			chkThursday.setChecked(isChecked);
			break;

		case Calendar.FRIDAY:
			chkFriday.setChecked(isChecked);
			break;

		case Calendar.SATURDAY:
			chkSaturday.setChecked(isChecked);
			break;
		}
	}

	/**
	 * Example: Monday and Friday checked gives "1000100", which parses as 64 + 4 = 68; results
	 * range from 0 to 127.
	 */
	public int getFrequencyDecimalValue() {
		return Integer.parseInt(getFrequencyBinaryValue(), 2);
	}

	/**
	 * Pads on the left to seven digits, so 5 becomes "101", then "0000101", which checks Friday
	 * and Sunday only. A negative value converts to an empty string and clears every day. Above
	 * 127 there are more than seven digits, and only the leading seven are applied.
	 */
	public void setFrequencyDecimalValue(int decimalValue) {
		String binary = decimalToBinary(Integer.toString(decimalValue));
		for (int i = binary.length(); i < 7; i++) {
			binary = "0" + binary;
		}
		checkDay(chkMonday, binary.substring(0, 1));
		checkDay(chkTuesday, binary.substring(1, 2));
		checkDay(chkWednesday, binary.substring(2, 3));
		checkDay(chkThursday, binary.substring(3, 4));
		checkDay(chkFriday, binary.substring(4, 5));
		checkDay(chkSaturday, binary.substring(5, 6));
		checkDay(chkSunday, binary.substring(6, 7));
	}

	/**
	 * The Monday-first order must match setFrequencyDecimalValue and setDays so that a value read
	 * here restores the same days.
	 */
	public String getFrequencyBinaryValue() {
		String binaryValue;
		binaryValue = chkMonday.isChecked() ? TRUE : FALSE;
		binaryValue += chkTuesday.isChecked() ? TRUE : FALSE;
		binaryValue += chkWednesday.isChecked() ? TRUE : FALSE;
		binaryValue += chkThursday.isChecked() ? TRUE : FALSE;
		binaryValue += chkFriday.isChecked() ? TRUE : FALSE;
		binaryValue += chkSaturday.isChecked() ? TRUE : FALSE;
		binaryValue += chkSunday.isChecked() ? TRUE : FALSE;
		return binaryValue;
	}

	/**
	 * A null string, or any length other than seven, returns early and leaves the current checks
	 * as they are; index 0 is Monday and index 6 is Sunday.
	 */
	public void setDays(final String binary) {
		if (binary == null || binary.length() != 7)
			return;

		for (int i = 0; i < binary.length(); i++) {
			switch (i) {
			case 0:
				setDayChecked(Calendar.MONDAY, getDay(binary.charAt(i)));
				break;
			case 1:
				setDayChecked(Calendar.TUESDAY, getDay(binary.charAt(i)));
				break;
			case 2:
				setDayChecked(Calendar.WEDNESDAY, getDay(binary.charAt(i)));
				break;
			case 3:
				setDayChecked(Calendar.THURSDAY, getDay(binary.charAt(i)));
				break;
			case 4:
				setDayChecked(Calendar.FRIDAY, getDay(binary.charAt(i)));
				break;
			case 5:
				setDayChecked(Calendar.SATURDAY, getDay(binary.charAt(i)));
				break;
			case 6:
				setDayChecked(Calendar.SUNDAY, getDay(binary.charAt(i)));
				break;
			}
		}
	}

	/**
	 * Only '1' counts as checked; any other character, including '0' and spaces, unchecks the day.
	 */
	private boolean getDay(char digit) {
		return String.valueOf(digit).equalsIgnoreCase(TRUE);
	}

	// decimal to binary conversion using a loop
	private String decimalToBinary(String decimal) {
		// Divides by two repeatedly, appending remainders least significant first, then reverses:
		// 6 gives remainders 0, 1, 1, so "011" reversed is "110". Zero needs its own case because
		// the loop would not run; a negative n also skips the loop and yields "".
		int n = Integer.parseInt(decimal, 10);
		StringBuilder binary = new StringBuilder();
		if (n == 0) {
			return "0";
		} else {
			while (n > 0) {
				int rem = n % 2;
				n = n / 2;
				binary.append(rem);
			}
		}
		return binary.reverse().toString();
	}

	/**
	 * Any digit other than "1" unchecks the box, so each call sets the state outright rather than
	 * leaving it as it was.
	 */
	private void checkDay(CheckBox checkBox, String binaryDigit) {
		if (binaryDigit.equals(TRUE))
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
	}

	/**
	 * Only the seven checkboxes change state; super is not called, so this container's own enabled
	 * flag stays as it was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		chkMonday.setEnabled(enabled);
		chkTuesday.setEnabled(enabled);
		chkWednesday.setEnabled(enabled);
		chkThursday.setEnabled(enabled);
		chkFriday.setEnabled(enabled);
		chkSaturday.setEnabled(enabled);
		chkSunday.setEnabled(enabled);
	}
}
