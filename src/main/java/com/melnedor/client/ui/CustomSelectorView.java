/*
 * A row pairing a text label with a checkbox; the initial text and checked state can come from XML
 * attributes. The checkbox holds the live state and getChecked reads it directly. The checked
 * field only carries the attribute value, which is applied once at inflation.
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

public class CustomSelectorView extends LinearLayout {

    private TextView txtText;
    String text;

    private CheckBox chkOption;
    boolean checked;

    public CustomSelectorView(Context context) {
        super(context);
        initViews(context, null);
    }

    public CustomSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CustomSelectorView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_selector_view, this);

        //Asociamos los recursos de la vista original
        txtText = (TextView) this.findViewById(R.id.txt_text);
        chkOption = (CheckBox) this.findViewById(R.id.chk_image);

        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomSelectorView,
                    0, 0);

            try {
                text = a.getString(R.styleable.CustomSelectorView_selectorText);
                checked = a.getBoolean(R.styleable.CustomSelectorView_selectorChecked, false);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    /**
     * The same listener goes on the row and on the checkbox, so a tap on either reaches it; a tap
     * on the row does not toggle the box by itself.
     */
    public void setOnCheckedListener(View.OnClickListener listener){
        this.setOnClickListener(listener);
        chkOption.setOnClickListener(listener);
    }

    /**
     * The checked state is applied even when false, so XML without selectorChecked leaves the box
     * unchecked.
     */
    private void setValues(){
        if(text!=null)
            setText(text);
        setChecked(checked);
    }

    public void setText(String text){
        if(text!=null)
            txtText.setText(text);
    }

    public boolean getChecked(){
        return chkOption.isChecked();
    }

    public void setChecked(boolean checked){
        chkOption.setChecked(checked);
    }

    /**
     * Exposes the checkbox for callers that need CompoundButton features, such as an
     * OnCheckedChangeListener.
     */
    public CompoundButton getCheckView() {
        return chkOption;
    }
}
