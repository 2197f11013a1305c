/*
 * End-to-end Robolectric tests of plan creation against the backend child process. Each test logs
 * in through AppRun to reach home, opens the add-plan wizard from the menu or a template from the
 * drawer, and drives each step by typing, clicking and answering dialogs. It waits in step for the
 * expected fragment before touching that step's views. Photos are simulated by answerCamera,
 * answerPicker and handBack, which write a JPEG where CameraActivity asked, confirm the crop
 * screen and hand results back by hand. Publication is checked in My plans after the wizard's
 * result reaches home. Native graphics mode makes bitmaps, screenshots and pixel colours real.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedor.client.fragments.addplan.StepFiveFragment;
import com.melnedor.client.fragments.addplan.StepFourFragment;
import com.melnedor.client.fragments.addplan.StepOneFragment;
import com.melnedor.client.fragments.addplan.StepOneFragmentPreloadedPlans;
import com.melnedor.client.fragments.addplan.StepPreviewFragment;
import com.melnedor.client.fragments.addplan.StepThreeFragment;
import com.melnedor.client.fragments.addplan.StepTwoFragment;
import com.melnedor.client.fragments.addplan.StepZeroFragment;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Creating a plan: the add-plan wizard, its photo, preview and publish; from a template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePlanTest extends AppTest {

    /**
     * Walks every wizard screen with a new plan, then checks the published plan field by field on
     * home and that two other home lists pick it up.
     */
    @Test
    public void newPlanThroughTheWizardIsPublished() throws Exception {
        MainActivity main = home();
        FragmentActivity wizard = openWizard(main);

        // 0: the plan types from plans/type, kept for the later steps
        ListView types = (ListView) wizard.findViewById(R.id.category_list);
        // Both the list and the stored plan types must hold the backend's four types.
        assertEquals(4, types.getAdapter().getCount());
        assertEquals(4, PreferencesManager.getPlanTypes(wizard).size());
        // Position 1 is the second type; the published plan's type id is checked against it at the
        // end.
        click(types, 1);
        step(wizard, StepOneFragment.class);

        // 1: the image, from the camera, cropped
        wizard.findViewById(R.id.btn_camera).performClick();
        // A 1600x1200 camera photo is cropped to the wizard's size before step two appears.
        answerCamera(wizard, true, 1600, 1200);
        step(wizard, StepTwoFragment.class);

        // 2: title, description, prices
        type(wizard, R.id.edit_title, "Two tapas for one");
        type(wizard, R.id.edit_description, "Every tapa of the menu, two for the price of one.");
        // Prices are typed as text; the published plan must carry 10 and 7.5 as doubles.
        type(wizard, R.id.edit_originalPrice, "10");
        type(wizard, R.id.edit_discountPrice, "7.5");
        wizard.findViewById(R.id.btn_next).performClick();
        step(wizard, StepThreeFragment.class);

        // 3: dates, hours, week days
        pickDate(wizard, R.id.btn_date_init, 1);
        pickDate(wizard, R.id.btn_date_end, 10);
        // Only the start hour is set through the time dialog; the published end hour is checked to
        // be 23:59.
        wizard.findViewById(R.id.btn_hour_init).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hour.updateTime(12, 30);
        hour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking toggles the two week-day boxes; their resulting state shows in the preview
        // schedule and the published day string.
        wizard.findViewById(R.id.check_monday).performClick();
        wizard.findViewById(R.id.check_sunday).performClick();
        wizard.findViewById(R.id.btn_next).performClick();
        step(wizard, StepFourFragment.class);

        // 4: target
        wizard.findViewById(R.id.chk_onlyFans).performClick();
        wizard.findViewById(R.id.chk_redeem).performClick();
        // A leading zero is dropped as soon as it is typed, so the field reads 25 without leaving
        // the step.
        type(wizard, R.id.edit_stock, "025");
        assertEquals("25", text(wizard, R.id.edit_stock));
        type(wizard, R.id.edit_url, "www.example.com/tapas");
        wizard.findViewById(R.id.btn_next).performClick();
        step(wizard, StepFiveFragment.class);

        // 5: a category from categories/list
        checkCategory(wizard, 0);
        wizard.findViewById(R.id.btn_next).performClick();
        step(wizard, StepPreviewFragment.class);

        // 6: the preview shows the ticket and every field
        assertEquals("Two tapas for one", text(wizard, R.id.txt_plan_title));
        assertEquals("FOOD & DRINK", text(wizard, R.id.txt_plan_category));
        assertTrue(text(wizard, R.id.txt_plan_address).startsWith("Tapas"));
        assertEquals("Every tapa of the menu, two for the price of one.", text(wizard, R.id.txt_plan_description));
        // Only prefixes are checked, so currency symbols and decimal formatting are left to the
        // app.
        assertTrue(text(wizard, R.id.txt_plan_price).startsWith("10"));
        assertTrue(text(wizard, R.id.txt_plan_price_discount).startsWith("7"));
        assertTrue(text(wizard, R.id.remainPlans).contains("25"));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.txt_plan_only_fans).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.redeemPlan).getVisibility());
        assertEquals("http://www.example.com/tapas", text(wizard, R.id.txt_url_promo));
        // Monday off: the days start with Tuesday's name and the text keeps its full stop.
        String schedule = text(wizard, R.id.txt_plan_schedule);
        // The schedule text is passed as the assertion message, so a failure shows it in full.
        assertTrue(schedule, schedule.startsWith(wizard.getString(R.string.tuestay)) && schedule.endsWith("12:30 a 23:59."));
        // Written under target for looking at by eye; nothing reads it back.
        AppRun.screenshot(wizard, new File("target/createplan-preview.png"));

        // Sliding to the end publishes; home then shows My plans with the new plan.
        slide(wizard);
        // Publishing runs in the background; the wizard finishes once the upload has succeeded.
        AppRun.await(wizard::isFinishing);
        assertEquals(wizard.getString(R.string.plan_upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wizard).getResultCode());
        // Home gets the wizard's RESULT_OK by hand, which makes it show My plans with the new
        // plan.
        Shadows.shadowOf(main).receiveResult(wizard.getIntent(), Activity.RESULT_OK, null);
        AppRun.await(() -> myPlan(main, "Two tapas for one") != null);
        // It holds what the wizard sent, the cropped photo included.
        Plan published = myPlan(main, "Two tapas for one");
        // Type, category, prices and stock come back from the backend as the wizard set them.
        assertEquals("pt-price", published.getPlanType().getId());
        assertEquals("cat-food", published.getCategory().getId());
        assertEquals(Double.valueOf(10), published.getPrice());
        assertEquals(Double.valueOf(7.5), published.getDiscountPrice());
        assertEquals(Integer.valueOf(25), published.getStock());
        // The day string is compared as stored after the two week-day clicks.
        assertEquals("0111110", published.getSchedule().getStringDays());
        assertEquals("12:30", published.getSchedule().getStartHour());
        assertEquals("23:59", published.getSchedule().getEndHour());
        assertTrue(published.isOnlyFans() && published.isRedeemable() && !published.isOver18());
        assertEquals("http://www.example.com/tapas", published.getUrlPromo());
        // The ticket must be an uploaded image id, not one starting with img-cat, showing the
        // cropped photo was sent.
        assertTrue(published.getMedia().getTicket().startsWith("img-") && !published.getMedia().getTicket().startsWith("img-cat"));
        // Plans around me and Statistics count it too.
        menu(main, 1);
        AppRun.await(() -> titles(main, R.id.plan_list).contains("Two tapas for one"));
        menu(main, 6);
        AppRun.await(() -> titles(main, R.id.stats_list).contains("Two tapas for one"));
    }

    /**
     * Each step's checks must keep the wizard on that step; step after each refusal confirms the
     * same fragment is still shown.
     */
    @Test
    public void wizardRefusesBadFieldsAndStays() throws Exception {
        FragmentActivity wizard = openWizard(home());
        click((ListView) wizard.findViewById(R.id.category_list), 0);
        step(wizard, StepOneFragment.class);
        wizard.findViewById(R.id.btn_reel).performClick();
        // A 1200x1100 gallery photo gets the wizard past step one.
        answerCamera(wizard, false, 1200, 1100);

        // 2: title and description are required, the title at most 35 characters
        step(wizard, StepTwoFragment.class);
        // Next with both fields empty sets an error on each field at once.
        wizard.findViewById(R.id.btn_next).performClick();
        assertEquals(wizard.getString(R.string.plan_error_need_title), error(wizard, R.id.edit_title));
        assertEquals(wizard.getString(R.string.plan_error_need_description), error(wizard, R.id.edit_description));
        // This title has 40 characters, five over the limit named in the error.
        type(wizard, R.id.edit_title, "A title that is far too long to be shown");
        type(wizard, R.id.edit_description, "Any description");
        wizard.findViewById(R.id.btn_next).performClick();
        assertEquals(wizard.getString(R.string.plan_error_max_chars, 35), error(wizard, R.id.edit_title));
        step(wizard, StepTwoFragment.class);
        // With its spaces the title is 15 characters, within the limit either way.
        type(wizard, R.id.edit_title, "  Short title  ");
        // a price box holds a number or nothing
        type(wizard, R.id.edit_originalPrice, ".");
        type(wizard, R.id.edit_discountPrice, "12,5");
        wizard.findViewById(R.id.btn_next).performClick();
        assertEquals(wizard.getString(R.string.plan_error_number), error(wizard, R.id.edit_originalPrice));
        assertEquals(wizard.getString(R.string.plan_error_number), error(wizard, R.id.edit_discountPrice));
        step(wizard, StepTwoFragment.class);
        // An empty original price is accepted, as is a dotted decimal discount.
        type(wizard, R.id.edit_originalPrice, "");
        type(wizard, R.id.edit_discountPrice, "12.5");
        wizard.findViewById(R.id.btn_next).performClick();

        // 3: both dates are required, the end not before the start
        step(wizard, StepThreeFragment.class);
        // With no dates at all, the start-date alert comes first.
        wizard.findViewById(R.id.btn_next).performClick();
        assertAlert(wizard, R.string.step_three_date_init_mandatory);
        // a start date picker closed without a choice leaves the start unset
        wizard.findViewById(R.id.btn_date_init).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // An end date with the start still unset still gives the start-date alert.
        pickDate(wizard, R.id.btn_date_end, 2);
        wizard.findViewById(R.id.btn_next).performClick();
        assertAlert(wizard, R.string.step_three_date_init_mandatory);
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof StepThreeFragment);
        // A start on day 5 with the end on day 2 is refused; moving the end to day 6 lets the step
        // pass.
        pickDate(wizard, R.id.btn_date_init, 5);
        wizard.findViewById(R.id.btn_next).performClick();
        assertAlert(wizard, R.string.step_three_date_end_must_be_bigger);
        pickDate(wizard, R.id.btn_date_end, 6);
        wizard.findViewById(R.id.btn_next).performClick();

        // 4: a promo address must be an address
        step(wizard, StepFourFragment.class);
        // Words without a dot or scheme are refused; an empty URL then passes.
        type(wizard, R.id.edit_url, "not an address");
        wizard.findViewById(R.id.btn_next).performClick();
        assertEquals(wizard.getString(R.string.no_url_valid), error(wizard, R.id.edit_url));
        step(wizard, StepFourFragment.class);
        type(wizard, R.id.edit_url, "");
        wizard.findViewById(R.id.btn_next).performClick();

        // 5: a category is required
        step(wizard, StepFiveFragment.class);
        ListView categories = (ListView) wizard.findViewById(R.id.category_list);
        // Waits until the adapter holds more than two rows, taken as the backend's categories
        // having arrived.
        AppRun.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 2);
        // Next with no category ticked shows the mandatory alert and stays on step five.
        wizard.findViewById(R.id.btn_next).performClick();
        assertAlert(wizard, R.string.step_five_category_mandatory);
        step(wizard, StepFiveFragment.class);
    }

    /**
     * A fixed template goes straight to the preview; the first upload fails offline, the second
     * succeeds, and the plan keeps its template id.
     */
    @Test
    public void fixedTemplateGoesToThePreviewAndPublishesAfterAFailedUpload() throws Exception {
        MainActivity main = home();
        FragmentActivity wizard = openTemplate(main, "Coffee of the day for 1 \u20ac");
        step(wizard, StepPreviewFragment.class);
        assertEquals("Coffee of the day for 1 \u20ac", text(wizard, R.id.txt_plan_title));
        assertEquals("About the coffee", text(wizard, R.id.txt_url_promo));

        // Without a connection the upload fails and the slider can be used again.
        ConnectivityManager connectivity = (ConnectivityManager) wizard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the second upload.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        slide(wizard);
        AppRun.await(() -> wizard.getString(R.string.plan_upload_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the slider, the second child of the unlock button, is enabled again
        // and the progress bar hidden, so publishing can be retried.
        assertTrue(((ViewGroup) wizard.findViewById(R.id.unlockButton)).getChildAt(1).isEnabled());
        assertEquals(View.GONE, wizard.findViewById(R.id.progressBar).getVisibility());
        assertTrue(!wizard.isFinishing());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        slide(wizard);
        AppRun.await(wizard::isFinishing);
        assertEquals(wizard.getString(R.string.plan_upload_success), ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(main).receiveResult(wizard.getIntent(), Activity.RESULT_OK, null);
        AppRun.await(() -> myPlan(main, "Coffee of the day for 1 \u20ac") != null);
        // The template id is carried into the published plan.
        assertEquals("tpl-coffee", myPlan(main, "Coffee of the day for 1 \u20ac").getTemplateOrigin());
    }

    /**
     * An editable template: only the fields it lists can be changed, the rest show filled and
     * disabled.
     */
    @Test
    public void editableTemplateLocksTheFieldsItDoesNotList() throws Exception {
        MainActivity main = home();
        FragmentActivity wizard = openTemplate(main, "Happy hour");

        // The template's image, which may be changed ("media" is editable).
        step(wizard, StepOneFragmentPreloadedPlans.class);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.btn_change_photo).getVisibility());
        // The template's image must already be drawn; assertShows redraws until the centre pixel
        // has the expected colour.
        assertShows(wizard.findViewById(R.id.image_plan), 0xFFFF7043);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.btn_next).getVisibility());
        wizard.findViewById(R.id.btn_change_photo).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses the camera entry of the change-photo dialog by the fragment's public position
        // constant.
        choice.getListView().performItemClick(null, StepOneFragmentPreloadedPlans.ITEM_CAMERA, 0);
        // A 1000x907 photo already has the wizard's crop size.
        answerCamera(wizard, true, 1000, 907);
        wizard.findViewById(R.id.btn_next).performClick();

        // 2: title, description and discount editable; the prices locked
        step(wizard, StepTwoFragment.class);
        assertEquals("Happy hour", text(wizard, R.id.edit_title));
        assertTrue(wizard.findViewById(R.id.edit_title).isEnabled());
        assertTrue(wizard.findViewById(R.id.edit_discountPercent).isEnabled());
        // Original and discount prices are locked while the discount percent stays editable.
        assertTrue(!wizard.findViewById(R.id.edit_originalPrice).isEnabled());
        assertTrue(!wizard.findViewById(R.id.edit_discountPrice).isEnabled());
        assertEquals(wizard.getString(R.string.step_two_original_price_locked), text(wizard, R.id.txt_originalPrice));
        type(wizard, R.id.edit_title, "Happy hour at Tapas Sol");
        wizard.findViewById(R.id.btn_next).performClick();

        // 3: dates and schedule editable, filled from the template
        step(wizard, StepThreeFragment.class);
        assertTrue(wizard.findViewById(R.id.btn_date_init).isEnabled());
        assertTrue(wizard.findViewById(R.id.btn_hour_init).isEnabled());
        // The start hour comes filled from the template.
        assertTrue(text(wizard, R.id.btn_hour_init).contains("18:00"));
        wizard.findViewById(R.id.btn_next).performClick();

        // 4: only the stock editable
        step(wizard, StepFourFragment.class);
        assertTrue(!wizard.findViewById(R.id.chk_onlyFans).isEnabled());
        assertTrue(!wizard.findViewById(R.id.chk_age).isEnabled());
        assertTrue(!wizard.findViewById(R.id.chk_redeem).isEnabled());
        assertTrue(!wizard.findViewById(R.id.edit_url).isEnabled());
        assertTrue(wizard.findViewById(R.id.edit_stock).isEnabled());
        // Stock comes filled with 50 from the template and is lowered to 40, which the published
        // plan must carry.
        assertEquals("50", text(wizard, R.id.edit_stock));
        type(wizard, R.id.edit_stock, "40");
        wizard.findViewById(R.id.btn_next).performClick();

        // 5: the category locked to the template's
        step(wizard, StepFiveFragment.class);
        ListView categories = (ListView) wizard.findViewById(R.id.category_list);
        AppRun.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 2);
        assertEquals(wizard.getString(R.string.step_five_select_category_locked), text(wizard, R.id.txt_title));
        // Counts data rows only: the adapter count minus header and footer views must leave
        // exactly the template's one category.
        assertEquals(1, categories.getAdapter().getCount() - categories.getHeaderViewsCount() - categories.getFooterViewsCount());
        wizard.findViewById(R.id.btn_next).performClick();

        step(wizard, StepPreviewFragment.class);
        slide(wizard);
        AppRun.await(wizard::isFinishing);
        Shadows.shadowOf(main).receiveResult(wizard.getIntent(), Activity.RESULT_OK, null);
        AppRun.await(() -> myPlan(main, "Happy hour at Tapas Sol") != null);
        Plan published = myPlan(main, "Happy hour at Tapas Sol");
        assertEquals("tpl-happy", published.getTemplateOrigin());
        assertEquals(Integer.valueOf(40), published.getStock());
        assertEquals("cat-food", published.getCategory().getId());
    }

    /**
     * Camera cancelled, then a gallery pick too small for the crop that is picked again, ending
     * with the crop file used as the plan image.
     */
    @Test
    public void photoIsPickedAndCroppedOrCancelled() throws Exception {
        FragmentActivity wizard = openWizard(home());
        click((ListView) wizard.findViewById(R.id.category_list), 2);
        step(wizard, StepOneFragment.class);

        // Closing the camera without a photo returns nothing; the step stays.
        wizard.findViewById(R.id.btn_camera).performClick();
        // The CameraActivity intent the wizard started; CameraActivity in turn starts the system
        // capture.
        Intent cameraIntent = Shadows.shadowOf(wizard).getNextStartedActivity();
        Activity camera = camera(cameraIntent);
        Intent capture = Shadows.shadowOf(camera).getNextStartedActivity();
        // Cancelling the capture makes CameraActivity finish at once with RESULT_CANCELED.
        Shadows.shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(camera).getResultCode());
        // The cancelled result shows the no-picture toast and leaves the wizard on step one.
        handBack(wizard, cameraIntent, camera);
        assertEquals(wizard.getString(R.string.step_one_no_picture), ShadowToast.getTextOfLatestToast());
        step(wizard, StepOneFragment.class);

        // From the gallery, a crop smaller than 584x530 asks first; Cancel picks again.
        wizard.findViewById(R.id.btn_reel).performClick();
        cameraIntent = Shadows.shadowOf(wizard).getNextStartedActivity();
        camera = camera(cameraIntent);
        // 600x500 is below the 584x530 minimum in height (500 < 530), so CameraActivity asks
        // before saving instead of finishing.
        answerPicker(camera, false, 600, 500);
        assertTrue(!camera.isFinishing());
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.dialog_crop_small_image, 584, 530),
                Shadows.shadowOf(question).getMessage().toString());
        // Cancel keeps CameraActivity open, so a second pick can follow without starting it again.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // 1600x1200 exceeds the minimum on both sides; the crop is saved without asking.
        answerPicker(camera, false, 1600, 1200);
        assertTrue(camera.isFinishing());

        // The cropped file, at the wizard's 1000x907, becomes the plan's image.
        String path = handBack(wizard, cameraIntent, camera).getStringExtra("CameraActivity:returnedItem");
        // The crop is scaled to the width and height the wizard asked for.
        assertEquals(1000, size(path)[0]);
        assertEquals(907, size(path)[1]);
        step(wizard, StepTwoFragment.class);
        // The wizard's plan keeps that same path as its image.
        assertEquals(path, ((AddPlanActivity) wizard).getPlan().getImage());
    }

    @Test
    public void smallCropQuestionFollowsTheShape() throws Exception {
        // A 560x560 photo: a circle (avatar, logo) is big enough, a plan's 1000:907 crop (560x508) is not.
        Intent circle = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("CameraActivity:typeSource", 563).putExtra("CameraActivity:widthImageSize", 640)
                .putExtra("CameraActivity:cropCircleImage", true);
        // With cropCircleImage set, a 560x560 pick finishes without the small-image question and
        // keeps its 560 width.
        Activity camera = camera(circle);
        answerPicker(camera, false, 560, 560);
        assertTrue(camera.isFinishing());
        assertEquals(560, size(Shadows.shadowOf(camera).getResultIntent().getStringExtra("CameraActivity:returnedItem"))[0]);

        Intent plan = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("CameraActivity:typeSource", 562).putExtra("CameraActivity:widthImageSize", 1000)
                .putExtra("CameraActivity:heightImageSize", 907);
        camera = camera(plan);
        // The camera path asks the same small-crop question as the gallery path.
        answerPicker(camera, true, 560, 560);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(!camera.isFinishing());
        // Save keeps the small crop.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        // A height still below 530 shows the small crop was kept rather than scaled up.
        assertTrue(size(Shadows.shadowOf(camera).getResultIntent().getStringExtra("CameraActivity:returnedItem"))[1] < 530);
    }

    /**
     * Plan types the backend answers after the wizard was stopped, or after it was recreated, must
     * still bring up step zero.
     */
    @Test
    public void planTypesAnsweredAfterTheWizardWasLeftOrTurned() throws Exception {
        MainActivity main = home();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add_plan);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        // Left before the plan types come: the first step is there on return.
        ActivityController<AddPlanActivity> left = Robolectric.buildActivity(AddPlanActivity.class, started).create().start().resume();
        // Paused, saved and stopped before the types arrive.
        left.pause().saveInstanceState(new Bundle()).stop();
        // Polls the stored types, which the app writes once the backend answers.
        AppRun.await(() -> PreferencesManager.getPlanTypes(main).size() > 0);
        step(left.restart().resume().get(), StepZeroFragment.class);

        // Turned before they come (none kept yet, as on a fresh install): the new screen shows it.
        PreferencesManager.setPlanTypes(main, new ArrayList<>());
        ActivityController<AddPlanActivity> turned = Robolectric.buildActivity(AddPlanActivity.class, started)
                .create().start().resume().recreate();
        AppRun.await(() -> PreferencesManager.getPlanTypes(main).size() > 0);
        step(turned.get(), StepZeroFragment.class);
    }

    @Test
    public void aPathInThePickersAnswerOutsideThePicturesIsNotWritten() throws Exception {
        // A gallery answer whose "result" extra names a file elsewhere: the photo is copied to the
        // app's own picture, and that file stays as it was.
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        // Known content to compare against after the answer has been handled.
        java.nio.file.Files.write(other.toPath(), "keep".getBytes("UTF-8"));
        Activity camera = camera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("CameraActivity:typeSource", 563));
        ShadowActivity shadow = Shadows.shadowOf(camera);
        File picked = photo(new File(camera.getCacheDir(), "gallery-answer.jpg"), 600, 600);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)).putExtra("result", other.getPath()));
        final Intent[] crop = new Intent[1];
        // Waiting for the crop intent shows CameraActivity has handled the answer before the file
        // is checked.
        AppRun.await(() -> (crop[0] = shadow.getNextStartedActivity()) != null);
        assertEquals("keep", new String(java.nio.file.Files.readAllBytes(other.toPath()), "UTF-8"));
        // The crop reads from a file in the app's external Pictures directory, not from the path
        // given in the extra.
        assertEquals(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(),
                new File(crop[0].getData().getPath()).getParent());
    }

    // ---- helpers

    /** Logs in as the admin with one place and finishes the tutorial: home. */
    private static MainActivity home() throws Exception {
        // A last known fix is set before login, for screens that ask for one when they start.
        AppRun.giveLocation(40.4168, -3.7038);
        Activity screen = AppRun.logIn("admin@example.com", "secret1");
        // A login may land on the tutorial; its finish button leads to home.
        if (screen instanceof TutorialActivity) {
            screen.findViewById(R.id.finish_tutorial_button).performClick();
            screen = AppRun.next(screen);
        }
        // A fix reaches the GPS tracker the home screen started.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to listeners already registered, which the earlier
        // last known fix does not.
        Shadows.shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The cast fails if the screen reached is not home.
        return (MainActivity) screen;
    }

    private static FragmentActivity openWizard(MainActivity main) throws Exception {
        // The add-plan menu item starts the wizard, which must open on step zero.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add_plan);
        FragmentActivity wizard = (FragmentActivity) AppRun.next(main);
        step(wizard, StepZeroFragment.class);
        return wizard;
    }

    /** Waits until the wizard shows the step. */
    private static void step(FragmentActivity wizard, Class<?> type) throws Exception {
        // A step counts as shown only when its fragment is in the content frame and has created
        // its view, so its widgets can be found.
        AppRun.await(() -> {
            Fragment shown = wizard.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
            return type.isInstance(shown) && shown.getView() != null;
        });
    }

    /** Opens Suggested plans and taps the template with the title. */
    private static FragmentActivity openTemplate(MainActivity main, String title) throws Exception {
        // Drawer position 3 opens Suggested plans.
        menu(main, 3);
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Waits for the templates; the title's index among the Plan items becomes the click
        // position.
        AppRun.await(() -> titles(main, R.id.listview).contains(title));
        int position = titles(main, R.id.listview).indexOf(title);
        list.performItemClick(null, position, position);
        return (FragmentActivity) AppRun.next(main);
    }

    /** The plan with the title in My plans, once it shows. */
    private static Plan myPlan(MainActivity main, String title) {
        // Returns null while My plans is not on screen or has no adapter yet, so await can poll
        // it.
        ListView list = (ListView) main.findViewById(R.id.my_plan_list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Plan plan = (Plan) list.getAdapter().getItem(i);
            if (title.equals(plan.getTitle())) {
                return plan;
            }
        }
        return null;
    }

    private static String error(Activity screen, int id) {
        // The error text the field shows, or null when it has none.
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The alert shows the message; it is accepted. */
    private static void assertAlert(Activity screen, int message) {
        // Idles first so the alert posted by the click is shown, and again after accepting so the
        // accept's effects run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(message), Shadows.shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view until its centre has the colour: the image loader only goes on when its
     * drawable is drawn, as the screen would each frame.
     */
    private static void assertShows(View view, int color) throws Exception {
        // The bitmap is made once at the view's current size, so the view must already be laid
        // out.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        AppRun.await(() -> {
            view.draw(new Canvas(drawn));
            // Checks the centre pixel; while the loader still shows something else, the check
            // fails and await draws again.
            return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2) == color;
        });
    }

    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the date picker of the button and sets today plus the given days. */
    private static void pickDate(Activity wizard, int button, int days) {
        wizard.findViewById(button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Counts from the real current date, so offsets give days after today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are zero-based, which is what updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle delivers the chosen date to the wizard before the caller goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the categories of step 5 and ticks the one at the position. */
    private static void checkCategory(FragmentActivity wizard, int position) throws Exception {
        ListView list = (ListView) wizard.findViewById(R.id.category_list);
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The list is measured and laid out by hand so its rows exist as child views.
        layout(list);
        // Header views come first and getChildAt counts from the first visible position; for
        // example one header, position 0 and first visible 0 give child 1.
        View row = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
        row.findViewById(R.id.chk_option).performClick();
        // Laid out again so the ticked state is applied before Next.
        layout(list);
    }

    /** Drags the slider of the preview from its start to its end. */
    private static void slide(Activity wizard) {
        ViewGroup publish = (ViewGroup) wizard.findViewById(R.id.unlockButton);
        View slider = publish.getChildAt(1);
        // Touches along the slider's vertical middle.
        float y = slider.getHeight() / 2f;
        // Starts at the left padding, where the thumb rests.
        float start = slider.getPaddingLeft();
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, y, 0));
        // Ten moves 10 ms apart, each a tenth of the way from start to the right edge; with width
        // 500 and padding 20, the first move lands at 20 + 480 / 10 = 68.
        for (int i = 1; i <= 10; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    start + (slider.getWidth() - start) * i / 10f, y, 0));
        }
        // Releases at the right edge 120 ms after the press, after the last move at 100 ms.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    /** Taps the drawer item at the position (0 is the header). */
    private static void menu(MainActivity main, int position) {
        // Index 0 is the header, so the first item is 1.
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        drawer.performItemClick(null, position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the plans a list of the current screen shows. */
    private static List<String> titles(Activity screen, int listId) {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) screen.findViewById(listId);
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Rows that are not Plan items, such as headers, are skipped.
                if (item instanceof Plan) {
                    titles.add(((Plan) item).getTitle());
                }
            }
        }
        return titles;
    }

    private static void layout(ListView list) {
        // Exactly 1080 wide and at most 4000 high, so the rows within that height are created as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static void click(ListView list, int position) {
        layout(list);
        // Unlike checkCategory, adds no header offset; the child index is the position minus the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.performClick();
    }

    /** A JPEG of the given size, as the camera or the gallery would give. */
    private static File photo(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled with one opaque colour; only the size matters to the tests.
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        // Creates the parent folder, since the output path given may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Answers the CameraActivity the caller started: the system camera (or gallery) gives a photo of
     * the given size, the crop screen confirms; hands CameraActivity's result back to the caller.
     */
    private static Intent answerCamera(Activity caller, boolean fromCamera, int width, int height) throws Exception {
        Intent cameraIntent = Shadows.shadowOf(caller).getNextStartedActivity();
        // Fails at once if the caller started anything other than CameraActivity.
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        Activity camera = camera(cameraIntent);
        answerPicker(camera, fromCamera, width, height);
        assertTrue(camera.isFinishing());
        return handBack(caller, cameraIntent, camera);
    }

    private static Activity camera(Intent cameraIntent) {
        // External storage is marked mounted before CameraActivity is built, so its external files
        // directories are available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
    }

    /** Answers the camera or gallery CameraActivity opened with a photo, and confirms the crop. */
    private static void answerPicker(Activity camera, boolean fromCamera, int width, int height) throws Exception {
        ShadowActivity cameraShadow = Shadows.shadowOf(camera);
        Intent system = cameraShadow.getNextStartedActivity();
        if (fromCamera) {
            // Like a real camera, writes the JPEG to the output URI CameraActivity asked for and
            // answers with no data.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
            Uri out = system.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            photo(new File(out.getPath()), width, height);
            cameraShadow.receiveResult(system, Activity.RESULT_OK, null);
        } else {
            // Like a gallery, answers with the photo's file URI as data.
            assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
            File picked = photo(new File(camera.getCacheDir(), "gallery-" + width + "x" + height + ".jpg"), width, height);
            cameraShadow.receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        final Intent[] crop = new Intent[1];
        // CameraActivity starts the crop screen once it has the photo, possibly after background
        // work, hence the wait.
        AppRun.await(() -> (crop[0] = cameraShadow.getNextStartedActivity()) != null);
        // The crop screen is built by class name from its intent, the same way next does it.
        Activity cropScreen = Robolectric.buildActivity(Class.forName(crop[0].getComponent().getClassName())
                .asSubclass(Activity.class), crop[0]).setup().get();
        // Clicking android.R.id.button1 confirms the crop.
        cropScreen.findViewById(android.R.id.button1).performClick();
        // Hands the crop's result to CameraActivity; the idle lets it save and finish, or ask
        // about a small crop.
        cameraShadow.receiveResult(crop[0], Shadows.shadowOf(cropScreen).getResultCode(),
                Shadows.shadowOf(cropScreen).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished CameraActivity's result to the screen that started it. */
    private static Intent handBack(Activity caller, Intent cameraIntent, Activity camera) {
        Intent result = Shadows.shadowOf(camera).getResultIntent();
        // Passes on the result code too, so a cancelled camera reaches the caller as
        // RESULT_CANCELED.
        Shadows.shadowOf(caller).receiveResult(cameraIntent, Shadows.shadowOf(camera).getResultCode(), result);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static int[] size(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only width and height from the file header, without decoding its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return new int[] {bounds.outWidth, bounds.outHeight};
    }
}
