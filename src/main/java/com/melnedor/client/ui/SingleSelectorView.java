/*
 * Shows one selectable row with an option title, a description and a checkbox, inflated from the
 * single_selector layout. Initial values come from the singleOption, singleDescription and
 * singleChecked XML attributes. The checkbox holds the live state: getChecked reads it directly,
 * while the fields keep only the values read from XML.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;

public class SingleSelectorView extends LinearLayout {

    private TextView txtOption;

    private TextView txtDescription;

    private CheckBox chkOption;

    String option;

    String description;

    boolean checked;

    public SingleSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public SingleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SingleSelectorView(Context context) {
        super(context);
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.single_selector, this);
        txtOption = (TextView) findViewById(R.id.txt_option);
        txtDescription = (TextView) findViewById(R.id.txt_description);
        chkOption = (CheckBox) findViewById(R.id.chk_option);

        // Without attributes, both texts and the checkbox keep the layout's defaults.
        if (attrs != null) {

            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SingleSelectorView, 0, 0);

            try {
                option = a.getString(R.styleable.SingleSelectorView_singleOption);
                description = a.getString(R.styleable.SingleSelectorView_singleDescription);
                checked = a.getBoolean(R.styleable.SingleSelectorView_singleChecked, false);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    /**
     * The same listener is attached to the whole row and to the checkbox, and the view passed to
     * it tells which one was tapped. Only a tap on the checkbox toggles it; this class does
     * nothing to the box on a row tap.
     */
    public void setOnCheckedListener(View.OnClickListener onClickListener) {
        this.setOnClickListener(onClickListener);
        chkOption.setOnClickListener(onClickListener);
    }

    private void setValues() {
        if (option != null) {
            setOption(option);
        }
        if (description != null) {
            setDescription(description);
        }
        setChecked(checked);
    }

    /**
     * A null argument is ignored and the previous text remains; an empty string is shown as empty.
     */
    public void setOption(String o) {
        if (o != null) {
            txtOption.setText(o);
        }
    }

    public void setDescription(String d) {
        if (d != null) {
            txtDescription.setText(d);
        }
    }

    public boolean getChecked() {
        return chkOption.isChecked();
    }

    public void setChecked(boolean checked) {
        chkOption.setChecked(checked);
    }

    public CompoundButton getCheckView() {
        return chkOption;
    }

}
