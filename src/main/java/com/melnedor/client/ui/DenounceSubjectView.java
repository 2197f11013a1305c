/*
 * One option in a list of denounce reasons: a subject text beside a checkbox. The subject and
 * checked state can come from XML. At runtime the subject can be set from a string or a string
 * resource. getSubject reads back whatever the text view currently shows.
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

public class DenounceSubjectView extends LinearLayout {

    private TextView txtSubject;
    String subject;

    private CheckBox chkOption;
    boolean checked;

    Context context;

    public DenounceSubjectView(Context context) {
        super(context);
        this.context=context;
        initViews(context, null);
    }

    public DenounceSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews(context, attrs);
    }

    public DenounceSubjectView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        this.context=context;
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.denounce_subject_view, this);

        //Asociamos los recursos de la vista original
        txtSubject = (TextView) this.findViewById(R.id.subject);
        chkOption = (CheckBox) this.findViewById(R.id.chk_option);

        // Code-created views skip attribute parsing, so the subject and box stay as the layout
        // defines them.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DenounceSubjectView,
                    0, 0);

            try {
                subject = a.getString(R.styleable.DenounceSubjectView_denounceSubject);
                checked = a.getBoolean(R.styleable.DenounceSubjectView_denounceChecked, false);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    /**
     * Registers the same listener on the row and on the checkbox, so a tap on the label and a tap
     * on the box both reach it.
     */
    public void setOnCheckedListener(View.OnClickListener listener){
        this.setOnClickListener(listener);
        chkOption.setOnClickListener(listener);
    }

    /**
     * The subject is applied only when given, but the checked state always is, so a missing
     * denounceChecked leaves the box unchecked.
     */
    private void setValues(){
        if(subject!=null)
            setSubject(subject);
        setChecked(checked);
    }

    /**
     * A null subject leaves the current text in place, unlike the int overload, which always
     * replaces it.
     */
    public void setSubject(String sub){
        if(sub != null)
            txtSubject.setText(sub);
    }

    /**
     * Reads the displayed text rather than the subject field, so it returns text set by either
     * overload or by the layout; an empty view gives "".
     */
    public String getSubject () {
        return txtSubject.getText().toString();
    }

    /**
     * The int is looked up as a string resource; an unknown id throws Resources.NotFoundException.
     */
    public void setSubject(int subResource) {
        txtSubject.setText(subResource);
    }

    public boolean getChecked(){
        return chkOption.isChecked();
    }

    public CompoundButton getCheckView() {
        return chkOption;
    }

    /**
     * Returns the same value as getChecked; both read the checkbox directly.
     */
    public boolean isChecked(){
        return chkOption.isChecked();
    }

    public void setChecked(boolean checked){
        chkOption.setChecked(checked);
    }
}
