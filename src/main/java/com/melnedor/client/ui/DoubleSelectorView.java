/*
 * Two labelled checkboxes side by side, each with its own text and state. Texts and initial states
 * can come from XML attributes and are pushed to the child views by setValues. After that the
 * checkboxes hold the state, and the getters read it from them. The two boxes are independent:
 * checking one leaves the other as it is.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;

public class DoubleSelectorView extends LinearLayout {

    private TextView txtOptionOne;
    String optionOne;

    private TextView txtOptionTwo;
    String optionTwo;

    private CheckBox chkOptionOne;
    boolean checkedOne;

    private CheckBox chkOptionTwo;
    boolean checkedTwo;

    public DoubleSelectorView(Context context) {
        super(context);
        initViews(context, null);
    }

    public DoubleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public DoubleSelectorView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.double_selector, this);

        //Asociamos los recursos de la vista original
        txtOptionOne = (TextView) this.findViewById(R.id.txt_option_1);
        txtOptionTwo = (TextView) this.findViewById(R.id.txt_option_2);
        chkOptionOne = (CheckBox) this.findViewById(R.id.chk_option_1);
        chkOptionTwo = (CheckBox) this.findViewById(R.id.chk_option_2);

        // Code-created views skip attribute parsing and keep the layout's labels and states until
        // the setters are called.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DoubleSelectorView,
                    0, 0);

            try {
                optionOne = a.getString(R.styleable.DoubleSelectorView_optionOne);
                optionTwo = a.getString(R.styleable.DoubleSelectorView_optionTwo);
                checkedOne = a.getBoolean(R.styleable.DoubleSelectorView_optionOneChecked, false);
                checkedTwo = a.getBoolean(R.styleable.DoubleSelectorView_optionTwoChecked, false);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    /**
     * Labels are applied only when given, but both checked states always are, so a missing
     * attribute leaves that box unchecked.
     */
    private void setValues(){
        if(optionOne!=null)
            setOptionOne(optionOne);
        if(optionTwo!=null)
            setOptionTwo(optionTwo);
        setOptionOneChecked(checkedOne);
        setOptionTwoChecked(checkedTwo);
    }

    /**
     * A null label keeps the text already shown; the same rule holds for setOptionTwo.
     */
    public void setOptionOne(String text){
        if(text!=null)
            txtOptionOne.setText(text);
    }

    public void setOptionTwo(String text){
        if(text!=null)
            txtOptionTwo.setText(text);
    }

    /**
     * Reads the first checkbox directly, so it reflects user taps as well as calls to
     * setOptionOneChecked.
     */
    public boolean getOptionOneChecked(){
        return chkOptionOne.isChecked();
    }

    /**
     * Changes only the first box; the second box is untouched.
     */
    public void setOptionOneChecked(boolean checked){
        chkOptionOne.setChecked(checked);
    }

    public boolean getOptionTwoChecked(){
        return chkOptionTwo.isChecked();
    }

    /**
     * Changes only the second box; the first box is untouched.
     */
    public void setOptionTwoChecked(boolean checked){
        chkOptionTwo.setChecked(checked);
    }
}
