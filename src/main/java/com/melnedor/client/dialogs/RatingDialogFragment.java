/*
 * Dialog fragment that lets the user give a star rating with a title and an optional comment.
 * onCreateView inflates the layout, wires the views and fills in the current user's avatar and
 * name from ClientApplication. The rating bar updates a running rating value and a label. The send
 * button checks that value and the title, then passes the result to RatingListener and closes the
 * dialog.
 */
package com.melnedor.client.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.ui.FloatLabelLayout;
import com.melnedor.client.utils.ImageUtils;

public class RatingDialogFragment extends DialogFragment implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    public interface RatingListener {
        void setRating(String consumerId, Integer rating, String subject, String comment);
    }

    private RatingListener listener;

    private TextView userName, ratingText;

    private ImageView imageProfile;

    private RatingBar ratingBar;

    private FloatLabelLayout ratingTitle, ratingSubject;

    private Button ratingButtonSend;

    private Activity activity;

    private String consumerId;

    private float rating = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for image loading in setProfile and for the validation Toast in
        // onClick.
        this.activity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_rating, container);
        // Removes the dialog's title bar so only the inflated layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.loadViews(view);

        // Requires a user in ClientApplication; setProfile reads it without a null check.
        this.setProfile(ClientApplication.getInstance().getCokeUser());

        return view;
    }

    private void loadViews(View v) {
        this.imageProfile = (ImageView) v.findViewById(R.id.imageProfile);
        this.userName = (TextView) v.findViewById(R.id.tittleTwo);
        this.ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        this.ratingText = (TextView) v.findViewById(R.id.ratingText);
        this.ratingTitle = (FloatLabelLayout) v.findViewById(R.id.ratingTittle);
        this.ratingSubject = (FloatLabelLayout) v.findViewById(R.id.ratingSubject);
        this.ratingButtonSend = (Button) v.findViewById(R.id.ratingButtonSend);

        // A step size of 1 limits the rating to whole stars, so the (int) casts later drop
        // nothing.
        this.ratingBar.setStepSize(1);
        this.ratingBar.setOnRatingBarChangeListener(this);
        this.ratingButtonSend.setOnClickListener(this);
    }

    private void setProfile(CokeUser client){

        // If the user has no media, the image view keeps what the layout set. A media object with
        // no avatar shows the placeholder instead.
        if(client.getMedia() != null) {
            String logo = client.getMedia().getAvatar();
            if (logo == null) {
                imageProfile.setImageResource(R.drawable.placeholders_imagenes_bordeblanco);
            } else {
                ImageManager.loadRoundImage(activity,
                        ImageUtils.getImageDataToDownload(logo),
                        imageProfile,
                        R.color.white,
                        R.drawable.placeholders_imagenes_bordeblanco);
            }
        }

        userName.setText(client.getName());
        // consumerId is the stored user's id, and it is sent back through
        // RatingListener.setRating.
        consumerId = client.getId();

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = rating;
        int numStars = ratingBar.getNumStars();
        // For example, picking 3 stars on a 5-star bar shows the rate_stars_selected text followed
        // by " 3/5".
        ratingText.setText(getResources().getString(R.string.rate_stars_selected) + " " + (int) rating + "/" + numStars);

    }

    @Override
    public void onClick(View view) {

        String title = ratingTitle.getEditText().getText().toString();
        String comment = ratingSubject.getEditText().getText().toString();
        String msg = "";
        // The checks run in order: a zero rating is reported first, then a blank title. Only the
        // first failure is shown.
        if((int)rating == 0){
            msg=getResources().getString(R.string.rate_field_rate_error);
        } else if (title==null || title.trim().equalsIgnoreCase("")) {
            msg=getResources().getString(R.string.rate_fields_title_error);
        } else if (comment==null || comment.trim().equalsIgnoreCase("")){
            // A comment made only of whitespace is sent as an empty string rather than rejected.
            // For example, a rating of 4, the title "Good" and a comment of "  " pass 4, "Good"
            // and "".
            comment = "";
        }

        if (msg.equalsIgnoreCase("")) {
            // setRateListener must have been called before the user presses send, because listener
            // is used without a null check.
            listener.setRating(consumerId, (int) rating,title,comment);
            dismiss();
        } else {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }

    }

    public void setRateListener(RatingListener listener){
        this.listener = listener;
    }

}
