/*
 * Shows one step marker: a number badge and a label whose look is set by one of three states.
 * DISABLE gives a grey badge and grey label. ENABLE gives a red badge and red label. SELECTED
 * gives a red-and-white badge with the number cleared. Values come from the stepNumber, stepText
 * and stepState XML attributes, with DISABLE as the default, or from the setters.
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

public class StepSearchView extends LinearLayout {

  public static final int DISABLE = 0;

  public static final int ENABLE = 1;

  public static final int SELECTED = 2;

  /**
   * Passing VOID to setStep or setText blanks the view but does not overwrite the stored field.
   * After setState(SELECTED) clears the badge, getStep still returns the last number.
   */
  private static final String VOID = "";

  private static final String COLOR_GREY = "#D5D5D5";

  private static final String COLOR_RED = "#E22D31";

  Context context;

  private TextView txtStep;

  private TextView txtText;

  String number;

  String text;

  int state;

  public StepSearchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews(context, attrs);
  }

  public StepSearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews(context, attrs);
  }

  public StepSearchView(Context context) {
    super(context);
    this.context = context;
    initViews(context, null);
  }

  private void initViews(Context context, AttributeSet attrs) {
    LayoutInflater.from(context).inflate(R.layout.step_search_view, this);
    txtStep = (TextView) findViewById(R.id.step);
    txtText = (TextView) findViewById(R.id.text);

    if (attrs != null) {
      TypedArray a =
          context.getTheme().obtainStyledAttributes(attrs, R.styleable.StepSearchView, 0, 0);
      try {
        text = a.getString(R.styleable.StepSearchView_stepText);
        number = a.getString(R.styleable.StepSearchView_stepNumber);
        // The state is read as a plain int; setState accepts only 0 to 2.
        state = a.getInt(R.styleable.StepSearchView_stepState, DISABLE);
      } finally {
        a.recycle();
      }
      setValues();
    }
  }

  private void setValues() {
    this.setStep(number);
    this.setText(text);
    this.setState(state);
  }

  public String getStep() {
    return number;
  }

  public void setStep(String step) {
    if (step != null) {
      if (!step.equals(VOID)) {
        this.number = step;
      }
      txtStep.setText(step);
    }
  }

  public String getText() {
    return text;
  }

  public void setText(String txt) {
    if (txt != null) {
      if (!txt.equals(VOID)) {
        this.text = txt;
      }
      txtText.setText(txt);
    }
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    // A value outside 0 to 2 is ignored entirely: the stored state, badge drawable and label
    // colour all stay as they were.
    if ((state > -1) && (state < 3)) {
      this.state = state;
      int drawable;
      int color;
      switch (state) {
        case DISABLE:
          drawable = R.drawable.drop_grey;
          color = Color.parseColor(COLOR_GREY);
          break;
        case ENABLE:
          drawable = R.drawable.drop_red;
          color = Color.parseColor(COLOR_RED);
          break;
        case SELECTED:
          drawable = R.drawable.drop_red_white;
          // The badge drawable is shown without a number, but the number stays in the field, so
          // setStep(getStep()) can show it again.
          this.setStep(VOID);
          color = Color.parseColor(COLOR_RED);
          break;
        default:
          drawable = R.drawable.drop_grey;
          color = Color.parseColor(COLOR_GREY);
          break;
      }
      txtStep.setBackgroundDrawable(context.getResources().getDrawable(drawable));
      txtText.setTextColor(color);
    }
  }
}
