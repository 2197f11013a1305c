/*
 * Robolectric tests of the account checks home runs after login. An account with several places or
 * companies, or a basic user without a place, gets a dialog that cannot be cancelled; it sends the
 * user to the web console and logs out on return. An admin whose company has no phone is asked for
 * one, once, and a user without a place is prompted to complete registration from several
 * sections. Each test reaches home through HomeTest.home, idles the main looper so that dialogs
 * committed by fragment transactions exist, and finds them by tag or by type in the support
 * fragment manager.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.AlertDialogQRFragment;
import com.melnedor.client.dialogs.DialogFragmentGoToWeb;
import com.melnedor.client.event.CompaniesCreateCompanyEvent;
import com.melnedor.client.fragments.PlansFragment;
import com.melnedor.client.fragments.ProfileFragment;
import com.melnedor.client.job.JobCompaniesCreateCompany;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.Company;
import com.melnedor.client.utils.OneFieldInputDialog;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.managers.PreferencesMainManager;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Home's account checks: account shape, company phone, complete your registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest extends AppTest {

    /**
     * Idles the looper first so that a pending transaction showing the dialog has already run. It
     * answers null when no fragment carries the "dialog" tag, and twoCompaniesGoToTheWeb relies on
     * that null.
     */
    private static DialogFragment dialog(MainActivity home) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static String message(DialogFragment dialog) {
        // Reads the message through the Robolectric shadow of the platform AlertDialog, so this
        // works only for dialog fragments whose dialog is an android.app.AlertDialog.
        return Shadows.shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    /** The next screen the activity started for the given result. */
    private static Intent startedFor(Activity activity, int requestCode) {
        // Pops started-for-result intents in order and drops those with other request codes, so
        // earlier launches do not hide the one sought. Each call consumes the queue up to and
        // including the match.
        ShadowActivity.IntentForResult started;
        do {
            started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode != requestCode);
        return started.intent;
    }

    /** The go-to-web dialog's button opens the web console; coming back logs out to login. */
    private static void goToWebLogsOut(MainActivity home, int message) throws Exception {
        // Found among the screen's dialogs: a later answer of a section may add its own.
        DialogFragment dialog = null;
        for (Fragment shown : home.getSupportFragmentManager().getFragments()) {
            // Keeps the last DialogFragmentGoToWeb in the manager's list, so another dialog a
            // section adds later is never picked.
            dialog = shown instanceof DialogFragmentGoToWeb ? (DialogFragment) shown : dialog;
        }
        assertEquals(home.getString(message), message(dialog));
        // The dialog cannot be cancelled, so the neutral button is the only way out of it.
        assertFalse(dialog.isCancelable());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The idle lets the click handler record its startActivityForResult before startedFor
        // reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The console is opened with MainActivity.REQUEST_LOGOUT, and that request code is what
        // routes its result into the logout path checked below.
        Intent web = startedFor(home, MainActivity.REQUEST_LOGOUT);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(home.getString(R.string.whatsredweb)), web.getData());

        // The cookie is captured before the result comes back, because logout is detected by the
        // saved session cookie changing, which is polled.
        String session = PreferencesMainManager.getSavedSessionCookie(home);
        // RESULT_CANCELED with no data plays the user returning from the browser. Home must then
        // finish, clear the stored credentials and start the login screen.
        Shadows.shadowOf(home).receiveResult(web, Activity.RESULT_CANCELED, null);
        AppRun.await(() -> !session.equals(PreferencesMainManager.getSavedSessionCookie(home)));
        assertTrue(home.isFinishing());
        assertFalse(PreferencesManager.checkSessionUserCredentials(home));
        assertEquals(LoginClientActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneCompanyWithTwoPlacesGoesToTheWeb() throws Exception {
        // Expects the same go-to-web message as the two-company case; the basic user without a
        // place gets the contact-manager text instead.
        goToWebLogsOut(HomeTest.home("multi@example.com").get(), R.string.dialog_message_got_to_web);
    }

    /** Answers the company the server created. */
    public static class Created {
        /**
         * Written by the bus subscriber and read by the polling lambda. Volatile makes the write
         * visible to the test thread if the event is posted from another thread.
         */
        volatile CompaniesCreateCompanyEvent event;

        @Subscribe
        public void onCreated(CompaniesCreateCompanyEvent created) {
            // Otto calls this for every CompaniesCreateCompanyEvent posted while the instance is
            // registered; only the latest event is kept.
            event = created;
        }
    }

    @Test
    public void twoCompaniesGoToTheWeb() throws Exception {
        ActivityController<MainActivity> home = HomeTest.home("admin@example.com");
        // With one company at login no account dialog appears, so the redirect checked below can
        // come only from the company added next.
        assertNull(dialog(home.get()));
        home.pause().stop();

        // A second company is added to the account meanwhile (as the web console would do).
        Created created = new Created();
        // Registering before the job is queued means the event cannot be posted before a
        // subscriber exists.
        BusManager.getInstance().register(created);
        Company company = new Company();
        company.setName("Tapas Norte S.L.");
        JobQueueManager.getInstance().addJob(new JobCompaniesCreateCompany(company));
        AppRun.await(() -> created.event != null);
        // Unregistering once the event has arrived keeps this subscriber from receiving posts in
        // later tests.
        BusManager.getInstance().unregister(created);

        // The next start of the app, with the stored session, reaches home with two companies.
        Activity next = AppRun.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        goToWebLogsOut((MainActivity) next, R.string.dialog_message_got_to_web);
    }

    @Test
    public void basicUserWithoutPlaceIsToldToContactTheManager() throws Exception {
        goToWebLogsOut(HomeTest.home("basic@example.com").get(), R.string.dialog_tittle_contact_manager);
    }

    @Test
    public void adminWithoutCompanyPhoneIsAskedForIt() throws Exception {
        ActivityController<MainActivity> controller = HomeTest.home("nophone@example.com");
        MainActivity home = controller.get();
        DialogFragment dialog = dialog(home);
        // The phone prompt is a OneFieldInputDialog shown under the "dialog" tag.
        assertTrue(dialog instanceof OneFieldInputDialog);
        assertFalse(dialog.isCancelable());
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(home.getString(R.string.register_phone_not_found), message(dialog));
        // The field is looked up in the alert's own view tree, not the activity's.
        EditText phone = (EditText) alert.findViewById(R.id.editText);

        // Asked once: coming back to home does not ask again.
        controller.pause().resume();
        // Idling after pause and resume means a repeated prompt would already have been added
        // before the count.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Counts every OneFieldInputDialog instead of reading the tag, so a second copy added
        // under the same tag would still be caught.
        int asked = 0;
        for (Fragment shown : home.getSupportFragmentManager().getFragments()) {
            asked += shown instanceof OneFieldInputDialog ? 1 : 0;
        }
        assertEquals(1, asked);
        assertTrue(PreferencesManager.isInputPhoneShowAlready(home));

        // Too short, or not only digits: the dialog says so and stays.
        for (String bad : new String[] {"91234567", "91234567a"}) {
            // Clears the error each round, so the assertion reads the error set by this click and
            // not by the previous one.
            phone.setError(null);
            // "91234567" has only eight digits and "91234567a" has a letter; both are rejected and
            // the alert stays. The nine-digit "912345678" below passes.
            phone.setText(bad);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(home.getString(R.string.bad_phone_format), phone.getError().toString());
            assertTrue(alert.isShowing());
        }

        // A valid number is saved on the company and the dialog closes.
        phone.setText("912345678");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The alert is polled until it closes rather than checked after a single idle.
        AppRun.await(() -> !alert.isShowing());

        // The next start of the app reads the phone from the server.
        controller.pause().stop();
        Activity next = AppRun.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // No prompt on the new start, because the company now has a phone.
        assertNull(dialog((MainActivity) next));
        // The phone is read back from the user loaded on this start, which shows it was stored on
        // the server.
        assertEquals("912345678", ClientApplication.getInstance().getCokeUser().getBusiness().getCompany().getPhone());
    }

    /** The prompt: its positive button opens the registration wizard (and Profile). */
    private static void completeRegistration(MainActivity home, boolean cancelable) throws Exception {
        DialogFragment dialog = dialog(home);
        assertTrue(dialog instanceof AlertDialogQRFragment);
        // The prompt cannot be cancelled when a section raises it; it can be cancelled when the
        // "+" action raises it.
        assertEquals(cancelable, dialog.isCancelable());
        assertEquals(home.getString(R.string.createPlanNoPlaceTittle), message(dialog));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The wizard is started for result with request code 5884; startedFor skips the other
        // launches.
        Intent wizard = startedFor(home, 5884);
        assertEquals(ProfileCompleteRegisterActivity.class.getName(), wizard.getComponent().getClassName());
    }

    @Test
    public void withoutPlaceTheAppAsksToCompleteTheRegistration() throws Exception {
        MainActivity first = HomeTest.home("new@example.com").get();
        // Plans gets 11020: the prompt opens a new home on Profile, with the wizard over it.
        completeRegistration(first, false);
        // The prompt finishes the first home and starts a new MainActivity. The loop skips other
        // started activities, such as the wizard, until it finds that one.
        assertTrue(first.isFinishing());
        Intent next;
        do {
            next = Shadows.shadowOf(first).getNextStartedActivity();
        } while (!MainActivity.class.getName().equals(next.getComponent().getClassName()));
        // Building the new home from that intent hands it the extras that select Profile.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(HomeTest.shown(home) instanceof ProfileFragment);
        // Its profile refresh, with no company to load, ends the wait.
        AppRun.await(() -> home.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);

        // Templates and Redemption ask the same; declining goes back to Plans.
        HomeTest.tap(home, 3);
        // Row 3 raises the same prompt, and Profile stays shown.
        completeRegistration(home, false);
        assertTrue(HomeTest.shown(home) instanceof ProfileFragment);
        HomeTest.tap(home, 5);
        // Redemption's prompt is found by tag, and its negative button switches home to Plans.
        DialogFragment redemption = dialog(home);
        ((AlertDialog) redemption.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeTest.shown(home) instanceof PlansFragment);

        // The "+" action asks too.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_add_plan);
        // The same prompt from the menu action can be cancelled.
        completeRegistration(home, true);
    }
}
