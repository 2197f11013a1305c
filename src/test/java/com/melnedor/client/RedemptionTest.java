/*
 * Drives the redemption screens under Robolectric. Each test logs in and reaches MainActivity
 * through home, opens a drawer row with section, then types a code with type or shows one to the
 * scanner with scan, and checks the message of the alert dialog that follows. nextDialog only
 * finishes on a dialog other than the one captured before the action, and accept must close each
 * dialog before the next code is tried. Replies arrive asynchronously, so the helpers wait with
 * AppRun.await and drain the main looper. The tests also cover the statistics count, template
 * codes that start AddPlanActivity for a result, and the camera view across pause and resume.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ScanLife.BarcodeScanner.ScanLifeDecoderView;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.fragments.QRMainFragment;
import com.melnedor.client.fragments.QRValidFragment;
import com.melnedor.client.fragments.ScanFragment;
import com.melnedor.client.fragments.addplan.StepOneFragmentPreloadedPlans;
import com.melnedor.client.model.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

/** Redemption: a consumer's code typed or scanned (J22, J23). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedemptionTest extends AppTest {

    /** Logs in as the admin, finishes the tutorial and answers the home screen once its company has loaded. */
    static MainActivity home() throws Exception {
        // Runs the same flow as home(String) with the admin account.
        return home("admin@example.com");
    }

    static MainActivity home(String email) throws Exception {
        Activity tutorial = AppRun.logIn(email, "secret1");
        // Jumps to the last tutorial page and idles the looper so the page change settles before
        // the finish button is clicked.
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tutorial.findViewById(R.id.finish_tutorial_button).performClick();
        // Takes the intent that the finish click started from the application's shadow and builds
        // MainActivity from it, so home receives the same extras.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Keeps the configuration object that the splash already fetched. The wait below compares
        // by reference, so it ends only once getLoginRegisterUrl returns a different object.
        Object splashConfiguration = ClientApplication.getInstance().getLoginRegisterUrl();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Home's own configuration answer (asked for at onStart, with the badge count) lands first.
        AppRun.await(() -> ClientApplication.getInstance().getCokeUser() != null
                && ClientApplication.getInstance().getCokeUser().getBusiness() != null
                && ClientApplication.getInstance().getLoginRegisterUrl() != splashConfiguration);
        return main;
    }

    /** Taps the drawer row at the list position (the header is row 0). */
    static void section(MainActivity main, int raw) {
        // getChildAt counts laid-out children, so raw matches the list position only while the
        // drawer is scrolled to the top. The same number is passed as position and id.
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        drawer.performItemClick(drawer.getChildAt(raw), raw, raw);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a new alert dialog and answers its message. */
    private static String nextDialog(AlertDialog before) throws Exception {
        // A dialog that is still the captured one never ends the wait. When no dialog existed yet,
        // before is null and any showing dialog counts.
        AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Returns the dialog's message, which is what the string constants are compared against.
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void accept() {
        // Closes the dialog through its neutral button and idles so the dismissal runs before the
        // next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the code in Redemption, taps use-code and answers the dialog's message. */
    private static String type(MainActivity main, String code) throws Exception {
        ((EditText) main.findViewById(R.id.edit_code_number)).setText(code);
        // Captured before the click, so a dialog from an earlier code cannot be taken for this
        // one's answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.button_use_code).performClick();
        return nextDialog(before);
    }

    /** Shows the code to the scanner and answers the dialog's message. */
    private static String scan(String code) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Hands the code to the decoder view as if the camera had read it.
        ScanLifeDecoderView.showCode(code);
        return nextDialog(before);
    }

    /** The user leaves the app for a second and comes back to it. */
    static void leaveAndReturn(Activity activity) throws Exception {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        // Ten rounds of 100 ms of looper time plus real sleep, about one second paused. This lets
        // delayed posts and background threads move on while the activity is away.
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Resumes the same instance right after pause, with no stop or restart callbacks in
        // between.
        system.callActivityOnResume(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanFragment openScanner(MainActivity main) throws Exception {
        // Row 5 is the Redemption section, shown by QRMainFragment.
        section(main, 5);
        main.findViewById(R.id.button_qr_scan).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The scan screen replaces Redemption in the main content frame once the click's
        // transaction has run.
        ScanFragment scan = (ScanFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        // The camera view comes 500 ms after the screen shows and starts with its fade-in.
        AppRun.await(() -> ((android.view.ViewGroup) scan.getView().findViewById(R.id.scanlifesdk_ViewLayout)).getChildCount() > 0);
        return scan;
    }

    @Test
    public void typedCodeIsRedeemedOnceAndCounted() throws Exception {
        MainActivity main = home();
        section(main, 5);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof QRMainFragment);

        // Worked sequence: 111111 is accepted the first time. Sending it again gives the 11002
        // text, and the unknown 123456 gives 11001.
        assertEquals(main.getString(R.string.dialog_title_valid), type(main, "111111"));
        accept();
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11002), type(main, "111111"));
        accept();
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11001), type(main, "123456"));
        accept();
        // The empty field answers at once: no request goes out.
        ((EditText) main.findViewById(R.id.edit_code_number)).setText("");
        // Only a plain idle is needed here, not await, because the empty case answers without a
        // network round trip.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.button_use_code).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11100),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        accept();

        // Statistics count the redemption: two of 2x1 in tapas now, and one less in stock.
        section(main, 6);
        // Row 6 is the statistics section.
        ListView stats = (ListView) main.findViewById(R.id.stats_list);
        // Waits for the adapter and more than one child, so at least one plan row sits beside any
        // header.
        AppRun.await(() -> stats.getAdapter() != null && stats.getChildCount() > 1);
        String row = rowText(stats, "2x1 in tapas");
        // The row reads as its redemption count, a space, then the stock string formatted with 19,
        // e.g. "2 " followed by that text.
        assertEquals("2 " + main.getString(R.string.stockAvailable, 19), row);
    }

    private static String rowText(ListView list, String title) {
        // The loop starts past the header views because the list's adapter counts them as
        // positions. getView with a null convertView inflates a fresh row, so rows off screen are
        // read too.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.ticket_title);
            if (title.equals(t.getText().toString())) {
                return ((TextView) row.findViewById(R.id.plan_redemptions).findViewById(R.id.table_txt_value)).getText()
                        + " " + ((TextView) row.findViewById(R.id.txt_stock)).getText();
            }
        }
        // Fails the test when no row carries the title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void typedCodeErrorsGiveTheirDialogs() throws Exception {
        MainActivity main = home();
        section(main, 5);
        // Expired plan (11011) shares the 11002 text; another place's code (11010) has no typed case.
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11002), type(main, "333333"));
        accept();
        assertEquals(main.getString(R.string.dialog_title_default), type(main, "555555"));
        accept();
    }

    @Test
    public void scannedCodeIsValidatedAndScanningResumes() throws Exception {
        MainActivity main = home();
        ScanFragment scan = openScanner(main);
        // Saved after the camera view exists, so the image shows the live scan screen.
        AppRun.screenshot(main, new File("target/scan.png"));

        // Worked sequence: the first read of QR-TAPAS-0004 is valid and a second read gives 11002.
        // The other codes give 11010, 11001 and 11002 in turn.
        assertEquals(main.getString(R.string.dialog_title_valid), scan("QR-TAPAS-0004"));
        accept();
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11002), scan("QR-TAPAS-0004"));
        accept();
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11010), scan("QR-CAFE-0005"));
        accept();
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11001), scan("QR-NOBODY"));
        accept();
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11002), scan("QR-TAPAS-0003"));
        accept();
        // After five dialogs the scan fragment is still resumed and reading.
        assertTrue(scan.isResumed());

        // Leaving the app and coming back, even at once, keeps one camera view, which reads on.
        ViewGroup holder = (ViewGroup) scan.getView().findViewById(R.id.scanlifesdk_ViewLayout);
        // Two quick rounds check that a resume close behind another does not add a second camera
        // view.
        leaveAndReturn(main);
        leaveAndReturn(main);
        // One more second covers the 500 ms delay before the camera view is added.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, holder.getChildCount());
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11001), scan("QR-NOBODY"));
        accept();
    }

    @Test
    public void templateCodesOpenTheNewPlan() throws Exception {
        MainActivity main = home();
        section(main, 5);
        ShadowActivity shadow = Shadows.shadowOf(main);
        // What the log-in flow started is not asked about here.
        while (shadow.getNextStartedActivityForResult() != null) {
            shadow.getNextStartedActivity();
        }

        ((EditText) main.findViewById(R.id.edit_code_number)).setText("900001");
        main.findViewById(R.id.button_use_code).performClick();
        // The template answer starts an activity for a result instead of showing a dialog.
        AppRun.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult fixed = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CREATE_PLAN, fixed.requestCode);
        // Code 900001 opens the new plan at step 6. The -1 default would show that the extra was
        // missing.
        assertEquals(6, fixed.intent.getIntExtra(AddPlanActivity.EXTRA_STEP, -1));
        Plan coffee = (Plan) fixed.intent.getSerializableExtra(AddPlanActivity.PLAN_OBJECT);
        assertEquals("Coffee of the day for 1 €", coffee.getTitle());
        // The device has no fix: the preview knows no distance to the place.
        AddPlanActivity preview = Robolectric.buildActivity(AddPlanActivity.class, fixed.intent).setup().get();
        // Waits until the preview has inflated its distance view.
        AppRun.await(() -> preview.findViewById(R.id.distance) != null);
        assertEquals(preview.getString(R.string.default_distance), ((TextView) preview.findViewById(R.id.distance)).getText().toString());

        ((EditText) main.findViewById(R.id.edit_code_number)).setText("900002");
        main.findViewById(R.id.button_use_code).performClick();
        AppRun.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult editable = shadow.getNextStartedActivityForResult();
        // Code 900002 opens at step 9 instead.
        assertEquals(9, editable.intent.getIntExtra(AddPlanActivity.EXTRA_STEP, -1));
        // Typed, the place is not attached.
        Plan happy = (Plan) editable.intent.getSerializableExtra(AddPlanActivity.PLAN_OBJECT);
        // Either a null or an empty place list passes.
        assertTrue(happy.getPlaceList() == null || happy.getPlaceList().isEmpty());
        AddPlanActivity step = Robolectric.buildActivity(AddPlanActivity.class, editable.intent).setup().get();
        // Step 9 opens AddPlanActivity on the preloaded-plan fragment.
        assertTrue(step.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof StepOneFragmentPreloadedPlans);
        // A wrong code after a template gives its dialog and stays on Redemption.
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11001), type(main, "123456"));
        accept();
        // The earlier template launches did not replace Redemption in main's content frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof QRMainFragment);

        // Scanned, the first place is attached.
        openScanner(main);
        // Shown straight to the decoder, not through scan, because a template answers with a
        // launch, not a dialog.
        ScanLifeDecoderView.showCode("QR-TPL-NEWS");
        AppRun.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scanned = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CREATE_PLAN, scanned.requestCode);
        assertEquals(9, scanned.intent.getIntExtra(AddPlanActivity.EXTRA_STEP, -1));
        Plan news = (Plan) scanned.intent.getSerializableExtra(AddPlanActivity.PLAN_OBJECT);
        assertEquals(1, news.getPlaceList().size());
        // The attached place is the one with id place-tapas.
        assertEquals("place-tapas", news.getPlaceList().get(0).getId());

        // Back from the new plan, a wrong code gives its dialog and scanning goes on.
        leaveAndReturn(main);
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11001), scan("QR-NOBODY"));
        accept();
        // Scanning stays on the ScanFragment after the wrong-code dialog.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ScanFragment);
    }

    @Test
    public void validScreenRescanReturnsToScanning() throws Exception {
        MainActivity main = home();
        ScanFragment scan = openScanner(main);
        QRValidFragment valid = QRValidFragment.newInstance();
        valid.setOnQRValidClickListener(main);
        // The valid screen is pushed by hand onto the back stack, with main as its listener, so
        // the rescan click reaches main.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, valid).addToBackStack(null).commit();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.button_qr_rescan));

        main.findViewById(R.id.button_qr_rescan).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After rescan the valid screen's button is gone and the scan fragment is back in the
        // frame.
        assertNull(main.findViewById(R.id.button_qr_rescan));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ScanFragment);
        // The restored scanner still decodes, shown by the 11001 answer.
        assertEquals(main.getString(R.string.dialog_tittle_qr_error_11001), scan("QR-NOBODY"));
    }
}
