/*
 * A selectable service row with a label, a checkbox and two icon images, one for the on state and
 * one for the off state. It reads text, checked state and both icon resources from the selector
 * attribute set, and setValues applies them once after inflation. The checkbox holds the runtime
 * state. Icon images and visibility are set only in setValues, which starts with the off icon
 * hidden.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.liblib.utils.LogD;

public class CustomServiceChooserView extends LinearLayout implements View.OnClickListener{

    private TextView txtText;
    String text;

    boolean checked;
    private CheckBox chkOption;

    private ImageView iconOn;
    private ImageView iconOff;

    private int iconOnId;
    private int iconOffId;

    public CustomServiceChooserView(Context context) {
        super(context);
        initViews(context, null);
    }

    public CustomServiceChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CustomServiceChooserView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_service_chooser_view, this);

        //Asociamos los recursos de la vista original
        txtText = (TextView) this.findViewById(R.id.txt_text);
        chkOption = (CheckBox) this.findViewById(R.id.chk_image);

        iconOn = (ImageView) this.findViewById(R.id.icon_on);
        iconOff = (ImageView) this.findViewById(R.id.icon_off);

        // Views built in code skip this block, so their text, checkbox and icons stay as the
        // layout defines them.
        if(attrs != null) {
            // The attributes are read from R.styleable.CustomSelectorView, which also declares the
            // two icons.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomSelectorView,
                    0, 0);

            try {
                text = a.getString(R.styleable.CustomSelectorView_selectorText);
                checked = a.getBoolean(R.styleable.CustomSelectorView_selectorChecked, false);
                // Each icon falls back to the default services drawable when its attribute is
                // absent, so both ids are valid resources before setValues uses them.
                iconOnId = a.getResourceId(R.styleable.CustomSelectorView_selectorIconOn, R.drawable.icon_services_default);
                iconOffId = a.getResourceId(R.styleable.CustomSelectorView_selectorIconOff, R.drawable.icon_services_default);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    /**
     * The row and the checkbox share one listener, so a tap on either part reaches the caller.
     */
    public void setOnCheckedListener(View.OnClickListener listener){
        this.setOnClickListener(listener);
        chkOption.setOnClickListener(listener);
    }

    /**
     * Called only for XML-inflated views, after the attribute reads above have filled every field.
     */
    private void setValues(){
        if(text!=null)
            setText(text);
        setChecked(checked);

        iconOn.setImageResource(iconOnId);
        iconOff.setImageResource(iconOffId);
        // The off icon starts hidden whatever the checked attribute says, so only the on icon is
        // visible after inflation.
        iconOff.setVisibility(View.INVISIBLE);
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

    public CompoundButton getCheckView() {
        return chkOption;
    }

    @Override
    public void onClick(View v) {
        LogD.d("X-NET", "pulsadoooo");
    }
}
