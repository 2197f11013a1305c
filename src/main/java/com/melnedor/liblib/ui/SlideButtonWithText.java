/*
 * Lays a SlideButton over a centred label inside a FrameLayout and passes the listener and the
 * enabled state on to them.
 */
package com.melnedor.liblib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A SlideButton over a centred label. The label is the android:text given in the layout.
 */
public class SlideButtonWithText extends FrameLayout {

    private final SlideButton slideButton;
    private final TextView label;

    public SlideButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:text is read; a missing attribute gives null, which leaves the label empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        // The TypedArray is recycled after the value has been read, as it may be reused.
        a.recycle();

        label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        slideButton = new SlideButton(context);
        // Added after the label, so it is drawn on top and receives touches first.
        addView(slideButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setSlideButtonListener(SlideButton.SlideButtonListener listener) {
        slideButton.setSlideButtonListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The slider is disabled as well, so it rejects touches (see SlideButton.onTouchEvent),
        // and the label takes its disabled look.
        super.setEnabled(enabled);
        slideButton.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
