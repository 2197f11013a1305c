package com.melnedor.client.parsers;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateParser {

    /**
     * Reads characters 0 to 3 as year, 5 to 6 as month and 8 to 9 as day.
     */
    public static Calendar parseDate(JSONObject jsonDate) throws JSONException {
        String dateString =jsonDate.getString("date");

        // Only year, month and day are set; every other field keeps its value from getInstance().
        Calendar c = Calendar.getInstance();
        try {
            c.set(Calendar.YEAR,Integer.parseInt(dateString.substring(0,4)));
            int iMonth=Integer.parseInt(dateString.substring(5, 7));
            // Calendar months are zero-based, so "03" becomes 2.
            iMonth = iMonth-1;
            c.set(Calendar.MONTH, iMonth);
            c.set(Calendar.DATE, Integer.parseInt(dateString.substring(8,10)));
        } catch (Exception e) {
        }
        return c;
    }
}
