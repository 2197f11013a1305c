/*
 * A labelled button-like row with a main text and an optional number badge, inflated from its own
 * layout. XML attributes fill the text and number through the same public setters used at runtime.
 * The number view is visible only when there is something to show.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;

public class CustomButtonView extends LinearLayout {

    private TextView txtText;
    String text;

    private TextView txtNumber;
    String number;

    public CustomButtonView(Context context) {
        super(context);
        initViews(context, null);
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_button_view, this);

        //Asociamos los recursos de la vista original
        txtText = (TextView) this.findViewById(R.id.txt_text);
        txtNumber = (TextView) this.findViewById(R.id.txt_number);

        // Only XML-inflated instances read attributes; views created in code keep the layout's
        // text and number until the setters are called.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomButtonView,
                    0, 0);

            try {
                text = a.getString(R.styleable.CustomButtonView_buttonText);
                number = a.getString(R.styleable.CustomButtonView_buttonNumber);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    /**
     * setNumber runs even when the attribute is missing, so a null number hides the badge from the
     * start.
     */
    private void setValues(){
        if(text!=null)
            setText(text);

        setNumber(number);
    }

    public void setText(String text){
        if(text!=null)
            txtText.setText(text);
    }

    /**
     * A null or empty string hides the badge with INVISIBLE, which keeps its space so the row does
     * not shift: "" hides it, while "3" shows 3.
     */
    public void setNumber(String num){
        if(num!=null && num.length()!=0) {
            txtNumber.setText(num);
            txtNumber.setVisibility(View.VISIBLE);
        }
        else
            txtNumber.setVisibility(View.INVISIBLE);

    }

    /**
     * Zero counts as no number, so setNumber(0) hides the badge and setNumber(5) shows "5";
     * negative values are displayed as given, for example "-2".
     */
    public void setNumber(int num){
        if(num==0)
            txtNumber.setVisibility(View.INVISIBLE);
        else{
            txtNumber.setText(Integer.toString(num));
            txtNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the background of the inner layout_background container, not of this view itself.
     */
    public void removeBackground() {
        LinearLayout layoutBackground = (LinearLayout) this.findViewById(R.id.layout_background);
        layoutBackground.setBackground(null);
    }
}
