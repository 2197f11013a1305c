/*
 * Shows a name and a five-star rating inflated from the score_view layout. The values come either
 * from the scoreName and scoreStars XML attributes at construction or from the setters afterwards.
 * setStars(float) stores the rating and repaints all five stars, so the view always reflects the
 * latest value.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.liblib.utils.LogD;

public class ScoreView extends LinearLayout {

    private TextView txtPrefix;

    private TextView txtName;

    /**
     * Holds only the XML name; setName writes to the text view without updating this field.
     */
    String name;

    float stars = 0f;

    Context context;

    private ImageView starOne;

    private ImageView starTwo;

    private ImageView starThree;

    private ImageView starFour;

    private ImageView starFive;

    public ScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context, attrs);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context, attrs);
    }

    public ScoreView(Context context) {
        super(context);
        this.context = context;
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.score_view, this);
        txtPrefix = (TextView) findViewById(R.id.txt_prefix);
        txtName = (TextView) findViewById(R.id.txt_name);

        // A view built in code has no attributes, so nothing is set here and the layout's own star
        // images remain until setStars is called.
        if (attrs != null) {

            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScoreView, 0, 0);

            try {
                name = a.getString(R.styleable.ScoreView_scoreName);
                // A missing scoreStars attribute yields 0, which falls outside the painted range,
                // so all stars are shown empty.
                stars = a.getFloat(R.styleable.ScoreView_scoreStars, 0f);
            } finally {
                a.recycle();
            }

            setValues();
        }
    }

    private void setValues() {
        if (name != null) {
            txtName.setText(name);
        }
        setStars();
    }

    public void setName(String title) {
        txtName.setText(title);
    }

    public void setStars(float stars) {
        this.stars = stars;
        setStars();
    }

    /**
     * Star views are found by the id names "star_1" to "star_5". For example, 3.5 gives stars 1 to
     * 3 full and star_4 half, 3.9 makes star_4 full, and 3.2 leaves star_4 empty. Values at or
     * below 0, or above 5, leave all five empty.
     */
    private void setStars() {
        // A recycled list row still shows the stars of its previous rating, so all are emptied first.
        for (int i = 1; i <= 5; i++) {
            int id = getResources().getIdentifier("star_" + i, "id", context.getPackageName());
            ((ImageView) findViewById(id)).setImageDrawable(context.getResources().getDrawable(R.drawable.icon_star_empty));
        }

        if (stars > 0 && stars <= 5) {

            // Truncation gives the number of full stars, and last ends one past the final full
            // star. For 3.5: value is 3, stars 1 to 3 become full, and last is 4.
            int value = (int) stars;
            int last = 1;

            for (int i = 0; i < value; i++) {
                int id = getResources().getIdentifier("star_" + (i + 1), "id", context.getPackageName());

                ImageView star = (ImageView) findViewById(id);
                star.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_star_full));
                last++;
            }

            // The fraction picks what star_last shows. For 2.85, value is 2 and the fraction is
            // about 0.85, so star_3 becomes full. At exactly 5 the fraction is 0, so the star_6 id
            // computed below is never used.
            float decimales = stars % 1;// valor con decimales
            LogD.d("X-NET", "Decimales[" + decimales + "]a");

            int id = getResources().getIdentifier("star_" + last, "id", context.getPackageName());

            if (decimales >= 0.4 && decimales < 0.8f) {
                LogD.d("X-NET", "media");
                ImageView star = (ImageView) findViewById(id);
                star.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_star_middle));
            } else if (decimales >= 0.8f) {
                LogD.d("X-NET", "entera");
                ImageView star = (ImageView) findViewById(id);
                star.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_star_full));
            }

        } else {
            LogD.d("X-NET", "se va por el else");
        }
    }
}
