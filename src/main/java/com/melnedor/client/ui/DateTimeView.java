/*
 * Maps the date onto DateBoxView's title and the time onto its value, keeping that layout and
 * adding only the rule for hiding the time.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.melnedor.client.R;

/**
 * Date above time, drawn with DateBoxView's title/value box. Both values come pre-formatted; a
 * null time hides it.
 */
public class DateTimeView extends DateBoxView {

    public DateTimeView(Context context) {
        super(context);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDate(String date) {
        setTitle(date);
    }

    public void setTime(String time) {
        setValue(time);
        // Relies on DateBoxView's layout having a txt_value view. Visibility is set on every call,
        // so a later non-null time shows the view again.
        findViewById(R.id.txt_value).setVisibility(time == null ? GONE : VISIBLE);
    }
}
