package com.melnedor.client.parsers;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateParser {

    /**
     * Reads characters 0 to 3 as year, 5 to 6 as month, 8 to 9 as day, 11 to 12 as hour and 14 to
     * 15 as minute.
     */
    public static Calendar parseDate(JSONObject jsonDate) throws JSONException {
        String dateString =jsonDate.getString("date");

        // Only year, month, day, hour and minute are set; every other field keeps its value from
        // getInstance(), and so do hour and minute when the string has no time.
        Calendar c = Calendar.getInstance();
        try {
            c.set(Calendar.YEAR,Integer.parseInt(dateString.substring(0,4)));
            int iMonth=Integer.parseInt(dateString.substring(5, 7));
            // Calendar months are zero-based, so "03" becomes 2.
            iMonth = iMonth-1;
            c.set(Calendar.MONTH, iMonth);
            c.set(Calendar.DATE, Integer.parseInt(dateString.substring(8,10)));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateString.substring(11,13)));
            c.set(Calendar.MINUTE, Integer.parseInt(dateString.substring(14,16)));
        } catch (Exception e) {
        }
        return c;
    }
}
