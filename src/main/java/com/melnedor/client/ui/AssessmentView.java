/*
 * Displays one user assessment as a row: a date/time widget, the user's picture, a score widget
 * that also shows the user's name, short and long texts, and a denounce icon. initViews inflates
 * the layout into the view itself and looks up its children once. When the view comes from XML,
 * the attribute values are copied into package fields and setValues pushes them to the children.
 * At runtime setAssessment fills the children from an Assessment and keeps that object, so a tap
 * on the denounce icon hands that same assessment to the registered OnDenounceListener.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.Assessment;
import com.melnedor.client.utils.ImageUtils;

public class AssessmentView extends LinearLayout {

    /**
     * Callback for the denounce icon; it receives the Assessment last passed to setAssessment, or
     * null if none was set yet.
     */
    public interface OnDenounceListener {
        void denounceAssessment(Assessment assessment);
    }

    private DateTimeView dateTime;

    private ImageView imgDenounce;
    private ImageView imgUser;
    int image;

    private TextView txtShort;
    String shortDescription;

    private TextView txtLong;
    String longDescription;

    private ScoreView scoreView;
    private float stars = 0;
    String name;

    String date;
    String time;

    private OnDenounceListener onDenounceListener;

    Context context;

    /**
     * Reads onDenounceListener and assessment when the click happens, not when the listener is
     * built, so a listener or assessment set later is still used; with no listener registered the
     * tap does nothing.
     */
    View.OnClickListener onClickDenounceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onDenounceListener != null) {
                onDenounceListener.denounceAssessment(assessment);
            }
        }
    };

    private Assessment assessment;

    public AssessmentView(Context context) {
        super(context);
        this.context=context;
        initViews(context, null);
    }

    public AssessmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews(context, attrs);
    }

    public AssessmentView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        this.context=context;
        initViews(context, attrs);
    }

    /**
     * Inflating with this as root attaches the layout's widgets to this LinearLayout, so each
     * findViewById below searches that inflated tree.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.assessment_view, this);

        //Asociamos los recursos de la vista original
        dateTime = (DateTimeView) this.findViewById(R.id.date_time);
        imgUser = (ImageView) this.findViewById(R.id.image_user);
        imgDenounce = (ImageView) this.findViewById(R.id.image_denounce);
        scoreView = (ScoreView) this.findViewById(R.id.score);
        txtShort = (TextView) this.findViewById(R.id.txt_short);
        txtLong = (TextView) this.findViewById(R.id.txt_long);

        // Registered before the attrs check, so the denounce tap also works for views created in
        // code, where attrs is null.
        imgDenounce.setOnClickListener(onClickDenounceListener);

        // Views built in code skip attribute parsing and keep the layout's own contents until the
        // public setters are called.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.AssessmentView,
                    0, 0);

            try {
                date = a.getString(R.styleable.AssessmentView_assessmentDate);
                time = a.getString(R.styleable.AssessmentView_assessmentTime);
                // When no image attribute is given, the grey-bordered placeholder drawable is
                // used, so setValues always receives a real resource id.
                image = a.getResourceId(R.styleable.AssessmentView_assessmentImage, R.drawable.placeholders_imagenes_bordegris);
                shortDescription = a.getString(R.styleable.AssessmentView_assessmentShortDescription);
                longDescription = a.getString(R.styleable.AssessmentView_assessmentLongDescription);
                name = a.getString(R.styleable.AssessmentView_assessmentName);
                stars = a.getFloat(R.styleable.AssessmentView_assessmentStars, 0);
            } finally {
                // The finally block recycles the TypedArray even if one of the reads throws.
                a.recycle();
            }

            setValues();
        }

    }

    public void setDenounceButtonVisible(boolean visible){
        imgDenounce.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Null attribute values leave the inflated defaults untouched; the image is applied without a
     * check because the fallback above always supplies a resource id.
     */
    private void setValues(){
        if (date != null) {
            dateTime.setDate(date);
        }
        if (time != null) {
            dateTime.setTime(time);
        }
        imgUser.setImageResource(image);
        if (shortDescription != null) {
            txtShort.setText(shortDescription);
        }
        if (longDescription != null) {
            txtLong.setText(longDescription);
        }
        if (name != null) {
            scoreView.setName(name);
        }
    }

    /**
     * Unlike setValues, these setters pass their argument straight to the child widget without
     * null filtering.
     */
    public void setDate(String date){
        dateTime.setDate(date);
    }

    public void setTime(String time){
        dateTime.setTime(time);
    }

    public void setShortDescription(String des){
        txtShort.setText(des);
    }

    public void setLongDescription(String des){
        txtLong.setText(des);
    }

    public void setStars(float stars){
        scoreView.setStars(stars);
    }

    public void setName(String name){
        scoreView.setName(name);
    }

    public void setUserImage(int imageResource){
        if(imgUser!=null)
            imgUser.setImageResource(imageResource);
    }

    /**
     * Hands the URL to ImageUtils to build the download data, then lets ImageManager load it as a
     * round image into imgUser, with a white colour resource and the placeholder drawable as the
     * other arguments.
     */
    public void setUserImage(String url) {
        if (imgUser != null) {
            ImageManager.loadRoundImage(context, ImageUtils.getImageDataToDownload(url), imgUser, R.color.white, R.drawable.placeholders_imagenes_bordegris);
        }
    }

    /**
     * The model is stored first so that a later denounce tap refers to it; each field is then
     * routed through the public setters. A null assessment throws NullPointerException at the
     * first getter.
     */
    public void setAssessment(Assessment assessment) {
        this.assessment = assessment;
        setDate(assessment.getDate());
        setTime(assessment.getTime());
        setShortDescription(assessment.getTitle());
        setLongDescription(assessment.getBody());
        setStars(assessment.getRating());
        setName(assessment.getNameUser());
        setUserImage(assessment.getImageUser());
    }

    public void setOnDenounceListener(OnDenounceListener onDenounceListener) {
        this.onDenounceListener = onDenounceListener;
    }
}
