/*
 * Shows a five-step progress indicator. Each step has a spot view (txtImg*) and a label (step*),
 * with a ProgressBar underneath. setStep(n) marks the steps before n as done with red spots and
 * grey labels, marks step n with the red drop, hides the later steps, and sets the bar to (n - 1)
 * * 25. setText fills the labels from a five-item string array, then registers a layout listener.
 * After layout, that listener adds a bottom margin under each spot whose label wrapped to two
 * lines.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.utils.Utils;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;
import java.util.List;

public class StepsView extends LinearLayout {

    private TextView stepOne;

    private TextView stepTwo;

    private TextView stepThree;

    private TextView stepFour;

    private TextView stepFive;

    private TextView txtImgOne;

    private TextView txtImgTwo;

    private TextView txtImgThree;

    private TextView txtImgFour;

    private TextView txtImgFive;

    private boolean twoLines;

    private LinearLayout mainLayout;

    /**
     * Index i in both lists is step i + 1. setStep indexes the two lists in parallel, so both must
     * keep this order and five entries.
     */
    List<TextView> listTxtImages;

    List<TextView> listTxtTexts;

    Context ctx;

    public static final String TAG = StepsView.class.getSimpleName();

    int imgWhite;

    int imgRed;

    int imgRedDrop;

    ProgressBar progressBar;

    public StepsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        initViews(context, attrs);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        initViews(context, attrs);
    }

    public StepsView(Context context) {
        super(context);
        ctx = context;
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        listTxtImages = new ArrayList<TextView>();
        listTxtTexts = new ArrayList<TextView>();
        LayoutInflater.from(context).inflate(R.layout.step_progress, this);
        this.mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        stepOne = (TextView) findViewById(R.id.txt_step_one);
        stepTwo = (TextView) findViewById(R.id.txt_step_two);
        stepThree = (TextView) findViewById(R.id.txt_step_three);
        stepFour = (TextView) findViewById(R.id.txt_step_four);
        stepFive = (TextView) findViewById(R.id.txt_step_five);
        listTxtTexts.add(stepOne);
        listTxtTexts.add(stepTwo);
        listTxtTexts.add(stepThree);
        listTxtTexts.add(stepFour);
        listTxtTexts.add(stepFive);

        txtImgOne = (TextView) findViewById(R.id.step_one);
        txtImgTwo = (TextView) findViewById(R.id.step_two);
        txtImgThree = (TextView) findViewById(R.id.step_three);
        txtImgFour = (TextView) findViewById(R.id.step_four);
        txtImgFive = (TextView) findViewById(R.id.step_five);

        // The drawable ids are stored once; every spot starts on the white spot background.
        imgWhite = R.drawable.spot_white;
        imgRed = R.drawable.spot_red;
        imgRedDrop = R.drawable.drop_red;

        txtImgOne.setBackgroundResource(imgWhite);
        txtImgTwo.setBackgroundResource(imgWhite);
        txtImgThree.setBackgroundResource(imgWhite);
        txtImgFour.setBackgroundResource(imgWhite);
        txtImgFive.setBackgroundResource(imgWhite);

        listTxtImages.add(txtImgOne);
        listTxtImages.add(txtImgTwo);
        listTxtImages.add(txtImgThree);
        listTxtImages.add(txtImgFour);
        listTxtImages.add(txtImgFive);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_style));

        if (attrs != null) {
            // The default step of 0 leaves the view in its initial all-white state.
            int step = 0;
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StepsView, 0, 0);
            try {
                step = a.getInt(R.styleable.StepsView_step, 0);
            } finally {
                a.recycle();
            }
            setStep(step);
        }
    }

    public void setStep(int step) {

        // A value of 0 or less changes nothing. Callers must pass 1 to 5, because step - 1 and the
        // loops index the five-entry lists.
        if (step > 0) {

            // For step 3, spots 1 and 2 turn red with their text cleared and their labels grey,
            // spot 3 gets the drop, and steps 4 and 5 are hidden.
            for (int i = 0; i < step - 1; i++) {
                listTxtImages.get(i).setBackgroundResource(imgRed);
                listTxtImages.get(i).setText("");
                listTxtImages.get(i).setVisibility(VISIBLE);
                listTxtTexts.get(i).setVisibility(VISIBLE);
                listTxtTexts.get(i).setTextColor(Color.parseColor("#9E9E9E"));
            }

            listTxtImages.get(step - 1).setBackgroundResource(imgRedDrop);
            listTxtImages.get(step - 1).setVisibility(VISIBLE);
            listTxtTexts.get(step - 1).setVisibility(VISIBLE);

            // INVISIBLE keeps the hidden steps' space, so the visible spots stay in place and
            // remain aligned with the progress bar.
            for (int i = step; i < 5; i++) {
                listTxtImages.get(i).setVisibility(INVISIBLE);
                listTxtTexts.get(i).setVisibility(INVISIBLE);
            }

            setProgress(step);
        }
    }

    private void setProgress(int step) {

        int progress = 0;
        int maxProgress = 100;
        int numberOfSegments = 4;
        // Five steps leave four gaps of 100 / 4 = 25 each. Step 1 gives 0, step 3 gives 50 and
        // step 5 gives 100; anything outside 2 to 5 gives 0.
        int maxProgressBySegment = maxProgress / numberOfSegments;

        if ((step > 1) && (step <= 5)) {
            progress = (step - 1) * maxProgressBySegment;
        }
        progressBar.setProgress(progress);
    }

    public void setText(int stringArray) {
        String[] array = getResources().getStringArray(stringArray);

        // An array of any other length leaves the previous labels in place and is only logged; the
        // layout listener is still registered.
        if (array.length == 5) {
            stepOne.setText(array[0]);
            stepTwo.setText(array[1]);
            stepThree.setText(array[2]);
            stepFour.setText(array[3]);
            stepFive.setText(array[4]);
        } else {
            LogD.i(TAG, "El array que se ha pasado no tiene 5 elementos");
        }
        setLayoutObserver();
    }

    private void setLayoutObserver() {
        if (mainLayout != null) {
            ViewTreeObserver vto = mainLayout.getViewTreeObserver();
            // Line counts are only known after layout, which is why the margins are set from a
            // global layout callback. The listener stays registered, so setMargins runs after
            // every later layout pass; it writes the same fixed values each time, so repeated runs
            // give the same result.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    setMargins();
                }
            });
        } else {
            LogD.d("X-NET", "Main Layout es nullllllllllll!!!!!");
        }
    }

    private void setMargins() {
        // Only labels with exactly two lines get the fixed bottom margin. One-line or three-line
        // labels are left alone, and a margin already added is never removed.
        int bottomMargin = Utils.getDpInPixels(ctx, 5);

        if (stepOne.getLineCount() == 2) {
            // The cast relies on each spot being laid out inside a LinearLayout in step_progress;
            // other params types would throw here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtImgOne.getLayoutParams();
            // left, top, right, bottom margin
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            txtImgOne.setLayoutParams(params);
        }

        if (stepTwo.getLineCount() == 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtImgTwo.getLayoutParams();
            // left, top, right, bottom margin
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            txtImgTwo.setLayoutParams(params);
        }
        if (stepThree.getLineCount() == 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtImgThree.getLayoutParams();
            // left, top, right, bottom margin
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            txtImgThree.setLayoutParams(params);
        }
        if (stepFour.getLineCount() == 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtImgFour.getLayoutParams();
            // left, top, right, bottom margin
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            txtImgFour.setLayoutParams(params);
        }
        if (stepFive.getLineCount() == 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtImgFive.getLayoutParams();
            // left, top, right, bottom margin
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            txtImgFive.setLayoutParams(params);
        }
    }
}
