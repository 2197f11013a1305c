/*
 * Shows the plan's image as the first step of creating a plan and lets the user replace it through
 * CameraActivity. When the activity is created, it takes the plan from the host AddPlanActivity,
 * looks up its views, and picks a locked or an editable display from the plan's editable fields
 * before wiring the buttons. Changing the photo opens a two-item dialog, and the chosen index sets
 * which source CameraActivity opens. The path that comes back is stored on the plan and shown, and
 * the Next button appears. Next hands control to the section listener, which must be set before
 * the button is pressed.
 */
package com.melnedor.client.fragments.addplan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.CameraActivity;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.CustomSystemListDialog;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.constants.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of the first screen of a plans creation
 */
public class StepOneFragmentPreloadedPlans extends BaseFragmentPlan {

    /**
     * Indices of the dialog items, compared with the dialog callback's "which". They must match
     * the order in setItemsInCustomListDialog, where the photo item is added first and the camera
     * item second.
     */
    public static final int ITEM_PHOTO = 0;
    public static final int ITEM_CAMERA = 1;
    /**
     * Change section listener
     */
    private ChangeSectionListener listener;
    /**
     * Plan being edited.
     */
    private Plan plan;

    private static final int RESULT_CAMERA = 123;

    private ImageView imagePlan;
    private TextView lockedPlan;
    private TextView imageTitleText;
    Button btnChangePhoto;
    Button btnNext;

    /**
     * Empty public constructor, which Android needs to re-create the fragment.
     */
    public StepOneFragmentPreloadedPlans() {
    }

    /**
     * Records the screen in analytics each time an instance is made, then returns a fragment with
     * no arguments.
     */
    public static BaseFragmentPlan newInstance() {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planImage");
        return new StepOneFragmentPreloadedPlans();
    }

    @Override
    public void setChangeSectionListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_step_one_preloaded_plans, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host activity to be an AddPlanActivity, because the cast fails otherwise.
        plan = ((AddPlanActivity) activity).getPlan();

        // Order matters: plan must be set and the views found before setViews and setListeners
        // read them.
        findViews();
        setViews();
        setListeners();
    }

    private void findViews() {
        imagePlan = (ImageView) getView().findViewById(R.id.image_plan);
        btnChangePhoto = (Button) getView().findViewById(R.id.btn_change_photo);
        btnNext = (Button) getView().findViewById(R.id.btn_next);
        lockedPlan = (TextView) getView().findViewById(R.id.locked_plan);
        imageTitleText = (TextView) getView().findViewById(R.id.image_title_text);
    }

    private void setViews() {
        // The image is locked only when the plan has an editable-fields list that lacks "media". A
        // null list leaves the image editable.
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("media")) {
            setLockedImage();
        } else {
            setEditableImage();
        }
    }

    private void setLockedImage() {
        btnChangePhoto.setVisibility(View.GONE);
        lockedPlan.setVisibility(View.VISIBLE);
        imageTitleText.setText(R.string.step_one_image);
        // A plan without media keeps the placeholder of the layout.
        if (plan.getMedia() != null) loadImage();
    }

    private void setEditableImage() {
        // The media ticket may be a local file path or a remote image id. An existing file is
        // loaded directly, and anything else is downloaded through loadImage. Next is shown only
        // when an image exists. A non-null media must have a non-null ticket, since isEmpty is
        // called on it.
        if (plan.getMedia() != null && !plan.getMedia().getTicket().isEmpty()) {
            File imgFile = new File(plan.getMedia().getTicket());
            if (imgFile.isFile()) {
                ImageManager.loadImage(activity, imgFile, imagePlan, R.drawable.image_placeholder_planes);
            } else {
                loadImage();
            }
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
        btnChangePhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a download request sized to the new-image dimensions, using the same placeholder
     * while loading and on error, keyed by the media ticket. It needs plan.getMedia() to be
     * non-null.
     */
    private void loadImage() {
        ImageDataToDownload imageData = new ImageDataToDownload();
        imageData.setWidth(String.valueOf(Constants.IMAGE_WIDTH_NEW));
        imageData.setHeight(String.valueOf(Constants.IMAGE_HEIGHT_NEW));
        imageData.setImageDefault(R.drawable.image_placeholder_planes);
        imageData.setImageError(R.drawable.image_placeholder_planes);
        imageData.setImageId(plan.getMedia().getTicket());
        ImageManager.loadImage(activity, imagePlan, imageData);
    }

    private void setListeners() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goStepTwo();
            }
        });

        btnChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show dialog with options
                List<Pair<Integer, Integer>> items = setItemsInCustomListDialog();

                // The items are passed in list order, so the index the user taps equals the list
                // position matched against ITEM_PHOTO and ITEM_CAMERA.
                Dialog diag = CustomSystemListDialog.onCreateSystemListDialog(activity, R.string.step_one_change_plan_image_title, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Get a picture
                        Intent intent = new Intent(activity, CameraActivity.class);
                        // The size extras and the hidden slide button apply to both sources. Only
                        // typeSource differs between the cases below.
                        intent.putExtra("CameraActivity:widthImageSize", Constants.IMAGE_WIDTH_NEW);
                        intent.putExtra("CameraActivity:heightImageSize", Constants.IMAGE_HEIGHT_NEW);
                        intent.putExtra("CameraActivity:showSlideButton", false);

                        switch (which) {
                            case ITEM_PHOTO:
                                //Load photo from album
                                ClientApplication.getInstance().getAnalyticsManager().pushEventValues(
                                        "Plan", "act_planImage_gallery");
                                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_GALLERY);
                                break;
                            case ITEM_CAMERA:
                                //Open camera
                                ClientApplication.getInstance().getAnalyticsManager().pushEventValues(
                                        "Plan", "act_planImage_camera");
                                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_CAMERA);
                                break;
                        }
                        // The chosen image comes back through onActivityResult.
                        startActivityForResult(intent, RESULT_CAMERA);

                    }
                });
                diag.show();
            }
        });
    }

    /**
     * Sets the items in the custom list dialog.
     *
     * @return the list
     */
    private List<Pair<Integer, Integer>> setItemsInCustomListDialog() {

        // Each pair is an icon and a label. Keep this order in step with ITEM_PHOTO and
        // ITEM_CAMERA.
        List<Pair<Integer, Integer>> items = new ArrayList<>();


        items.add(new Pair<>(R.drawable.ic_photo_app, R.string.profile_edit_image_photo_option));
        items.add(new Pair<>(R.drawable.ic_camera_app, R.string.profile_edit_image_camera_option));

        return items;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than OK, including the user backing out, only shows a toast. The plan
        // keeps its previous image and Next keeps its visibility.
        if (resultCode == Activity.RESULT_OK) {
            String pathImage = data.getStringExtra("CameraActivity:returnedItem");
            // The returned path becomes the plan's image and is loaded from the file. Next is
            // revealed because the plan now has a picture.
            plan.setImage(pathImage);
            File imgFile = new File(pathImage);
            ImageManager.loadImage(activity, imgFile, imagePlan, R.drawable.image_placeholder_planes);
            btnNext.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.step_one_no_picture), Toast.LENGTH_SHORT).show();
        }
    }

    private void goStepTwo() {
        // Requires setChangeSectionListener to have been called, since listener is used without a
        // check.
        listener.setChangeSection(AddPlanActivity.STEP_TWO);
    }

}
