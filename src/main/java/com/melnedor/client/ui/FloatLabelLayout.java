/*
 * A vertical LinearLayout that inserts its own label at index 0, so the EditText from XML lands
 * below it. addView catches that EditText, copies its hint into the label and watches the text to
 * show or hide the label.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the EditText declared inside it in XML and shows that field's hint as a small label above
 * it once the field holds text (when the hint itself is no longer visible).
 */
public class FloatLabelLayout extends LinearLayout {

    private EditText editText;
    private final TextView label;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Created in the constructor, before inflation adds the XML children, so the label is
        // already in place at index 0.
        label = new TextView(context);
        // INVISIBLE rather than GONE keeps the label's space, so the field does not shift when the
        // label appears.
        label.setVisibility(INVISIBLE);
        label.setTextSize(12);
        addView(label, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first EditText is captured; any later one is added as a plain child with no
        // label.
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
            // The hint is read once here; changing the EditText's hint later leaves the label text
            // unchanged.
            label.setText(editText.getHint());
            // Called right away so a field inflated with text already in it shows its label from
            // the start.
            updateLabel();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateLabel();
                }
            });
        }
        super.addView(child, index, params);
    }

    private void updateLabel() {
        label.setVisibility(TextUtils.isEmpty(editText.getText()) ? INVISIBLE : VISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }
}
