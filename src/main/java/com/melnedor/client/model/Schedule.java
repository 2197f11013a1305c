/*
 * Holds a schedule as three strings (days, start hour, end hour) that Gson reads and writes under
 * the keys named in the annotations. It can be duplicated either through the copy constructor or
 * through clone(). Both copies are shallow and share the String values, but since Strings are
 * immutable, later setter calls on one object do not affect the other.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;
import com.melnedor.liblib.utils.LogD;

import java.io.Serializable;

public class Schedule implements Serializable, Cloneable {

    @SerializedName("stringDays")
    private String stringDays;
    @SerializedName("startHour")
    private String startHour;
    @SerializedName("endHour")
    private String endHour;

    /**
     * schedule must be non-null; all three fields are copied as they stand, including nulls.
     */
    public Schedule(Schedule schedule) {
        this.stringDays = schedule.stringDays;
        this.startHour = schedule.startHour;
        this.endHour = schedule.endHour;
    }

    public Schedule() {
        //Create schedule object
    }

    public String getStringDays() {
        return stringDays;
    }

    public void setStringDays(String days) {
        stringDays = days;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    @Override
    public String toString() {
        return "Schedule{"
                + "stringDays='" + stringDays + "\', "
                + "startHour='" + startHour + "\', "
                + "endHour='" + endHour + "\'"
                + "}";
    }

    @Override
    public Schedule clone() {
        // Since the class implements Cloneable, Object.clone() does not throw here, so obj is
        // replaced by the field-for-field copy before it is returned.
        Schedule obj = null;
        try {
            obj = (Schedule) super.clone();
        } catch (CloneNotSupportedException e) {
            LogD.e("Schedule", " no se puede duplicar");
        }

        return obj;
    }
}
