/*
 * Shows the client's name and round avatar from the profile_view layout and handles taps on two of
 * its views. A tap on the avatar opens a list dialog with gallery and camera items. Choosing one
 * builds a CameraActivity intent with square circular-crop settings and hands it to the registered
 * ProfileViewData listener. When the host later passes the result Intent to changeClientImage, the
 * picked file is base64-encoded into the user and uploaded. On success the avatar is redrawn from
 * the local file, the user is saved to preferences and passed back to the listener. A tap on the
 * legal-terms text opens a web screen directly. The view's context must be an Activity, and the
 * listener must be set before an upload succeeds, because onSuccessChangeImage calls it without a
 * null check.
 */
package com.melnedor.client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnedor.client.CameraActivity;
import com.melnedor.client.GenericWebActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.CustomSystemListDialog;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.managers.ProfileManager;
import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileView extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * ITEM_PHOTO and ITEM_CAMERA equal the positions of the two pairs added in
     * setItemsInCustomListDialog, so reordering that list changes which source each dialog item
     * selects.
     */
    public static final int ITEM_PHOTO = 0;

    public static final int ITEM_CAMERA = 1;

    public static final int CHANGE_IMAGE_REQUEST = 5879;

    public static final int EDIT_PROFILE_REQUEST = 5880;

    private Context context;

    private ImageView clientImage;

    private TextView clientName;

    private Activity activity;

    private ProfileViewData profileViewData;

    private TextView legalTermsText;

    /**
     * Sent as the CameraActivity width and height extras; equal values give a square crop, which
     * is then cut to a circle.
     */
    public static final int CROP_IMAGE_WIDTH = 640;

    public static final int CROP_IMAGE_HEIGHT = 640;

    public ProfileView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The cast requires the view to be created with an Activity context; any other context
        // makes construction throw ClassCastException.
        activity = (Activity) getContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children just added to this layout.
        View v = li.inflate(R.layout.profile_view, this, true);
        clientImage = (ImageView) v.findViewById(R.id.client_image);
        clientName = (TextView) v.findViewById(R.id.client_name);
        legalTermsText = (TextView) v.findViewById(R.id.legal_terms_text);

        clientImage.setOnClickListener(this);
        legalTermsText.setOnClickListener(this);
    }

    public void setClientName(String name) {
        this.clientName.setText(name);
    }

    public void setClientVisibility(int visibility) {
        this.clientName.setVisibility(visibility);
    }

    /**
     * Nothing changes when the user has no media object, so the previously shown image stays; a
     * null avatar shows the grey-bordered placeholder, and any other value is loaded as a round
     * image with that placeholder.
     */
    public void setImageProfile(CokeUser client) {
        if (client.getMedia() != null) {
            String logo = client.getMedia().getAvatar();
            if (logo == null) {
                clientImage.setImageResource(R.drawable.placeholders_imagenes_bordegris);
            } else {
                ImageManager.loadRoundImage(context, ImageUtils.getImageDataToDownload(logo), clientImage, R.color.white,
                    R.drawable.placeholders_imagenes_bordegris);
            }
        }
    }

    public void setProfileViewDataListener(ProfileViewData profileViewData) {
        this.profileViewData = profileViewData;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.client_image) {
            ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile",
                "act_profile_changeAvatar");
            // Passing this as the dialog listener routes the chosen item's index to
            // onClick(DialogInterface, int).
            Dialog dialog = CustomSystemListDialog.onCreateSystemListDialog(context, R.string.profile_edit_image_profile_title, setItemsInCustomListDialog(), this);
            dialog.show();
        } else if (view.getId() == R.id.legal_terms_text) {
            ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile",
                "act_profile_checkLegalTerms");
            loadLegalTerms();
        }
    }

    private List<Pair<Integer, Integer>> setItemsInCustomListDialog() {
        List<Pair<Integer, Integer>> items = new ArrayList<Pair<Integer, Integer>>();
        items.add(new Pair<Integer, Integer>(R.drawable.ic_photo_app, R.string.profile_edit_image_photo_option));
        items.add(new Pair<Integer, Integer>(R.drawable.ic_camera_app, R.string.profile_edit_image_camera_option));

        return items;
    }

    private void loadLegalTerms() {
        Bundle bundle = new Bundle();
        // The URL comes straight from the application's URL set, and GenericWebActivity is started
        // here; the listener's openLegalTerms is not called.
        bundle.putString("webView", ClientApplication.getInstance().getLoginRegisterUrl().getUrlLegalTermsClient());
        bundle.putString("actionBarTittle", this.getResources().getString(R.string.profile_legal_terms));
        bundle.putInt("actionBarIcon", R.drawable.ic_menu_help);
        bundle.putBoolean("showTutorial", false);
        Intent intent = new Intent(activity, GenericWebActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Size, circle-crop and slide-button extras are set for both items before the switch; an
        // index other than 0 or 1 leaves typeSource unset.
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("CameraActivity:widthImageSize", CROP_IMAGE_WIDTH);
        intent.putExtra("CameraActivity:heightImageSize", CROP_IMAGE_HEIGHT);
        intent.putExtra("CameraActivity:cropCircleImage", true);
        intent.putExtra("CameraActivity:showSlideButton", true);

        switch (which) {
            case ITEM_PHOTO:
                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_GALLERY);
                break;
            case ITEM_CAMERA:
                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_CAMERA);
                break;
            default:
                break;
        }

        // The view never starts the activity itself; it only hands the intent to the listener, so
        // with no listener the choice is dropped.
        if (profileViewData != null) {
            profileViewData.changeImageListener(intent);
        }
    }

    public void changeClientImage(Intent data, CokeUser cokeUser) {
        // The path is final so the anonymous handler can reuse it; the same local file is encoded
        // for upload and later drawn on success.
        final String pathImage = data.getStringExtra("CameraActivity:returnedItem");

        // The user object passed in is modified in place by buildNewImageCokeUser and that same
        // object is uploaded.
        ProfileManager.uploadAvatarUserClientProfile(activity, buildNewImageCokeUser(pathImage, cokeUser), new AsyncHandlerCheckErrorsLibrary() {
            @Override
            public void onSuccess(Object result) {
                ProfileView.this.onSuccessChangeImage(result, pathImage);
            }

            @Override
            public void onFailure(Context context, int code, String error, Object data) {
                // A failed upload only shows a short toast; the avatar on screen and the stored
                // credentials stay unchanged.
                Toast.makeText(ProfileView.this.context, ProfileView.this.context.getString(R.string.profile_no_changed_user_image), Toast.LENGTH_SHORT)
                    .show();
            }
        });
    }

    public void onSuccessChangeImage(Object result, String pathImage) {
        // The result is cast to the user type. The avatar is redrawn from the local file, not from
        // a server URL, so the new picture appears without a download.
        CokeUser cokeUser = (CokeUser) result;
        ImageManager.loadRoundImage(activity, new File(pathImage), clientImage, R.color.gray_light);
        saveUserLoginCredentials(cokeUser);
        profileViewData.updateCokeUser(cokeUser);
    }

    private CokeUser buildNewImageCokeUser(String path, CokeUser cokeUser) {
        // When encoding yields null or an empty string, the avatar field keeps its old value and
        // the user is still returned and uploaded.
        String image = ImageUtils.encodeImageBase64(new File(path));
        if (image != null && !image.isEmpty()) {
            cokeUser.setAvatar(image);
        }
        return cokeUser;
    }

    private void saveUserLoginCredentials(CokeUser cokeUser) {
        PreferencesManager.setBasicUserLoginCredentials(activity.getApplicationContext(), cokeUser);
    }

    /**
     * Host callbacks; of these, this class calls only changeImageListener and updateCokeUser.
     */
    public interface ProfileViewData {
        public void changeImageListener(Intent intent);

        public void updateCokeUser(CokeUser cokeUser);

        public void openLegalTerms();

        public void openPersonalDataListener();

    }

}
