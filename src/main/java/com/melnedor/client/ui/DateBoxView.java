/*
 * A small box with a title and a value text. The value's background can be tinted from a category
 * colour. The title can come from an XML attribute, while the value is set only from code.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.model.Category;

public class DateBoxView extends LinearLayout {

    private TextView txtTitle;
    String text;

    private TextView txtValue;

    public DateBoxView(Context context) {
        super(context);
        initViews(context, null);
    }

    public DateBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public DateBoxView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.date_box, this);

        //Asociamos los recursos de la vista original
        txtTitle = (TextView) this.findViewById(R.id.txt_title);
        txtValue = (TextView) this.findViewById(R.id.txt_value);

        // Code-created boxes skip this and keep the layout's title until setTitle is called.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DateBoxView,
                    0, 0);

            try {
                text = a.getString(R.styleable.DateBoxView_boxTitle);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    /**
     * Unlike the other views' setters, this passes a null title attribute through, and TextView
     * shows null as empty text.
     */
    private void setValues(){
        txtTitle.setText(text);
    }

    public void setTitle(String title){
        txtTitle.setText(title);
    }

    public void setValue(String text){
        txtValue.setText(text);
    }

    /**
     * Color.parseColor accepts strings such as "#FF8800" or "#80FF8800" and throws
     * IllegalArgumentException for other forms, so the category's colour string must follow that
     * format. Only the value text's background changes.
     */
    public void setCategory(Category category) {
        txtValue.setBackgroundColor(Color.parseColor(category.getColor()));
    }
}
