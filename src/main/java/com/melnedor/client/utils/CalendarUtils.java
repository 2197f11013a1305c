/*
 * Static helpers that turn Calendar values into display and exchange strings, parse hour-minute
 * text, and build readable schedule text from a seven-character day mask where index 0 is Monday
 * and '1' marks an active day. Hand-built formats pad through getTwoDigitsValue or
 * getTwoDigitsFormat, while the rest use a new SimpleDateFormat per call with the default locale
 * and time zone. Day names come from string resources, so both schedule builders need a Resources
 * or Context.
 */
package com.melnedor.client.utils;

import android.content.Context;
import android.content.res.Resources;

import com.melnedor.client.R;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarUtils {

    public static String getDateInFormatDDMMYYYY(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // MONTH is zero-based, hence the +1; the year is added unpadded, so day 3 of month index 0
        // gives "03/01/" followed by the full year.
        return getTwoDigitsValue(day) + "/" + getTwoDigitsValue(month + 1) + "/" + year;
    }

    public static String getDateInFormatYYYYMMDD(Calendar c) {
        SimpleDateFormat sdf;
        // Formatting goes through getTime(), so the text is in the formatter's default time zone,
        // not necessarily the Calendar's own zone.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(c.getTime());
    }

    public static String getDateInFormatHHmmss(Calendar c) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(c.getTime());
    }

    public static String getDateInFormatYYYYMMDDHHmmss(Calendar c) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(c.getTime());
    }

    public static String getDateInFormatDDMMYYYYHHmm(Calendar c) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:");
        return sdf.format(c.getTime());
    }

    public static Calendar getCalendarFromTime(String hour_min) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            // On success only hour and minute are meaningful, since the other fields come from the
            // parser's defaults rather than today; on a ParseException the trace is printed and
            // the current time is returned.
            cal.setTime(sdf.parse(hour_min));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal;
    }

    public static String getDateInFormatDDMMYY(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The year also goes through getTwoDigitsValue, which keeps its last two digits, so day 9,
        // month index 10, year 1234 gives "09-11-34".
        return getTwoDigitsValue(day) + "-" + getTwoDigitsValue(month + 1) + "-" + getTwoDigitsValue(year);
    }

    private static String getTwoDigitsValue(int value) {
        String result = "";
        // Values up to 9 get a leading zero; a four-character result such as a four-digit year is
        // cut to its last two characters, while three-digit values stay whole.
        if (value <= 9) {
            result = "0" + value;
        } else {
            result = Integer.toString(value);
        }
        if (result.length() == 4)
            result = result.substring(2, 4);
        return result;
    }

    public static String getHourInFormatHHMM(Calendar c) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // HOUR_OF_DAY runs 0 to 23, so half past two in the afternoon gives "14:30".
        return getTwoDigitsValue(hour) + ":" + getTwoDigitsValue(min);
    }

    public static String getDaysOfWeekToString(Resources resources, Schedule schedule) {
        String days = "";
        // A null mask yields the empty string, and so does a mask with no '1'.
        if (schedule.getStringDays() != null) {
            int counter = 0;
            for (int i = 0; i < schedule.getStringDays().length(); i++) {
                // The first pass counts active days so the second pass knows which name is last
                // and gets the " y " joiner.
                if (schedule.getStringDays().charAt(i) == '1')
                    counter++;
            }

            if (counter == 0)
                return days;
            int listed = 0;
            for (int i = 0; i < schedule.getStringDays().length(); i++) {
                if (schedule.getStringDays().charAt(i) == '1') {
                    String d = "";
                    switch (i) {
                        case 0:
                            d = resources.getString(R.string.monday);
                            break;
                        case 1:
                            d = resources.getString(R.string.tuestay);
                            break;
                        case 2:
                            d = resources.getString(R.string.wednesday);
                            break;
                        case 3:
                            d = resources.getString(R.string.thursday);
                            break;
                        case 4:
                            d = resources.getString(R.string.friday);
                            break;
                        case 5:
                            d = resources.getString(R.string.saturday);
                            break;
                        case 6:
                            d = resources.getString(R.string.sunday);
                            break;
                    }
                    listed++;
                    // One day stands alone, the last of several is preceded by " y " and the rest
                    // by ", "; mask "1010100" builds monday, then "monday, wednesday", then
                    // "monday, wednesday y friday".
                    if (counter == 1)
                        days = d;
                    else if (listed == counter)
                        days = days + " y " + d;
                    else
                        days = days + (listed == 1 ? "" : ", ") + d;
                }
            }
        }
        return days;
    }

    public static String getScheduleText(Context context, Plan plan, String newPlanHourInit, String newPlanHourEnd) {
        String allDays = "1111111";
        String finalText = "";
        String code = null;
        String initH = newPlanHourInit;
        String endH = newPlanHourEnd;

        // The literal text "null" counts as no hour, as does null, so the schedule's hours are
        // used; without a schedule the value passes through unchanged.
        if ((initH == null || initH.equals("null")) && plan.getSchedule() != null) {
            initH = plan.getSchedule().getStartHour();
        }

        if ((endH == null || endH.equals("null")) && plan.getSchedule() != null) {
            endH = plan.getSchedule().getEndHour();
        }

        if (plan.getSchedule() != null && plan.getSchedule().getStringDays() != null) {
            code = plan.getSchedule().getStringDays();
        }

        // 1 ON 0 OFF
        // 1111111 everydays
        if (code != null && code.equalsIgnoreCase(allDays)) {
            // An all-days mask, compared ignoring case, gets one all-days sentence with start and
            // end hours instead of a day list.
            finalText = context.getResources().getString(R.string.step_preview_all_days) + " " + initH
                    + " " + context.getResources().getString(R.string.step_preview_datetime_nexus) + " " + endH + ".";
        } else {
            if (code != null) {
                char[] c = code.toCharArray();
                Resources res = context.getResources();
                // A mask of any other length lists no days and only the hour sentence is appended.
                if (c.length == 7) {
                    if (code.charAt(0) == '1') {
                        finalText = res.getString(R.string.monday);
                    }
                    // Each later day is prefixed with ", ", so mask "0100100" first builds ",
                    // tuesday, friday".
                    if (code.charAt(1) == '1') {
                        finalText = finalText + ", " + res.getString(R.string.tuestay);
                    }
                    if (code.charAt(2) == '1') {
                        finalText = finalText + ", " + res.getString(R.string.wednesday);
                    }
                    if (code.charAt(3) == '1') {
                        finalText = finalText + ", " + res.getString(R.string.thursday);
                    }
                    if (code.charAt(4) == '1') {
                        finalText = finalText + ", " + res.getString(R.string.friday);
                    }
                    if (code.charAt(5) == '1') {
                        finalText = finalText + ", " + res.getString(R.string.saturday);
                    }
                    if (code.charAt(6) == '1') {
                        finalText = finalText + ", " + res.getString(R.string.sunday);
                    }
                }
                finalText = finalText + setHour(context, initH, endH);
            } else {
                // Without a day mask the text starts with the leading space that setHour adds.
                finalText = setHour(context, initH, endH);
            }

            // Drops the leading ", " left when Monday is off.
            if (finalText.startsWith(", ")) {
                finalText = finalText.substring(2);
            }
        }

        return finalText;
    }

    private static String setHour(Context context, String initH, String endH) {
        // Begins with a space so it can follow a day list directly, and ends with a full stop.
        return " " + context.getString(R.string.step_preview_datetime_hour) + " " + initH
                + " " + context.getResources().getString(R.string.step_preview_datetime_nexus) + " " + endH + ".";
    }

    public static String getTwoDigitsFormat(int value) {
        String result = "";

        // Unlike getTwoDigitsValue, four-digit values are left whole.
        if (value <= 9) {
            result = "0" + Integer.toString(value);
        } else {
            result = Integer.toString(value);
        }

        return result;
    }

    public static String getDateToShow(Resources res, int dayOfTheWeek, int day, int month, int year) {
        String result = "";
        // The day of month is unpadded while the month is padded, so Calendar.MONDAY, 5, month
        // index 0 gives the monday name, then ", 5 / 01 / " and the year.
        result += getDayOfWeek(res, dayOfTheWeek) + ", " + day + " / ";
        result += getMonthToShow(month) + " / " + year;

        return result;
    }

    private static String getDayOfWeek(Resources res, int dayOfTheWeek) {
        String result = "";

        // Expects Calendar day constants, SUNDAY being 1 and SATURDAY 7; any other number gives
        // the empty string.
        switch (dayOfTheWeek) {
            case Calendar.SUNDAY:
                result = res.getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                result = res.getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                result = res.getString(R.string.tuestay);
                break;
            case Calendar.WEDNESDAY:
                result = res.getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                result = res.getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                result = res.getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                result = res.getString(R.string.saturday);
                break;
        }

        return result;
    }

    private static String getMonthToShow(int month) {
        String result = "";

        // month is zero-based like Calendar.MONTH, so 8 becomes "09" and 11 becomes "12".
        if (month + 1 <= 9) {
            result = "0" + (month + 1);
        } else {
            result = Integer.toString(month + 1);
        }

        return result;
    }

}
