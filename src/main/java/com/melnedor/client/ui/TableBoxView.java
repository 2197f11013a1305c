/*
 * Compound view pairing a title text with a numeric value text, both inflated from one layout and
 * filled only through the setters.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;

public class TableBoxView extends LinearLayout {

    private TextView txtTitle;
    private TextView txtValue;

    public TableBoxView(Context context) {
        super(context);
        initViews(context, null);
    }

    public TableBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TableBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // With this view as root, the two-argument inflate attaches the layout, so findViewById
        // below finds its children.
        LayoutInflater.from(context).inflate(R.layout.table_box, this);

        txtTitle = (TextView)findViewById(R.id.table_txt_title);
        txtValue = (TextView)findViewById(R.id.table_txt_value);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * A null Integer goes through String.valueOf(Object) and shows as the text "null".
     */
    public void setValue(Integer value) {
        txtValue.setText(String.valueOf(value));
    }

    public void setValueWithColor(Integer value, int color) {
        txtValue.setText(String.valueOf(value));
        // color is a colour value, not a resource id, as setTextColor(int) expects.
        txtValue.setTextColor(color);
    }
}
