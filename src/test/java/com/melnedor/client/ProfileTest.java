/*
 * Exercises the profile screens end to end: each test logs in, opens the home screen and its
 * profile section, then drives the company, headquarters, avatar, terms and map-position screens
 * through taps, menu clicks and simulated activity results. Static state records every
 * ActivityController opened and whether the home screen is resumed, so openFor pauses the home
 * under a child, answer returns the result and resumes it, and closeAll empties everything after
 * each test. Picks are answered by writing a solid-colour PNG through the camera and crop screens,
 * and address lookups go to the Geocoding shadow with two fixed addresses.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.CompanyManager;
import com.melnedor.client.model.Company;
import com.melnedor.client.model.Place;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Profile: summary, avatar, terms, company, headquarters, map position (issue 11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileTest.Geocoding.class)
public class ProfileTest extends AppTest {

    /** The home screen of the running test, with its lifecycle. */
    static ActivityController<MainActivity> home;
    /**
     * Whether home is currently resumed, so pauseHome and resumeHome never pause or resume it
     * twice in a row; openHome sets it because setup leaves the screen resumed.
     */
    private static boolean homeResumed;
    /** Every screen the test opened, closed when it finishes or at the end of the test. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Runs after every test, failed ones included, so leftover screens and started intents never
     * leak into the next test.
     */
    @After
    public void closeScreens() throws Exception {
        closeAll();
    }

    /**
     * The bus, the job queue and the started-screen list outlive a test: the answers still on
     * their way arrive, the screens the app started but the test did not open are dropped (else
     * the next test would take one for its first screen), and every screen ends as when the app
     * is closed.
     */
    static void closeAll() throws Exception {
        // One second on the wall clock, waited through AppRun.await rather than a sleep, lets late
        // answers be delivered before any screen closes.
        long settled = System.currentTimeMillis() + 1000;
        AppRun.await(() -> System.currentTimeMillis() > settled);
        // Each getNextStartedActivity call removes one intent, so the call in the condition does
        // the draining and the body stays empty.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        while (!screens.isEmpty()) {
            // Closed from last opened to first, so a child screen ends before the screen that
            // started it.
            screens.remove(screens.size() - 1).close();
        }
        // Cleared so a later test's openFor and answer never compare against a closed home
        // controller.
        home = null;
    }

    /** The lifecycle of a screen the test opened. */
    static ActivityController<?> controller(Activity screen) {
        // Matches by identity; returns null for screens not opened through open or openHome, such
        // as bare activities built directly in a test.
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        return null;
    }

    /** Ends a finished screen, as the system does. */
    static void close(Activity screen) {
        // The controller is removed before closing so closeAll cannot close it twice; the
        // immediate return keeps the removal from disturbing the loop, and an unknown screen is
        // ignored.
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                screens.remove(controller);
                controller.close();
                return;
            }
        }
    }

    @Test
    public void profileShowsTheUserCompanyAndHeadquarters() throws Exception {
        // openProfile has already waited for the progress bar to hide and the profile to show, so
        // the texts below are bound.
        MainActivity main = openProfile("admin@example.com");
        assertEquals(View.VISIBLE, main.findViewById(R.id.registration_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.need_registration_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_button).getVisibility());
        assertEquals("Ana García", text(main, R.id.client_name));
        assertEquals("Tapas Sol S.L.", text(main, R.id.company_name));
        // This account's company is labelled with the CIF string; the BASIC account in
        // onlyAnAdminMayEditCompanyAndHeadquarters gets the NIF label instead.
        assertEquals(main.getString(R.string.profile_main_client_cif), text(main, R.id.company_cif_label));
        assertEquals("B12345674", text(main, R.id.company_cif));
        assertEquals("915551234", text(main, R.id.company_phone));
        assertEquals("Tapas Sol", text(main, R.id.headquarter_name));
        assertEquals("Calle Mayor, 12.  - Madrid, 28013, Madrid", text(main, R.id.headquarter_address));
        // The avatar is the seed's picture of Ana, a blue square drawn as a circle.
        awaitColour(main.findViewById(R.id.client_image), 0x1E88E5);
        // Writes the rendered screen under target for inspection; nothing is asserted on the file.
        AppRun.screenshot(main, new File("target/profile.png"));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        MainActivity main = openHome("admin@example.com");
        // Stopped only after the home screen has loaded, so just the profile request fails.
        AppRun.stopBackend();
        try {
            // Drawer position 7 is the same row openProfile uses to reach the profile.
            main.onItemClick(null, null, 7, 0);
            // The retry button may not exist until the error layout is inflated, hence the null
            // check before reading its visibility.
            AppRun.await(() -> main.findViewById(R.id.retry_button) != null
                    && main.findViewById(R.id.retry_button).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, main.findViewById(R.id.profileId).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.logout_button).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.registration_layout).getVisibility());
        } finally {
            // Restarted in finally so a failing assertion never leaves later tests without a
            // server.
            AppRun.startBackend();
        }
    }

    @Test
    public void avatarIsCroppedUploadedAndShown() throws Exception {
        MainActivity main = openProfile("admin@example.com");
        // Captured before the upload so the await below can tell when the user's avatar name
        // changes.
        String before = ClientApplication.getInstance().getCokeUser().getMedia().getAvatar();
        main.findViewById(R.id.client_image).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.profile_edit_image_profile_title), Shadows.shadowOf(choice).getTitle().toString());
        // Items 0 and 1 of this dialog start CameraActivity with different typeSource extras, 563
        // here and 562 below, which the assertions pin.
        Shadows.shadowOf(choice).clickOnItem(0);
        // A green 900 by 700 picture; the crop is circular, so the centre pixel polled later still
        // carries the colour.
        Intent camera = pickImage(main, Color.rgb(0x43, 0xA0, 0x47), 900, 700);
        assertEquals(563, camera.getIntExtra("CameraActivity:typeSource", 0));
        assertTrue(camera.getBooleanExtra("CameraActivity:cropCircleImage", false));

        AppRun.await(() -> !before.equals(ClientApplication.getInstance().getCokeUser().getMedia().getAvatar()));
        // The backend keeps the new picture: the user it answers names a new image.
        assertNotEquals(before, ClientApplication.getInstance().getCokeUser().getMedia().getAvatar());
        // The image view loads the new picture asynchronously, so its colour is polled rather than
        // read once.
        awaitColour(main.findViewById(R.id.client_image), 0x43A047);

        // Without the server, the upload fails and says so.
        main.findViewById(R.id.client_image).performClick();
        // The dialog item is chosen before the server stops, so only the upload after the pick
        // runs without it.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRun.stopBackend();
        try {
            // Reset so a toast from an earlier step cannot satisfy the await below.
            ShadowToast.reset();
            Intent fromCamera = pickImage(main, Color.RED, 700, 700);
            assertEquals(562, fromCamera.getIntExtra("CameraActivity:typeSource", 0));
            AppRun.await(() -> main.getString(R.string.profile_no_changed_user_image).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.startBackend();
        }
    }

    @Test
    public void termsOpenTheConfiguredAddress() throws Exception {
        MainActivity main = openProfile("admin@example.com");
        main.findViewById(R.id.legal_terms_text).performClick();
        // started polls for the intent, since the click may start the screen on a later loop turn.
        Intent started = started(main);
        assertEquals(GenericWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://api.service.example/legal/client-terms", started.getStringExtra("webView"));
        // Opened with open rather than openFor, so home is not paused; closeAll still ends the
        // terms screen.
        Activity terms = open(started);
        WebView web = (WebView) terms.findViewById(R.id.webPage);
        // The page loads after setup, so the test waits for the first recorded URL before
        // comparing it.
        AppRun.await(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://api.service.example/legal/client-terms", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(terms.getString(R.string.profile_legal_terms), terms.getActionBar().getTitle().toString());
    }

    @Test
    public void adminEditsTheCompany() throws Exception {
        MainActivity main = openProfile("admin@example.com");
        main.findViewById(R.id.company_layout).performClick();
        Intent started = started(main);
        // openFor pauses the home screen; answer resumes it once this edit screen finishes.
        FragmentActivity edit = openFor(main, started);
        assertEquals("Tapas Sol S.L.", text(edit, R.id.company_name));
        assertEquals("B12345674", text(edit, R.id.company_cif));
        assertEquals("915551234", text(edit, R.id.company_phone));
        assertNotNull(Shadows.shadowOf(edit).getOptionsMenu().findItem(R.id.action_edit));
        // Switches to edit mode; idle runs the posted work so the edit fields looked up below
        // exist.
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_edit);
        idle();

        EditText name = (EditText) edit.findViewById(R.id.company_name_edit);
        EditText cif = (EditText) edit.findViewById(R.id.company_cif_edittext);
        EditText phone = (EditText) edit.findViewById(R.id.company_phone_edittext);
        assertEquals("Tapas Sol S.L.", name.getText().toString());
        // Empty fields and an identifier that fails the tax agency's check are refused.
        name.setText("");
        phone.setText("");
        // Differs from the valid B12345674 only in its last character, so the check character
        // alone must make it fail.
        cif.setText("B12345670");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(edit.getString(R.string.profile_registration_required_field), String.valueOf(name.getError()));
        assertEquals(edit.getString(R.string.profile_registration_required_field), String.valueOf(phone.getError()));
        assertEquals(edit.getString(R.string.profile_registration_cif_no_valid), String.valueOf(cif.getError()));
        // The same view instance proves a refused save keeps the screen in edit mode.
        assertEquals("the edit stays", name, edit.findViewById(R.id.company_name_edit));

        name.setText("Tapas del Sol S.L.");
        phone.setText("917770000");
        // A lowercase first letter is accepted and kept as typed, as the home screen's CIF check
        // later shows.
        cif.setText("b87654323");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // The edit field disappears only once the save has been answered and the screen is back in
        // read mode.
        AppRun.await(() -> edit.findViewById(R.id.company_name_edit) == null);
        assertEquals(edit.getString(R.string.update_company), ShadowToast.getTextOfLatestToast());
        assertEquals("Tapas del Sol S.L.", text(edit, R.id.company_name));
        edit.onBackPressed();
        // Hands the edit screen's result to the home screen; the await that follows waits for its
        // refreshed company text.
        answer(main, started, edit);
        AppRun.await(() -> "Tapas del Sol S.L.".equals(text(main, R.id.company_name))
                && main.findViewById(R.id.registration_layout).getVisibility() == View.VISIBLE);
        assertEquals("b87654323", text(main, R.id.company_cif));
        assertEquals("917770000", text(main, R.id.company_phone));
        // The backend keeps it.
        Company kept = CompanyManager.getSelectedCompanyInfo().getData().getCompany();
        assertEquals("Tapas del Sol S.L.", kept.getName());
        assertEquals("917770000", kept.getPhone());
    }

    @Test
    public void aCompanySaveAnsweredWhileTheScreenIsOffEndsWhenItComesBack() throws Exception {
        // A different account from adminEditsTheCompany, so the two renames do not touch the same
        // company.
        MainActivity main = openProfile("quiet@example.com");
        main.findViewById(R.id.company_layout).performClick();
        FragmentActivity edit = openFor(main, started(main));
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_edit);
        idle();
        ((EditText) edit.findViewById(R.id.company_name_edit)).setText("Panadería Alba Sur S.L.");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // The screen turns off while the update runs, and comes back once it has been answered.
        ActivityController<?> screen = controller(edit);
        // pause, saveInstanceState, then stop is the order the system uses when a screen goes to
        // the background.
        screen.pause().saveInstanceState(new android.os.Bundle()).stop();
        // Done once the rename is visible through CompanyManager, meaning the answer arrived while
        // the screen was stopped.
        AppRun.await(() -> "Panadería Alba Sur S.L.".equals(CompanyManager.getSelectedCompanyInfo().getData().getCompany().getName()));
        // A further second lets the answer's delivery to the stopped screen run before it comes
        // back.
        long answered = System.currentTimeMillis() + 1000;
        AppRun.await(() -> System.currentTimeMillis() > answered);
        // restart then resume brings the screen back; the pending save must now finish, leaving
        // read mode and showing the toast.
        screen.restart().resume();
        AppRun.await(() -> edit.findViewById(R.id.company_name_edit) == null);
        assertEquals(edit.getString(R.string.update_company), ShadowToast.getTextOfLatestToast());
        assertEquals("Panadería Alba Sur S.L.", text(edit, R.id.company_name));
    }

    @Test
    public void onlyAnAdminMayEditCompanyAndHeadquarters() throws Exception {
        // A BASIC user (the role gate; the home screen would send this account to the web).
        openHome("basic@example.com");
        // Opened directly, not from the home screen, because this account is never routed to the
        // profile there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditDataActivity.class);
        FragmentActivity company = open(intent);
        assertEquals("Librería Norte", text(company, R.id.company_name));
        assertEquals(company.getString(R.string.profile_main_client_nif), text(company, R.id.company_cif_label));
        assertNull(Shadows.shadowOf(company).getOptionsMenu().findItem(R.id.action_edit));
        // A copy of the intent with section extra 72 opens the same activity in its other section;
        // that section must also lack the edit item.
        FragmentActivity place = open(new Intent(intent).putExtra("ProfileEditDataActivity:section", 72));
        assertNull(Shadows.shadowOf(place).getOptionsMenu().findItem(R.id.action_edit));
    }

    @Test
    public void adminEditsTheHeadquarters() throws Exception {
        MainActivity main = openProfile("admin@example.com");
        main.findViewById(R.id.headquarter_layout).performClick();
        Intent started = started(main);
        FragmentActivity edit = openFor(main, started);
        // The languages text is filled by a later request, so both conditions must hold before the
        // fields are read.
        AppRun.await(() -> edit.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE
                && text(edit, R.id.headquarter_languages).length() > 0);
        assertEquals("Tapas Sol", text(edit, R.id.headquarter_name));
        assertEquals("Calle Mayor, 12.  - Madrid, 28013, Madrid", text(edit, R.id.headquarter_address));
        assertEquals("Bar", text(edit, R.id.headquarter_type));
        assertTrue(text(edit, R.id.headquarter_services), text(edit, R.id.headquarter_services).contains("Terrace"));
        assertTrue(text(edit, R.id.headquarter_payment).contains("Card"));
        assertTrue(text(edit, R.id.headquarter_languages).contains("English"));
        assertEquals("915551234", text(edit, R.id.headquarter_phone));
        assertEquals("https://api.service.example/web/tapas-sol", text(edit, R.id.headquarter_web));
        assertTrue(text(edit, R.id.headquarter_why_go).startsWith("The best tapas"));
        assertTrue(text(edit, R.id.headquarter_schedule_open).contains("12:00"));
        assertTrue(text(edit, R.id.headquarter_schedule_week_days).startsWith(edit.getString(R.string.monday)));
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_edit);
        idle();

        // Days and hours: no day is refused; then Monday and Friday, 09:30 to 22:00.
        edit.findViewById(R.id.schedule_layout).performClick();
        idle();
        // Each click toggles a box; the accept after the loop is expected to fail on check_error,
        // so the loop leaves no day selected.
        int[] days = {R.id.check_monday, R.id.check_tuesday, R.id.check_wednesday, R.id.check_thursday,
                R.id.check_friday, R.id.check_saturday, R.id.check_sunday};
        for (int day : days) {
            edit.findViewById(day).performClick();
        }
        edit.findViewById(R.id.accept_button).performClick();
        idle();
        assertEquals(edit.getString(R.string.profile_registration_required_field),
                String.valueOf(((TextView) edit.findViewById(R.id.check_error)).getError()));
        // Monday and Friday become the only checked days, which the saved place later reads back
        // as 1000100, one digit per day from Monday.
        edit.findViewById(R.id.check_monday).performClick();
        edit.findViewById(R.id.check_friday).performClick();
        // Sets 9 and 30 through the dialog; the shown schedule then reads 09:30 with a leading
        // zero.
        pickTime(edit, R.id.schedule_open_layout, 9, 30);
        pickTime(edit, R.id.schedule_close_layout, 22, 0);
        edit.findViewById(R.id.accept_button).performClick();
        idle();
        assertTrue(text(edit, R.id.headquarter_schedule_open).contains("09:30"));
        assertTrue(text(edit, R.id.headquarter_schedule_close).contains("22:00"));

        // Type, services, payments, languages and why-come text.
        edit.findViewById(R.id.type_layout).performClick();
        idle();
        ((ListView) edit.findViewById(R.id.list)).performItemClick(null, 2, 0);
        idle();
        assertEquals("Café", text(edit, R.id.headquarter_type));
        edit.findViewById(R.id.services_layout).performClick();
        idle();
        // Row 2 of the multi-selector is child 4, because rows and dividers alternate.
        checkRow(edit, R.id.multiSelectorServiciesListView, 2);
        edit.findViewById(R.id.accept_button).performClick();
        idle();
        assertTrue(text(edit, R.id.headquarter_services).contains("Parking"));
        edit.findViewById(R.id.payment_layout).performClick();
        idle();
        ((ListView) edit.findViewById(R.id.list)).performItemClick(null, 2, 0);
        edit.findViewById(R.id.accept_button).performClick();
        idle();
        assertTrue(text(edit, R.id.headquarter_payment).contains("Mobile"));
        edit.findViewById(R.id.languages_layout).performClick();
        idle();
        ((ListView) edit.findViewById(R.id.list)).performItemClick(null, 1, 0);
        edit.findViewById(R.id.accept_button).performClick();
        idle();
        assertTrue(!text(edit, R.id.headquarter_languages).contains("English"));
        edit.findViewById(R.id.why_go_layout).performClick();
        idle();
        ((EditText) edit.findViewById(R.id.why_go_edittext)).setText("Now with a terrace on the square.");
        edit.findViewById(R.id.accept_button).performClick();
        idle();
        assertEquals("Now with a terrace on the square.", text(edit, R.id.headquarter_why_go));

        // Address: the map opens at the place, a search moves it, and next fills the address form.
        edit.findViewById(R.id.address_layout).performClick();
        idle();
        // The balloon appears once the map has reverse-geocoded its starting position through the
        // Geocoding shadow.
        AppRun.await(() -> edit.findViewById(R.id.ballon_address_layout).getVisibility() == View.VISIBLE);
        // The first known address is the nearest to the stored place, so getFromLocation returns
        // it; the balloon joins its three lines with commas.
        assertEquals("Calle Mayor, 12, 28013 Madrid, España", text(edit, R.id.ballon_address_text));
        EditText search = (EditText) edit.findViewById(R.id.new_direction);
        search.setText("Madrid");
        // The single word madrid occurs in both known addresses' second lines, so two results come
        // back and the list shows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.list_layout).getVisibility());
        // A new search with one answer no longer shows the rows of the earlier one.
        search.setText("Calle de Alcalá 50, Madrid");
        // The words calle, de, alcalá, 50 and madrid all occur only in the second known address,
        // so one answer returns and the list hides.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, edit.findViewById(R.id.list_layout).getVisibility());
        AppRun.await(() -> text(edit, R.id.ballon_address_text).startsWith("Calle de Alcalá"));
        // Accepts the map position and opens the address form filled from the chosen address's
        // street, number and zip.
        edit.findViewById(R.id.new_location_button).performClick();
        idle();
        assertEquals("Calle de Alcalá", text(edit, R.id.street_headquarter));
        assertEquals("50", text(edit, R.id.number_headquarter));
        assertEquals("28014", text(edit, R.id.zipcode_headquarter));
        edit.findViewById(R.id.next_button).performClick();
        idle();
        assertTrue(text(edit, R.id.headquarter_address).startsWith("Calle de Alcalá, 50"));

        // Logo and image from the gallery.
        edit.findViewById(R.id.logo_layout).performClick();
        // Each pick writes a solid-colour picture through the camera and crop screens; the saved
        // place later carries logo and image names other than the seed's.
        pickImage(edit, Color.rgb(0xFD, 0xD8, 0x35), 800, 800);
        edit.findViewById(R.id.images_layout).performClick();
        pickImage(edit, Color.rgb(0x29, 0xB6, 0xF6), 1200, 1000);

        // Rules: a required name, a phone of digits and a valid web address.
        EditText name = (EditText) edit.findViewById(R.id.headquarter_name);
        EditText phone = (EditText) edit.findViewById(R.id.headquarter_phone);
        EditText web = (EditText) edit.findViewById(R.id.headquarter_web);
        // Three bad inputs at once, an empty name, a phone with a space and text that is no web
        // address, so one save must set all three errors.
        name.setText("");
        phone.setText("91 555");
        web.setText("not a web");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(edit.getString(R.string.profile_registration_required_field), String.valueOf(name.getError()));
        assertEquals(edit.getString(R.string.profile_registration_phone_no_valid), String.valueOf(phone.getError()));
        assertEquals(edit.getString(R.string.no_url_valid), String.valueOf(web.getError()));

        name.setText("Tapas Sol Alcalá");
        phone.setText("914440000");
        web.setText("tapas-sol.example.com");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // EditText extends TextView, so read mode is detected by a TextView that is not an
        // EditText, plus the languages text reloaded.
        AppRun.await(() -> edit.findViewById(R.id.headquarter_name) instanceof TextView
                && !(edit.findViewById(R.id.headquarter_name) instanceof EditText)
                && text(edit, R.id.headquarter_languages).length() > 0);
        assertEquals(edit.getString(R.string.update_headquarter), ShadowToast.getTextOfLatestToast());
        assertEquals("Tapas Sol Alcalá", text(edit, R.id.headquarter_name));
        assertEquals("Café", text(edit, R.id.headquarter_type));
        edit.onBackPressed();
        answer(main, started, edit);
        AppRun.await(() -> "Tapas Sol Alcalá".equals(text(main, R.id.headquarter_name)));

        // The backend keeps every field: Profile's reload reads the place back.
        Place kept = ClientApplication.getInstance().getCokeUser().getBusiness().getPlaces().get(0);
        assertEquals("914440000", kept.getPhone());
        assertEquals("http://tapas-sol.example.com", kept.getWebPage());
        assertEquals("Now with a terrace on the square.", kept.getWhyGo());
        assertEquals("1000100", kept.getSchedule().getStringDays());
        assertEquals("09:30", kept.getSchedule().getStartHour());
        assertEquals("22:00", kept.getSchedule().getEndHour());
        assertEquals("ht-cafe", kept.getTypeid());
        assertEquals("Calle de Alcalá", kept.getStreet());
        assertEquals("28014", kept.getZip());
        // The first loc entry is the latitude of the second known address chosen on the map,
        // 40.4189 within 0.0001.
        assertEquals(40.4189, (Double) kept.getLoc().get(0), 0.0001);
        assertTrue(kept.getServicesid().contains("svc-parking"));
        assertTrue(kept.getPayForms().contains("pay-mobile"));
        assertTrue(!kept.getLanguages().contains("lang-en"));
        assertNotEquals("img-logo-tapas", kept.getMedia().getAvatar());
        assertEquals(1, kept.getMedia().getImages().size());
        assertNotEquals("img-place-tapas", kept.getMedia().getImages().get(0));
        assertTrue(text(main, R.id.headquarter_address).startsWith("Calle de Alcalá, 50"));
    }

    @Test
    public void headquartersSavedWithoutNewPicturesKeepTheirLogoAndImage() throws Exception {
        FragmentActivity edit = editHeadquarters(openProfile("admin@example.com"));
        AppRun.await(() -> text(edit, R.id.headquarter_type).length() > 0);
        // Saved as it is (the other cases start from these values).
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        AppRun.await(() -> !(edit.findViewById(R.id.headquarter_name) instanceof EditText)
                && edit.getString(R.string.update_headquarter).equals(ShadowToast.getTextOfLatestToast()));
        Place place = ClientApplication.getInstance().getCokeUser().getBusiness().getPlaces().get(0);
        // With nothing picked, the seed's logo and image names survive the save, unlike the new
        // names in adminEditsTheHeadquarters.
        assertEquals("img-logo-tapas", place.getMedia().getAvatar());
        assertEquals(Collections.singletonList("img-place-tapas"), place.getMedia().getImages());
        // 0xC62828 is the logo colour drawn after the save; polling the draw confirms the view
        // loads the kept logo.
        awaitColour(edit.findViewById(R.id.headquarter_logo), 0xC62828);
    }

    @Test
    public void servicesAcceptWaitsForTheServiceList() throws Exception {
        MainActivity main = openProfile("admin@example.com");
        // Stopped after the profile loaded, so only requests made from the edit screen fail.
        AppRun.stopBackend();
        try {
            FragmentActivity edit = editHeadquarters(main);
            edit.findViewById(R.id.services_layout).performClick();
            // The empty text shows once the failed load leaves the selector without rows.
            AppRun.await(() -> edit.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
            edit.findViewById(R.id.accept_button).performClick();
            idle();
            // The selector is still on screen: accept with no loaded list does not close it.
            assertNotNull(edit.findViewById(R.id.multiSelectorServiciesListView));
        } finally {
            AppRun.startBackend();
        }
    }

    @Test
    public void theAddressMapOffersTheLocationSettingsWithoutAFix() throws Exception {
        FragmentActivity edit = editHeadquarters(openProfile("admin@example.com"));
        edit.findViewById(R.id.address_layout).performClick();
        AppRun.await(() -> edit.findViewById(R.id.ballon_address_layout).getVisibility() == View.VISIBLE);
        // No fix was given in this test, so the my-location button must open the no-GPS dialog.
        myLocationButton(edit.findViewById(R.id.map)).performClick();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(gps);
        assertEquals(edit.getString(R.string.dialog_no_gps), Shadows.shadowOf(gps).getMessage().toString());
    }

    @Test
    public void selectNewPositionActivityReturnsTheChosenPosition() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's screens run under the home screen, which has started the GPS tracker; the
        // device has no fix.
        ClientApplication.getInstance().startGPSTracker(caller);
        // The extra's position is the first known address's coordinates, so the balloon first
        // shows that address.
        Intent intent = new Intent(caller, SelectNewPositionActivity.class)
                .putExtra(SelectNewPositionActivity.MAP_POSITION_EXTRA, new LatLng(40.4155, -3.7074));
        // 658 is only the request code; the result is read from the select screen's shadow, not
        // delivered back to the caller.
        caller.startActivityForResult(intent, 658);
        Intent started = started(caller);
        Activity select = open(started);
        AppRun.await(() -> select.findViewById(R.id.ballon_address_layout).getVisibility() == View.VISIBLE);
        assertEquals("Calle Mayor, 12, 28013 Madrid, España", text(select, R.id.ballon_address_text));

        // Moving the map reverse-geocodes the new centre.
        GoogleMap map = ((MapFragment) select.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Centring on the second known address's coordinates makes getFromLocation sort it first.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4189, -3.6969), 16));
        AppRun.await(() -> text(select, R.id.ballon_address_text).startsWith("Calle de Alcalá"));

        // A search with several answers lists them; picking one moves the map there.
        EditText search = (EditText) select.findViewById(R.id.new_direction);
        search.setText("Madrid");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) select.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, select.findViewById(R.id.list_layout).getVisibility());
        // Two rows, because madrid matches both known addresses.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        AppRun.await(() -> text(select, R.id.ballon_address_text).startsWith("Calle Mayor"));
        // A new search with one answer no longer shows the rows of an earlier one.
        search.setText("Madrid");
        // Searching madrid again refills the list, so it is the next single-answer search that
        // must hide it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, select.findViewById(R.id.list_layout).getVisibility());
        search.setText("Calle Mayor 12");
        // calle, mayor and 12 all occur only in the first known address, so one answer comes back.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, select.findViewById(R.id.list_layout).getVisibility());
        AppRun.screenshot(select, new File("target/select-position.png"));

        // With no fix, the my-location button offers the location settings.
        View mine = myLocationButton(select.findViewById(R.id.map));
        mine.performClick();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(select.getString(R.string.dialog_no_gps), Shadows.shadowOf(gps).getMessage().toString());
        // The positive button starts the system location settings, read from the shadow's started
        // list below.
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(select).getNextStartedActivity().getAction());

        // The returned position is 40.4155, -3.7074, where the last search left the map.
        select.findViewById(R.id.new_location_button).performClick();
        assertTrue(select.isFinishing());
        LatLng chosen = Shadows.shadowOf(select).getResultIntent().getParcelableExtra(SelectNewPositionActivity.MAP_POSITION_EXTRA);
        assertEquals(40.4155, chosen.latitude, 0.0001);
        assertEquals(-3.7074, chosen.longitude, 0.0001);
    }

    // ---- helpers

    /** Logs in, finishes the tutorial and waits for the home screen to load the user's business. */
    static MainActivity openHome(String email) throws Exception {
        // Cleared first so openFor never matches a home screen left from an earlier login.
        home = null;
        // AppRun.logIn returns the tutorial screen; finishing it starts MainActivity, whose intent
        // builds the controller below.
        Activity tutorial = AppRun.logIn(email, "secret1");
        tutorial.findViewById(R.id.finish_tutorial_button).performClick();
        return openHome(Robolectric.buildActivity(MainActivity.class, started(tutorial)));
    }

    /** Shows the home screen and waits for it to load the user's business. */
    static MainActivity openHome(ActivityController<MainActivity> controller) throws Exception {
        // setup leaves the screen resumed, which is why homeResumed is set to true right after.
        home = controller.setup();
        screens.add(home);
        homeResumed = true;
        // Ends when the user has no companies or the business has a role, so an account without a
        // company does not wait forever.
        AppRun.await(() -> ClientApplication.getInstance().getCokeUser().getCompanies().size() == 0
                || ClientApplication.getInstance().getCokeUser().getBusiness().getRol() != null);
        return home.get();
    }

    /** Opens Profile from the home screen's drawer (raw 7) and waits for its data. */
    static MainActivity openProfile(String email) throws Exception {
        MainActivity main = openHome(email);
        // idle runs the work the click posted to the main looper before the polling starts.
        main.onItemClick(null, null, 7, 0);
        idle();
        // The logout check comes first because the progress and profile views may not exist until
        // the section is inflated.
        AppRun.await(() -> main.findViewById(R.id.logout_button) != null
                && main.findViewById(R.id.progress).getVisibility() != View.VISIBLE
                && main.findViewById(R.id.profileId).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Opens the headquarters from Profile and taps edit. */
    static FragmentActivity editHeadquarters(MainActivity main) throws Exception {
        main.findViewById(R.id.headquarter_layout).performClick();
        FragmentActivity edit = openFor(main, started(main));
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_edit);
        idle();
        return edit;
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null for a missing view; a view that is not a TextView throws
        // ClassCastException.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Waits for the activity (or the application, for NEW_TASK starts) to start a screen. */
    static Intent started(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent from the successful poll, since each
        // call removes it from the shadow's list.
        AppRun.await(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents can be opened
        // here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Registered so close and closeAll end it later.
        screens.add(controller);
        return controller.get();
    }

    /** Opens the screen the caller started; the home screen pauses under it. */
    static <T extends Activity> T openFor(Activity caller, Intent intent) throws Exception {
        // Only a start from the home screen pauses it; other callers, such as CameraActivity
        // starting the crop screen, leave home untouched.
        if (home != null && caller == home.get()) {
            pauseHome();
        }
        return open(intent);
    }

    static void pauseHome() {
        // The flag keeps a second pause from reaching a controller that is already paused.
        if (home != null && homeResumed) {
            home.pause();
            homeResumed = false;
        }
    }

    static void resumeHome() {
        if (home != null && !homeResumed) {
            home.resume();
            homeResumed = true;
        }
    }

    /** The device's GPS gets a fix at the position, as its provider would report it. */
    static void fix(double latitude, double longitude) {
        // AppRun sets the position first, then the shadow reports the GPS provider's last known
        // location to listeners.
        AppRun.giveLocation(latitude, longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).simulateLocation(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        idle();
    }

    /** Waits for a screen opened for a result to finish and hands its result to the caller. */
    static void answer(Activity caller, Intent started, Activity screen) throws Exception {
        // Waits for finishing, not destruction; the result code and intent are read from the
        // shadow after that.
        AppRun.await(screen::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Delivered with the original intent, which lets the caller's onActivityResult match its
        // request code.
        Shadows.shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        if (home != null && caller == home.get()) {
            resumeHome();
        }
        // The child closes only after the caller has its result and home is resumed.
        close(screen);
        idle();
    }

    /**
     * Answers the CameraActivity the caller started: the gallery or the camera gives a picture of
     * the colour and size, the crop screen confirms, and the result goes back. Answers the intent.
     */
    static Intent pickImage(Activity caller, int colour, int width, int height) throws Exception {
        Intent cameraIntent = started(caller);
        // Storage is marked mounted before CameraActivity opens, so the screen finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity camera = openFor(caller, cameraIntent);
        Intent source = started(camera);
        // nanoTime in the name keeps two picks in one test from sharing a file.
        File picture = new File(camera.getCacheDir(), "picked-" + System.nanoTime() + ".png");
        // A capture intent names its own output file, so the picture is written there instead of
        // the cache file.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction())) {
            Uri output = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture = new File(output.getPath());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera path answers with no data, since the file is already at EXTRA_OUTPUT; the
        // gallery path answers with the file's URI.
        Intent data = MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction()) ? null
                : new Intent().setData(Uri.fromFile(picture));
        Shadows.shadowOf(camera).receiveResult(source, Activity.RESULT_OK, data);
        // After the picture is received, CameraActivity starts the crop screen; it is opened with
        // open because the caller is not home.
        Intent cropIntent = started(camera);
        Activity crop = open(cropIntent);
        View confirm = crop.findViewById(android.R.id.button1);
        // The view with id button1 is either a slider, confirmed by moving it to its maximum, or a
        // button that is clicked.
        if (confirm instanceof SeekBar) {
            ((SeekBar) confirm).setProgress(((SeekBar) confirm).getMax());
        } else {
            confirm.performClick();
        }
        // Inner screen first: crop answers CameraActivity, which then finishes and answers the
        // original caller.
        answer(camera, cropIntent, crop);
        answer(caller, cameraIntent, camera);
        return cameraIntent;
    }

    /** Taps row i of a MultiSelectorListView (rows and dividers alternate). */
    static void checkRow(Activity activity, int list, int i) {
        ((android.view.ViewGroup) activity.findViewById(list)).getChildAt(2 * i).findViewById(R.id.check_item).performClick();
    }

    /** Opens the time picker behind the layout and sets the time. */
    static void pickTime(Activity activity, int layout, int hour, int minute) {
        activity.findViewById(layout).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the values before the positive button delivers them, so 22 and 0 show as
        // 22:00.
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Draws the view until its centre shows the colour (RGB), as Ion loads pictures when drawn. */
    static void awaitColour(View view, int rgb) throws Exception {
        AppRun.await(() -> {
            // Sized from the laid-out view; a width or height of 0 makes createBitmap throw, so
            // the view must already have been measured.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int pixel = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
            // Each channel may differ by at most 7 and alpha is ignored; for 0x43A047 the red
            // channel must lie between 0x3C and 0x4A.
            return Math.abs(Color.red(pixel) - Color.red(rgb)) < 8 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 8
                    && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 8;
        });
    }

    /** The map stand-in's my-location button. */
    static View myLocationButton(View map) {
        // Depth-first search that returns the first ImageButton found; null when the tree has
        // none, which makes the caller's performClick throw.
        if (map instanceof android.widget.ImageButton) {
            return map;
        }
        if (map instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) map).getChildCount(); i++) {
                View found = myLocationButton(((android.view.ViewGroup) map).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The geocoding service this run answers with: two known addresses in Madrid. A position gets
     * the nearest one; a search gets those whose lines contain the words asked.
     */
    @Implements(Geocoder.class)
    public static class Geocoding {

        /**
         * A new list on every call, so getFromLocation can sort it without changing later answers.
         */
        static List<Address> known() {
            List<Address> list = new ArrayList<>();
            list.add(address("Calle Mayor", "12", "28013", 40.4155, -3.7074));
            list.add(address("Calle de Alcalá", "50", "28014", 40.4189, -3.6969));
            return list;
        }

        static Address address(String street, String number, String zip, double lat, double lon) {
            Address a = new Address(new Locale("es", "ES"));
            a.setThoroughfare(street);
            a.setSubThoroughfare(number);
            a.setPostalCode(zip);
            a.setLocality("Madrid");
            a.setSubAdminArea("Madrid");
            a.setCountryName("España");
            a.setAddressLine(0, street + ", " + number);
            a.setAddressLine(1, zip + " Madrid");
            a.setAddressLine(2, "España");
            a.setLatitude(lat);
            a.setLongitude(lon);
            return a;
        }

        @Implementation
        protected static boolean isPresent() {
            // Reports the service as present, so code that checks isPresent goes on to geocode.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> list = known();
            // Sorted by plain distance in degrees; at 40.4189, -3.6969 the second known address
            // scores 0 and the first about 0.011, so the second comes first.
            Collections.sort(list, (a, b) -> Double.compare(
                    Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude),
                    Math.hypot(b.getLatitude() - latitude, b.getLongitude() - longitude)));
            // At most one address whatever max asks; a max of 0 gives an empty list.
            return list.subList(0, Math.min(max, 1));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : known()) {
                // Only the first two lines, lower-cased, are searched, so the country line never
                // matches.
                String lines = (a.getAddressLine(0) + " " + a.getAddressLine(1)).toLowerCase(Locale.ROOT);
                boolean all = true;
                // Splits on runs of spaces and commas, and every word must occur as a substring;
                // mayor, for example, occurs only in the first address.
                for (String word : name.toLowerCase(Locale.ROOT).split("[ ,]+")) {
                    all &= lines.contains(word);
                }
                // Matches keep the order of known and stop once max are found.
                if (all && found.size() < max) {
                    found.add(a);
                }
            }
            return found;
        }
    }
}
