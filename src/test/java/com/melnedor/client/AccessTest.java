/*
 * Robolectric tests of the app's access flows, driven through real activities. They cover licence
 * acceptance, sign-in and sign-up through the library's forms, guest entry by age, the terms page
 * followed by the getUrlCokeId page, the tutorial, restoring a stored session, forced updates,
 * expired sessions and logout. start relaunches from the splash, and libraryTap presses a library
 * button and returns the screen content. answer waits for the library's LoginActivity to finish
 * and hands its result back to the app's login screen. Several tests also call the backend
 * directly with HttpURLConnection to check whether a session cookie is still accepted, so they
 * need that server to be reachable.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.fragments.login.LoginErrorFragment;
import com.melnedor.client.fragments.login.LoginUpdateAppFragment;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.Company;
import com.melnedor.liblib.app.MainApplication;
import com.torravio.coke.login.ui.activities.LoginActivity;
import com.torravio.coke.login.widgets.SingleButtonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** Access: licence, log in, register, guest, update, session. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest extends AppTest {

    /**
     * These are the result codes the library's LoginActivity sets, read through
     * shadowOf(login).getResultCode(). LoginFragment answers 6 after a sign-in or sign-up.
     */
    private static final int LOGGED_IN = 6, GUEST_OVER_18 = 8, GUEST_UNDER_18 = 9, CONTINUE_AS_GUEST = 10;

    private static void idle() {
        // Runs the pending main-looper tasks, so fragment transactions and view changes posted by
        // a click have taken effect before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app again; the screens finished before are gone by then. */
    private Activity start() throws Exception {
        pause(true);
        // setup drives the splash through its lifecycle, and the method returns the screen the
        // splash starts, not the splash itself.
        return AppRun.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Taps a button of the login library's screen (LoginActivity); answers the screen's content then. */
    private static View libraryTap(Activity login, int buttonId) {
        login.findViewById(buttonId).performClick();
        idle();
        // Returning the content root lets callers find the new fragment's views by the tags the
        // library sets, such as "email" and "submit".
        return login.findViewById(android.R.id.content);
    }

    private static void type(View form, String tag, String text) {
        ((TextView) form.findViewWithTag(tag)).setText(text);
    }

    /** Waits for the library to answer and hands the answer to the app's login screen; answers the screen opened then. */
    private static Activity answer(Activity loginClient, Activity login) throws Exception {
        // The library activity finishes itself after answering. Waiting for isFinishing makes sure
        // the result code and result intent are already set before they are read.
        AppRun.await(login::isFinishing);
        // Robolectric does not deliver activity results on its own. The library activity's result
        // is passed to loginClient by hand, together with the intent the library was started with.
        shadowOf(loginClient).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return AppRun.next(loginClient);
    }

    /** Signs in from the app's login screen through the library's form. */
    private Activity signIn(Activity loginClient, String email, String password) throws Exception {
        pause(true);
        Activity login = AppRun.next(loginClient);
        // btn_entra opens the sign-in form, a LoginFragment, in the library screen.
        View form = libraryTap(login, com.torravio.coke.login.R.id.btn_entra);
        type(form, "email", email);
        type(form, "password", password);
        // Both fields are filled, so onSubmit sends the request, and answer then waits for the
        // library to finish.
        form.findViewWithTag("submit").performClick();
        return answer(loginClient, login);
    }

    /** Swipes the tutorial to its last page and taps finish; answers the screen opened. */
    private static Activity finishTutorial(Activity tutorial) throws Exception {
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        View finish = tutorial.findViewById(R.id.finish_tutorial_button);
        // The loop starts at page 1 because page 0 is already showing. With 3 pages, the finish
        // button is checked hidden on pages 0 and 1 and visible after moving to page 2.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            assertEquals(View.GONE, finish.getVisibility());
            pager.setCurrentItem(page);
            idle();
        }
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        return AppRun.next(tutorial);
    }

    /** Status of a GET made to the backend outside the app, with the given session cookie. */
    private static int status(String url, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("X-app-version", "ANDROID_CLIENT_1.0");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // finally disconnects even when getResponseCode throws.
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** The server ends the app's session, as an expiry would. */
    private static void expireSession() throws Exception {
        // Reads back the cookie that LoginFragment stored on sign-in.
        String cookie = PreferencesManager.getSavedSessionCookie(RuntimeEnvironment.getApplication());
        // Logging out with the app's own cookie ends the session on the server. The 401 that
        // follows shows the cookie is dead while the app still holds it.
        assertEquals(200, status("https://api.client.example/v1/signin/logout", cookie));
        assertEquals(401, status("https://api.client.example/v1/client", cookie));
    }

    private static boolean shown(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is checked, and it must actually be shown, not just present in the
        // view tree.
        return !found.isEmpty() && found.get(0).isShown();
    }

    /** Taps the drawer row at the list position (the header is position 0). */
    private static void openSection(Activity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        // getView builds a fresh row for the click, so the row does not have to be on screen. The
        // position is also passed as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** What a new process of the app has lost: the user and the configuration it held in memory. */
    private static void forgetMemory() {
        // Clears only these two in-memory values and leaves the stored preferences alone. The next
        // start therefore has to rebuild them from storage or from the server.
        ClientApplication.getInstance().setCokeUser(null);
        ClientApplication.getInstance().setLoginRegisterUrl(null);
    }

    private static void setAppVersion(String versionName) {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Changes versionName in the package info the app reads, so its version check sees values
        // such as "0.9".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).versionName = versionName;
    }

    @Test
    public void licenceIsAskedUntilAcceptedThenTheStartGoesStraightToLogin() throws Exception {
        Activity licence = start();
        assertEquals(LicenseWebActivity.class, licence.getClass());
        // Pressing back finishes the screen without accepting, so nothing is stored and no next
        // screen is started.
        licence.onBackPressed();
        assertTrue(licence.isFinishing());
        assertFalse(PreferencesManager.getLicenseAcepted(licence));
        assertNull(shadowOf(licence).getNextStartedActivity());

        licence = start();
        assertEquals(LicenseWebActivity.class, licence.getClass());
        WebView web = (WebView) licence.findViewById(R.id.webPage);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand before the
        // accept area is tapped.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        licence.findViewById(R.id.relative_layout).performClick();
        assertTrue(PreferencesManager.getLicenseAcepted(licence));
        Activity loginClient = AppRun.next(licence);
        assertEquals(LoginClientActivity.class, loginClient.getClass());
        assertEquals(LoginActivity.class, AppRun.next(loginClient).getClass());

        // Built without pause. Once the licence has been accepted, the splash goes to the app's
        // login screen and finishes itself.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity next = AppRun.next(splash);
        assertEquals(LoginClientActivity.class, next.getClass());
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class, AppRun.next(next).getClass());
    }

    @Test
    public void firstLoginStoresTheUserSelectsTheCompanyAndOpensTheTutorial() throws Exception {
        Activity screen = AppRun.logIn("admin@example.com", "secret1");
        assertEquals(TutorialActivity.class, screen.getClass());
        // The first login lands on the tutorial. By then the user id is stored, the selected
        // company is held in memory and the company list is saved in the stored credentials.
        assertEquals("acc-admin", PreferencesManager.getUserId(screen));
        assertEquals("comp-tapas", ClientApplication.getInstance().getCokeUser().getBusiness().getCompany().getId());
        assertEquals("comp-tapas", PreferencesManager.getBasicUserLoginCredentials(screen).getCompanies().get(0).getId());
        // The user's company keeps its type and its phone apart.
        Company company = ClientApplication.getInstance().getCokeUser().getCompanies().get(0);
        assertEquals("cif", company.getType());
        assertEquals("915551234", company.getPhone());
    }

    @Test
    public void wrongPasswordOrEmptyFieldKeepTheForm() throws Exception {
        Activity login = AppRun.next(AppRun.acceptLicence());
        View form = libraryTap(login, com.torravio.coke.login.R.id.btn_entra);
        TextView error = (TextView) form.findViewWithTag("error");
        View submit = form.findViewWithTag("submit");

        type(form, "email", "admin@example.com");
        // Only the e-mail is filled, so onSubmit stops at the empty password. The error shows, and
        // submit stays enabled because no request was sent.
        submit.performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue("no request was sent", submit.isEnabled());

        type(form, "password", "wrong");
        submit.performClick();
        // submit stays disabled while the request is in flight. Its re-enabling by showError marks
        // that the answer has arrived.
        assertFalse(submit.isEnabled());
        AppRun.await(submit::isEnabled);
        // A message other than the generic one can only come from the envelope in the error body,
        // which LoginFragment's failure handler reads.
        assertEquals("Wrong e-mail or password", error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(PreferencesManager.getUserId(login));
    }

    @Test
    public void registerCreatesTheAccountAndGoesOn() throws Exception {
        Activity loginClient = AppRun.acceptLicence();
        Activity login = AppRun.next(loginClient);
        View form = libraryTap(login, com.torravio.coke.login.R.id.btn_unete);
        type(form, "name", "Luis Pérez");
        type(form, "email", "admin@example.com");
        type(form, "password", "secret2");
        View submit = form.findViewWithTag("submit");
        submit.performClick();
        // The first attempt uses an e-mail that is already registered, so the server's message
        // appears and the form stays open.
        AppRun.await(submit::isEnabled);
        assertEquals("That e-mail is already registered", ((TextView) form.findViewWithTag("error")).getText().toString());

        type(form, "email", "luis@example.com");
        submit.performClick();
        Activity screen = answer(loginClient, login);
        assertEquals(LOGGED_IN, shadowOf(login).getResultCode());
        assertEquals(TutorialActivity.class, screen.getClass());
        // The account id comes from the server, and only its "acc-n" prefix is checked.
        assertTrue(PreferencesManager.getUserId(screen).startsWith("acc-n"));
        assertEquals("Luis Pérez", ClientApplication.getInstance().getCokeUser().getName());
        // The new account has no company: the next start restores it straight to home.
        assertEquals(MainActivity.class, start().getClass());
    }

    @Test
    public void guestOver18EntersAndIsOfferedToContinueAsGuestNextTime() throws Exception {
        Activity loginClient = AppRun.acceptLicence();
        Activity login = AppRun.next(loginClient);
        // The guest button opens a screen whose "over18" view makes the library answer
        // GUEST_OVER_18.
        libraryTap(login, com.torravio.coke.login.R.id.btn_enter_guest).findViewWithTag("over18").performClick();
        Activity screen = answer(loginClient, login);
        assertEquals(GUEST_OVER_18, shadowOf(login).getResultCode());
        assertEquals(TutorialActivity.class, screen.getClass());
        assertTrue(PreferencesManager.isGuestUser(screen));
        assertTrue(PreferencesManager.isGuestOver18User(screen));
        assertEquals("guest", PreferencesManager.getUserId(screen));

        // A guest has no signed-in session: the next start lands on login, which offers to go on as a guest.
        loginClient = start();
        assertEquals(LoginClientActivity.class, loginClient.getClass());
        login = AppRun.next(loginClient);
        TextView guest = (TextView) login.findViewById(com.torravio.coke.login.R.id.btn_enter_guest);
        // Once a guest has entered, the button shows the continue-as-guest text. Tapping it
        // answers CONTINUE_AS_GUEST directly, without showing the age choice.
        assertEquals(login.getString(com.torravio.coke.login.R.string.home_button_continueAsGuest), guest.getText().toString());
        guest.performClick();
        screen = answer(loginClient, login);
        assertEquals(CONTINUE_AS_GUEST, shadowOf(login).getResultCode());
        assertEquals(TutorialActivity.class, screen.getClass());
        assertTrue(PreferencesManager.isGuestUser(screen));
        assertTrue(PreferencesManager.isGuestOver18User(screen));
    }

    @Test
    public void guestUnder18IsBlockedFromEnterAndJoin() throws Exception {
        Activity loginClient = AppRun.acceptLicence();
        Activity login = AppRun.next(loginClient);
        libraryTap(login, com.torravio.coke.login.R.id.btn_enter_guest).findViewWithTag("under18").performClick();
        Activity screen = answer(loginClient, login);
        assertEquals(GUEST_UNDER_18, shadowOf(login).getResultCode());
        assertEquals(TutorialActivity.class, screen.getClass());
        assertTrue(PreferencesManager.isGuestUser(screen));
        assertFalse(PreferencesManager.isGuestOver18User(screen));

        login = AppRun.next(start());
        // After an under-18 guest, the guest button is invisible. Both sign-in and sign-up open a
        // SingleButtonDialog tagged "dialog" with the under-age text instead of their form.
        assertEquals(View.INVISIBLE, login.findViewById(com.torravio.coke.login.R.id.btn_enter_guest).getVisibility());
        for (int button : new int[]{com.torravio.coke.login.R.id.btn_entra, com.torravio.coke.login.R.id.btn_unete}) {
            libraryTap(login, button);
            DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("dialog");
            assertTrue(dialog instanceof SingleButtonDialog);
            AlertDialog alert = (AlertDialog) dialog.getDialog();
            assertEquals(login.getString(com.torravio.coke.login.R.string.user_under_14),
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // The dialog is dismissed and the looper idled, so the "dialog" tag found for the next
            // button belongs to that button's dialog.
            dialog.dismiss();
            idle();
        }
        // No fragment tagged "Entra" was added, which shows the sign-in form never opened.
        assertNull(login.getFragmentManager().findFragmentByTag("Entra"));
    }

    @Test
    public void cokeIdShowsTheTermsThenTheCokeIdPage() throws Exception {
        Activity login = AppRun.next(AppRun.acceptLicence());
        View screen = libraryTap(login, com.torravio.coke.login.R.id.btn_id_coke);
        WebView web = (WebView) screen.findViewWithTag("web");
        String terms = ClientApplication.getInstance().getLoginRegisterUrl().getUrlLegalTermsClient();
        String cokeId = ClientApplication.getInstance().getLoginRegisterUrl().getUrlCokeId();
        // The WebView first shows the terms URL from the app's configuration. Tapping accept then
        // swaps it to getUrlCokeId in the same WebView.
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
        screen.findViewWithTag("accept").performClick();
        assertEquals(cokeId, shadowOf(web).getLastLoadedUrl());
        // The page is also fetched directly, without a cookie, and must answer 200.
        assertEquals(200, status(cokeId, null));
    }

    @Test
    public void tutorialSwipedToTheEndOpensHomeAndIsNotShownAgain() throws Exception {
        Activity tutorial = AppRun.logIn("admin@example.com", "secret1");
        // With 3 pages, finishTutorial moves forward twice before finish appears.
        assertEquals(3, ((ViewPager) tutorial.findViewById(R.id.viewPager)).getAdapter().getCount());
        Activity home = finishTutorial(tutorial);
        assertEquals(MainActivity.class, home.getClass());
        // The tutorial is recorded as seen for this user id. The logout test relies on this when
        // the same user goes straight home after signing in again.
        assertTrue(PreferencesManager.getShowedTutorial(home, "acc-admin"));
    }

    @Test
    public void storedSessionRestoresHomeWithoutLogin() throws Exception {
        AppRun.logIn("admin@example.com", "secret1");
        // With the in-memory user and configuration gone, home can only be restored from the
        // stored session.
        forgetMemory();
        Activity home = start();
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("acc-admin", ClientApplication.getInstance().getCokeUser().getId());
        assertEquals("comp-tapas", ClientApplication.getInstance().getCokeUser().getBusiness().getCompany().getId());
    }

    @Test
    public void outdatedAppShowsTheUpdateScreenWhoseButtonOpensTheStore() throws Exception {
        // With versionName set to 0.9, accepting the licence ends on the update fragment, and the
        // library's login is never started.
        setAppVersion("0.9");
        Activity loginClient = AppRun.acceptLicence();
        assertTrue(loginClient.getFragmentManager().findFragmentById(R.id.main_content_frame) instanceof LoginUpdateAppFragment);
        assertNull("the login library is not opened", shadowOf(loginClient).getNextStartedActivity());
        loginClient.findViewById(R.id.update_button).performClick();
        Intent store = shadowOf(loginClient).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(ClientApplication.getInstance().getLoginRegisterUrl().getAndroidStoreUrl(), store.getDataString());
    }

    @Test
    public void serverVersionErrorOnARequestLeadsToTheUpdateScreen() throws Exception {
        AppRun.logIn("admin@example.com", "secret1");
        forgetMemory();
        setAppVersion("0.9");
        Activity update = start();
        assertEquals(LoginClientActivity.class, update.getClass());
        // The start falls back to the app's login screen with section 123, and the test checks
        // that it shows the update fragment.
        assertEquals(123, update.getIntent().getIntExtra("LoginActivity:section", 0));
        assertTrue(update.getFragmentManager().findFragmentById(R.id.main_content_frame) instanceof LoginUpdateAppFragment);
        // The new process had no configuration: the screen loads it for its text and store link.
        AppRun.await(() -> ((TextView) update.findViewById(R.id.update_text)).length() > 0);
        update.findViewById(R.id.update_button).performClick();
        assertEquals(ClientApplication.getInstance().getLoginRegisterUrl().getAndroidStoreUrl(),
                shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverVersionErrorInAJobLeadsToTheUpdateScreen() throws Exception {
        Activity home = finishTutorial(AppRun.logIn("admin@example.com", "secret1"));
        // Waiting until home's first load is finished means the version change below affects only
        // the request made by the section opened next.
        AppRun.await(() -> home.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        setAppVersion("0.9");
        // Opening drawer row 2 sends a request, and its version error leads to the update screen.
        openSection(home, 2);
        Activity update = AppRun.next(home);
        assertEquals(LoginClientActivity.class, update.getClass());
        assertTrue(update.getFragmentManager().findFragmentById(R.id.main_content_frame) instanceof LoginUpdateAppFragment);
    }

    @Test
    public void expiredSessionGoesBackToLoginOnce() throws Exception {
        AppRun.logIn("admin@example.com", "secret1");
        // The session ends on the server while the app keeps its cookie, so the next start's
        // request gets a 401.
        expireSession();
        forgetMemory();
        Activity loginClient = start();
        assertEquals(LoginClientActivity.class, loginClient.getClass());
        assertEquals(LoginActivity.class, AppRun.next(loginClient).getClass());
        // The flag records that a 401 has already sent the user to login. That is why the second
        // start below stops at a toast instead of looping.
        assertTrue(MainApplication.getInstance().getUnauthorizedError());

        // A second 401 before any success reaches the screen instead of looping to login.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The toast appears only after the splash's request fails in the background, so the test
        // waits for it.
        AppRun.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.conection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void expiredSessionInAJobShowsTheSessionLostScreenAndLeadsToLogin() throws Exception {
        Activity home = finishTutorial(AppRun.logIn("admin@example.com", "secret1"));
        AppRun.await(() -> home.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        expireSession();
        // Opening this section after the expiry makes its request get a 401.
        openSection(home, 2);
        Activity lost = AppRun.next(home);
        assertEquals(LoginClientActivity.class, lost.getClass());
        assertTrue(shown(lost, R.string.lost_session_text));
        // By the time the session-lost screen shows, the stored cookie has been cleared and the
        // unauthorized flag is set.
        assertNull(PreferencesManager.getSavedSessionCookie(lost));
        assertTrue(MainApplication.getInstance().getUnauthorizedError());

        // Its button opens login; signing in again reaches home, and My plans lists the plans.
        ((ViewGroup) lost.getFragmentManager().findFragmentById(R.id.main_content_frame).getView()).getChildAt(1).performClick();
        Activity main = signIn(lost, "admin@example.com", "secret1");
        assertEquals(MainActivity.class, main.getClass());
        openSection(main, 2);
        // The wait ends only when the list exists, has an adapter and that adapter is not empty,
        // which means requests made with the new session succeed.
        AppRun.await(() -> main.findViewById(R.id.my_plan_list) != null
                && ((ListView) main.findViewById(R.id.my_plan_list)).getAdapter() != null
                && !((ListView) main.findViewById(R.id.my_plan_list)).getAdapter().isEmpty());
    }

    @Test
    public void loginErrorScreensGoBackToLogin() throws Exception {
        // Section 122 shows the error fragment with the connection-error text and starts nothing
        // until its button is tapped.
        Activity error = Robolectric.buildActivity(LoginClientActivity.class,
                new Intent().putExtra("LoginActivity:section", 122)).setup().get();
        assertTrue(error.getFragmentManager().findFragmentById(R.id.main_content_frame) instanceof LoginErrorFragment);
        assertTrue(shown(error, R.string.conection_error));
        assertNull(shadowOf(error).getNextStartedActivity());
        // Its view is the message above the accept button.
        ((ViewGroup) error.getFragmentManager().findFragmentById(R.id.main_content_frame).getView()).getChildAt(1).performClick();
        assertEquals(LoginActivity.class, AppRun.next(error).getClass());

        Activity lost = Robolectric.buildActivity(LoginClientActivity.class,
                new Intent().putExtra("LoginActivity:section", 124)).setup().get();
        assertTrue(lost.getFragmentManager().findFragmentById(R.id.main_content_frame) instanceof LoginErrorFragment);
        assertTrue(shown(lost, R.string.lost_session_text));
        // Back does not finish the session-lost screen. It opens the library's login instead.
        lost.onBackPressed();
        assertFalse(lost.isFinishing());
        assertEquals(LoginActivity.class, AppRun.next(lost).getClass());
    }

    @Test
    public void logoutFromTheProfileEndsTheSessionAndShowsLogin() throws Exception {
        Activity home = finishTutorial(AppRun.logIn("admin@example.com", "secret1"));
        // The cookie is saved before logout so the test can later confirm on the server that it no
        // longer works.
        String cookie = PreferencesManager.getSavedSessionCookie(home);
        // Drawer row 7 opens the screen that holds the logout button.
        openSection(home, 7);
        AppRun.await(() -> home.findViewById(R.id.logout_button) != null && home.findViewById(R.id.logout_button).isShown());
        home.findViewById(R.id.logout_button).performClick();
        // Logout asks for confirmation, and only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity loginClient = AppRun.next(home);
        assertEquals(LoginClientActivity.class, loginClient.getClass());
        assertTrue(home.isFinishing());
        assertNull(PreferencesManager.getUserId(loginClient));
        // The server may end the session after the screen has already changed, so the 401 is
        // awaited rather than asserted at once.
        AppRun.await(() -> status("https://api.client.example/v1/client", cookie) == 401);

        // The same user logging in again goes straight home: the tutorial was seen.
        assertEquals(MainActivity.class, signIn(loginClient, "admin@example.com", "secret1").getClass());
    }
}
