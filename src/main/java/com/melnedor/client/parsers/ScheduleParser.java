/*
 * Copies a schedule's days text and its start and end hours, all as strings, from a JSON object
 * into a Schedule for the plan parser.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Schedule;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParser {

    public static Schedule parseSchedule(JSONObject jsonSchedule) throws JSONException {

        Schedule schedule =  new Schedule();

        // A missing or null key is skipped, so that Schedule field keeps its default, and no hour
        // format is checked.
        if (!jsonSchedule.isNull("stringDays")) {
            schedule.setStringDays(jsonSchedule.getString("stringDays"));
        }
        if (!jsonSchedule.isNull("startHour")) {
            schedule.setStartHour(jsonSchedule.getString("startHour"));
        }
        if (!jsonSchedule.isNull("endHour")) {
            schedule.setEndHour(jsonSchedule.getString("endHour"));
        }

        return schedule;
    }
}
