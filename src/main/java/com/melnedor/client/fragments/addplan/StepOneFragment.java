/*
 * Lets the user pick the plan's image from the camera or the gallery through CameraActivity.
 * onActivityCreated takes the shared Plan from AddPlanActivity and wires both buttons, which
 * launch CameraActivity with the same size extras and request code, differing only in the source
 * type. A successful result stores the returned image path on the plan and moves the activity to
 * step two; any other result shows a toast. The plan is also saved into the instance state and,
 * when restored, handed back to the activity.
 */
package com.melnedor.client.fragments.addplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.CameraActivity;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.LogD;

/**
 * pantalla de pregunta de imagen
 */
public class StepOneFragment extends BaseFragmentPlan {

    Button btnCamera;
    Button btnReel;
    private ChangeSectionListener listener;

    /**
     * Bundle key under which onSaveInstanceState stores the serialized plan.
     */
    private String KEY_PLAN = "KEY_PLAN";
    Plan plan;
    /**
     * Request code passed for both the camera and the gallery launch.
     */
    private final static int RESULT_CAMERA = 123;

    public static BaseFragmentPlan newInstance(){
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planImage");
        return new StepOneFragment();
    }

    public StepOneFragment(){}

    @Override
    public void setChangeSectionListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_plan_step_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        plan =  ((AddPlanActivity)activity).getPlan();
        findViews();
        setListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_PLAN, plan);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null){
            // This runs after onActivityCreated, so the restored plan replaces the one read from
            // the activity and is then passed to the activity through updatePlan.
            plan= (Plan) savedInstanceState.getSerializable(KEY_PLAN);
            ((AddPlanActivity)activity).updatePlan(plan);
        }
    }

    private void findViews(){
        btnReel = (Button) getView().findViewById(R.id.btn_reel);
        btnCamera = (Button) getView().findViewById(R.id.btn_camera);
    }

    private void setListeners(){
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planImage_camera");
                Intent intent = new Intent(activity, CameraActivity.class);
                // The source type asks CameraActivity for a new photo; width and height give the
                // requested image size, and the slide button is hidden.
                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_CAMERA);
                intent.putExtra("CameraActivity:widthImageSize", Constants.IMAGE_WIDTH_NEW);
                intent.putExtra("CameraActivity:heightImageSize", Constants.IMAGE_HEIGHT_NEW);
                intent.putExtra("CameraActivity:showSlideButton", false);
                startActivityForResult(intent, RESULT_CAMERA);
            }
        });

        btnReel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planImage_gallery");
                Intent intent = new Intent(activity, CameraActivity.class);
                // Same extras as the camera button except the source type, which selects the
                // gallery.
                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_GALLERY);
                intent.putExtra("CameraActivity:widthImageSize", Constants.IMAGE_WIDTH_NEW);
                intent.putExtra("CameraActivity:heightImageSize", Constants.IMAGE_HEIGHT_NEW);
                intent.putExtra("CameraActivity:showSlideButton", false);
                startActivityForResult(intent, RESULT_CAMERA);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode decides the branch; the image path comes back in the
        // "CameraActivity:returnedItem" extra.
        if (resultCode == (Activity.RESULT_OK)) {
            String pathImage = data.getStringExtra("CameraActivity:returnedItem");
            LogD.d("X-NET", "IMAGEN ["+pathImage+"]");
            plan.setImage(pathImage);
            LogD.d("X-NET", "Plan [" + plan.toString() + "]");
            goStepTwo();

        }else {
            // Cancelling the camera or gallery keeps the user on this step with a short toast.
            Toast.makeText(getActivity(), this.getResources().getString(R.string.step_one_no_picture), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Moves on through the activity's updateSectionFromIntent rather than the change-section
     * listener.
     */
    private void goStepTwo() {
        ((AddPlanActivity)activity).updateSectionFromIntent(AddPlanActivity.STEP_TWO);
    }

}
