package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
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
import com.melnedor.client.fragments.addplan.StepPreviewFragment;
import com.melnedor.client.fragments.addplan.StepThreeFragment;
import com.melnedor.client.fragments.addplan.StepTwoFragment;
import com.melnedor.client.fragments.addplan.StepZeroFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Creating a plan: the add-plan wizard, its photo, preview and publish; from a template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePlanTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass
    public static void stop() throws Exception {
        AppRun.stopBackend();
    }

    @Test
    public void newPlanThroughTheWizardIsPublished() throws Exception {
        MainActivity main = home();
        FragmentActivity wizard = openWizard(main);

        // 0: the plan types from plans/type
        ListView types = (ListView) wizard.findViewById(R.id.category_list);
        assertEquals(4, types.getAdapter().getCount());
        click(types, 1);
        step(wizard, StepOneFragment.class);

        // 1: the image, from the camera, cropped
        wizard.findViewById(R.id.btn_camera).performClick();
        answerCamera(wizard, true, 1600, 1200);
        step(wizard, StepTwoFragment.class);

        // 2: title, description, prices
        type(wizard, R.id.edit_title, "Two tapas for one");
        type(wizard, R.id.edit_description, "Every tapa of the menu, two for the price of one.");
        type(wizard, R.id.edit_originalPrice, "10");
        type(wizard, R.id.edit_discountPrice, "7.5");
        wizard.findViewById(R.id.btn_next).performClick();
        step(wizard, StepThreeFragment.class);

        // 3: dates, hours, week days
        pickDate(wizard, R.id.btn_date_init, 1);
        pickDate(wizard, R.id.btn_date_end, 10);
        wizard.findViewById(R.id.btn_hour_init).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hour.updateTime(12, 30);
        hour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wizard.findViewById(R.id.check_sunday).performClick();
        wizard.findViewById(R.id.btn_next).performClick();
        step(wizard, StepFourFragment.class);

        // 4: target
        wizard.findViewById(R.id.chk_onlyFans).performClick();
        wizard.findViewById(R.id.chk_redeem).performClick();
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
        assertTrue(text(wizard, R.id.txt_plan_price).startsWith("10"));
        assertTrue(text(wizard, R.id.txt_plan_price_discount).startsWith("7"));
        assertTrue(text(wizard, R.id.remainPlans).contains("25"));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.txt_plan_only_fans).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.redeemPlan).getVisibility());
        assertEquals("http://www.example.com/tapas", text(wizard, R.id.txt_url_promo));
        assertTrue(text(wizard, R.id.txt_plan_schedule).contains("12:30"));
        AppRun.screenshot(wizard, new File("target/createplan-preview.png"));

        // Sliding to the end publishes; home then shows My plans with the new plan.
        slide(wizard);
        AppRun.await(wizard::isFinishing);
        assertEquals(wizard.getString(R.string.plan_upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wizard).getResultCode());
        Shadows.shadowOf(main).receiveResult(wizard.getIntent(), Activity.RESULT_OK, null);
        AppRun.await(() -> titles(main, R.id.my_plan_list).contains("Two tapas for one"));
        // Plans around me and Statistics count it too.
        menu(main, 1);
        AppRun.await(() -> titles(main, R.id.plan_list).contains("Two tapas for one"));
        menu(main, 6);
        AppRun.await(() -> titles(main, R.id.stats_list).contains("Two tapas for one"));
    }

    // ---- helpers

    /** Logs in as the admin with one place, finishes the tutorial and waits for the company. */
    private static MainActivity home() throws Exception {
        AppRun.giveLocation(40.4168, -3.7038);
        Activity screen = AppRun.logIn("admin@example.com", "secret1");
        if (screen instanceof TutorialActivity) {
            screen.findViewById(R.id.finish_tutorial_button).performClick();
            screen = AppRun.next(screen);
        }
        // A fix reaches the GPS tracker the home screen started.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return (MainActivity) screen;
    }

    private static FragmentActivity openWizard(MainActivity main) throws Exception {
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add_plan);
        FragmentActivity wizard = (FragmentActivity) AppRun.next(main);
        step(wizard, StepZeroFragment.class);
        return wizard;
    }

    private static Fragment step(FragmentActivity wizard, Class<?> type) throws Exception {
        AppRun.await(() -> {
            Fragment shown = wizard.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
            return type.isInstance(shown) && shown.getView() != null;
        });
        return wizard.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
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
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the categories of step 5 and ticks the one at the position. */
    private static void checkCategory(FragmentActivity wizard, int position) throws Exception {
        ListView list = (ListView) wizard.findViewById(R.id.category_list);
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        layout(list);
        View row = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
        row.findViewById(R.id.chk_option).performClick();
        layout(list);
    }

    /** Drags the slider of the preview from its start to its end. */
    private static void slide(Activity wizard) {
        ViewGroup publish = (ViewGroup) wizard.findViewById(R.id.unlockButton);
        View slider = publish.getChildAt(1);
        float y = slider.getHeight() / 2f;
        float start = slider.getPaddingLeft();
        long now = android.os.SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, y, 0));
        for (int i = 1; i <= 10; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    start + (slider.getWidth() - start) * i / 10f, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    /** Taps the drawer item at the position (0 is the header). */
    private static void menu(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        drawer.performItemClick(null, position, position);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The titles of the plans a list of the current screen shows. */
    private static java.util.List<String> titles(Activity screen, int listId) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        ListView list = (ListView) screen.findViewById(listId);
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.melnedor.client.model.Plan) {
                    titles.add(((com.melnedor.client.model.Plan) item).getTitle());
                }
            }
        }
        return titles;
    }

    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static void click(ListView list, int position) {
        layout(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.performClick();
    }

    /** A JPEG of the given size, as the camera or the gallery would give. */
    private static File photo(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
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
        ShadowActivity callerShadow = Shadows.shadowOf(caller);
        Intent cameraIntent = callerShadow.getNextStartedActivity();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        ShadowActivity cameraShadow = Shadows.shadowOf(camera);
        Intent system = cameraShadow.getNextStartedActivity();
        if (fromCamera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
            Uri out = system.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            photo(new File(out.getPath()), width, height);
            cameraShadow.receiveResult(system, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
            File picked = photo(new File(caller.getCacheDir(), "gallery.jpg"), width, height);
            cameraShadow.receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        final Intent[] crop = new Intent[1];
        AppRun.await(() -> (crop[0] = cameraShadow.getNextStartedActivity()) != null);
        Activity cropScreen = Robolectric.buildActivity(Class.forName(crop[0].getComponent().getClassName())
                .asSubclass(Activity.class), crop[0]).setup().get();
        cropScreen.findViewById(android.R.id.button1).performClick();
        cameraShadow.receiveResult(crop[0], Shadows.shadowOf(cropScreen).getResultCode(),
                Shadows.shadowOf(cropScreen).getResultIntent());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        Intent result = cameraShadow.getResultIntent();
        callerShadow.receiveResult(cameraIntent, cameraShadow.getResultCode(), result);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return result;
    }
}
