/*
 * Drives the complete-registration wizard under Robolectric, from the home or Profile screen
 * through the company, place, address, type, services, extras and review steps, then checks what
 * the screens and the backend hold. Each case opens a screen through ProfileTest and follows the
 * started intents into the wizard. It moves through the steps with tap, which clicks and then
 * idles the main looper, and with type, which only sets text, and it polls asynchronous results
 * with AppRun.await. The backend keeps its data from case to case, so the case that finishes twice
 * restarts it before and after itself to get an account with no place. Every case ends with
 * closeAll.
 */
package com.melnedor.client;

import static com.melnedor.client.ProfileTest.idle;
import static com.melnedor.client.ProfileTest.open;
import static com.melnedor.client.ProfileTest.started;
import static com.melnedor.client.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedor.client.dialogs.AlertDialogQRFragment;
import com.melnedor.client.managers.CompanyManager;
import com.melnedor.client.model.CokeUserBusiness;
import com.melnedor.liblib.constants.ProvinceCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Complete registration: company and first place (issue 12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileTest.Geocoding.class)
public class RegisterTest extends AppTest {

    /**
     * Runs after every case, whether it passed or failed, so no activity opened in one case is
     * still open in the next.
     */
    @After
    public void closeScreens() throws Exception {
        ProfileTest.closeAll();
    }

    @Test
    public void newClientRegistersTheCompanyAndItsFirstPlace() throws Exception {
        // Home asks a user without company to complete the registration: Profile opens, and the
        // wizard over it.
        MainActivity first = ProfileTest.openHome("new@example.com");
        // The prompt appears asynchronously as a dialog fragment tagged "dialog", so the test
        // polls until prompt finds it before clicking the positive button.
        AppRun.await(() -> prompt(first) != null);
        ((AlertDialog) prompt(first).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The two started calls are expected to give the intents in the order the home started
        // them: the wizard first, then the screen that reopens the menu at a given section.
        Intent wizardIntent = started(first);
        Intent profile = started(first);
        assertEquals(ProfileCompleteRegisterActivity.class.getName(), wizardIntent.getComponent().getClassName());
        // Section 7 is the same menu position that the test clicks later to open Profile again.
        assertEquals(7, profile.getIntExtra("MenuActivity:section", 0));
        assertTrue(first.isFinishing());
        ProfileTest.close(first);
        // Accepting the prompt finishes the old home, so a new MainActivity is built from the
        // second intent to open on that section, and the wizard is opened over it.
        MainActivity main = ProfileTest.openHome(Robolectric.buildActivity(MainActivity.class, profile));
        FragmentActivity wizard = ProfileTest.openFor(main, wizardIntent);

        // 20: company.
        type(wizard, R.id.company_cif_edittext, "B34567891");
        // The CIF/NIF switch is never tapped in this case, which is why the stored company type
        // checked near the end is "cif".
        type(wizard, R.id.company_name_edittext, "Churrería Alcalá S.L.");
        type(wizard, R.id.company_phone_edittext, "915550011");
        tap(wizard, R.id.next_button);

        // 21: place info, with its logo, why-come text, days and hours.
        type(wizard, R.id.name_headquarter, "Churrería Alcalá");
        type(wizard, R.id.phone_headquarter, "915550022");
        // Only Saturday and Sunday are tapped, and the stored day string expected later is
        // "0000011", so these two days fill the last two of its seven positions.
        tap(wizard, R.id.check_saturday);
        tap(wizard, R.id.check_sunday);
        // The hours are picked as 8:00 and 14:30, and the backend is later expected to hold them
        // zero-padded as "08:00" and "14:30".
        ProfileTest.pickTime(wizard, R.id.schedule_open_layout, 8, 0);
        ProfileTest.pickTime(wizard, R.id.schedule_close_layout, 14, 30);
        tap(wizard, R.id.logo_headquarter);
        // The logo is a flat 800×800 image of one colour, and the review polls its logo view for
        // that same colour to show the picked picture reached it.
        ProfileTest.pickImage(wizard, Color.rgb(0xFB, 0x8C, 0x00), 800, 800);
        tap(wizard, R.id.why_go_headquarter);
        type(wizard, R.id.why_go_edittext, "Chocolate con churros since 1950.");
        tap(wizard, R.id.accept_button);
        // Accepting the why-go dialog must leave the step's other fields as they were typed.
        assertEquals("Churrería Alcalá", text(wizard, R.id.name_headquarter));

        // 215 and 22: the map starts at the device's fix; its address fills the form.
        tap(wizard, R.id.address_headquarter);
        // Geocoding is shadowed for the whole class by ProfileTest.Geocoding, and for this
        // position the balloon is expected to show the address asserted below.
        ProfileTest.fix(40.4189, -3.6969);
        AppRun.await(() -> wizard.findViewById(R.id.ballon_address_layout).getVisibility() == View.VISIBLE);
        assertEquals("Calle de Alcalá, 50, 28014 Madrid, España", text(wizard, R.id.ballon_address_text));
        // Using the location splits the address into the form's fields, and the province comes out
        // as "Madrid" even though no province was picked by hand.
        tap(wizard, R.id.new_location_button);
        assertEquals("Calle de Alcalá", text(wizard, R.id.street_headquarter));
        assertEquals("50", text(wizard, R.id.number_headquarter));
        assertEquals("Madrid", text(wizard, R.id.city_headquarter));
        assertEquals("28014", text(wizard, R.id.zipcode_headquarter));
        assertEquals("Madrid", text(wizard, R.id.province_headquarter));
        // The first next leaves the address form and returns to step 21, where the composed
        // address and the why-go text are checked; the second next moves on to step 23.
        tap(wizard, R.id.next_button);
        assertTrue(text(wizard, R.id.address_headquarter).startsWith("Calle de Alcalá, 50"));
        assertEquals("Chocolate con churros since 1950.", text(wizard, R.id.why_go_headquarter));
        tap(wizard, R.id.next_button);

        // 23: business type from places/type/list.
        ListView types = (ListView) wizard.findViewById(R.id.list);
        // The type list loads from the backend, so the test waits for all five rows. Row 1 is
        // stored as ht-restaurant and shown as Restaurant at the review.
        AppRun.await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
        types.performItemClick(null, 1, 0);
        idle();

        // 24: services.
        AppRun.await(() -> wizard.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The services load behind a progress bar, so the test waits for it to go before checking
        // rows. Rows 0 and 3 are later expected as svc-wifi and svc-access, in that order.
        ProfileTest.checkRow(wizard, R.id.multiSelectorServiciesListView, 0);
        ProfileTest.checkRow(wizard, R.id.multiSelectorServiciesListView, 3);
        tap(wizard, R.id.next_button);

        // 28: image, web, payments and languages (the active ones come first).
        assertEquals("Cash, Card", text(wizard, R.id.payment_headquarter));
        tap(wizard, R.id.headquarter_image_text);
        // Item 0 of the picture dialog is taken before pickImage supplies a 1200×1000 image, which
        // is the one entry counted later in the place's images.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ProfileTest.pickImage(wizard, Color.rgb(0x8E, 0x24, 0xAA), 1200, 1000);
        type(wizard, R.id.web_headquarter, "churreria-alcala.example.com");
        tap(wizard, R.id.payment_headquarter);
        ((ListView) wizard.findViewById(R.id.list)).performItemClick(null, 0, 0);
        tap(wizard, R.id.accept_button);
        tap(wizard, R.id.languages_headquarter);
        ((ListView) wizard.findViewById(R.id.list)).performItemClick(null, 2, 0);
        // One click on language row 2 ends with both lang-es and lang-fr stored, so one language
        // was already set before the click.
        tap(wizard, R.id.accept_button);
        tap(wizard, R.id.preview_button);

        // 31: the review, then finish.
        assertEquals("Churrería Alcalá S.L.", text(wizard, R.id.company_name));
        assertEquals("B34567891", text(wizard, R.id.company_cif));
        assertEquals("Restaurant", text(wizard, R.id.headquarter_type));
        assertEquals("http://churreria-alcala.example.com", text(wizard, R.id.headquarter_web));
        // The colour is compared without alpha: Color.rgb gave 0xFFFB8C00, and awaitColour is
        // passed 0xFB8C00.
        ProfileTest.awaitColour(wizard.findViewById(R.id.headquarter_logo), 0xFB8C00);
        AppRun.screenshot(wizard, new File("target/register-review.png"));
        tap(wizard, R.id.finish_button);
        // Finish sends the data and closes the wizard, and the create_headquarter toast is only
        // checked once the wizard is finishing.
        AppRun.await(wizard::isFinishing);
        assertEquals(wizard.getString(R.string.create_headquarter), ShadowToast.getTextOfLatestToast());
        ProfileTest.resumeHome();
        ProfileTest.close(wizard);

        // Profile shows them when opened again.
        main.onItemClick(null, null, 1, 0);
        idle();
        main.onItemClick(null, null, 7, 0);
        idle();
        // Both conditions are awaited together. For a user without a company, registration_layout
        // is gone and the registration offer is shown (see the second case), so its visibility
        // shows the company now exists.
        AppRun.await(() -> "Churrería Alcalá".equals(text(main, R.id.headquarter_name))
                && main.findViewById(R.id.registration_layout).getVisibility() == View.VISIBLE);
        assertEquals("Churrería Alcalá S.L.", text(main, R.id.company_name));
        assertTrue(text(main, R.id.headquarter_address).startsWith("Calle de Alcalá, 50"));

        // The backend holds the company, selected, with the place as entered.
        CokeUserBusiness business = CompanyManager.getSelectedCompanyInfo().getData();
        assertEquals("Churrería Alcalá S.L.", business.getCompany().getName());
        assertEquals("cif", business.getCompany().getType());
        assertEquals(1, business.getPlaces().size());
        com.melnedor.client.model.Place place = business.getPlaces().get(0);
        assertEquals("Churrería Alcalá", place.getName());
        assertEquals("915550022", place.getPhone());
        assertEquals("0000011", place.getSchedule().getStringDays());
        assertEquals("08:00", place.getSchedule().getStartHour());
        assertEquals("14:30", place.getSchedule().getEndHour());
        // The province is stored as "28", the first two digits of the zip 28014 that the map
        // filled in.
        assertEquals("28", place.getProvince());
        assertEquals("ht-restaurant", place.getTypeid());
        assertEquals("[svc-wifi, svc-access]", place.getServicesid().toString());
        assertEquals("[pay-card]", place.getPayForms().toString());
        assertEquals("[lang-es, lang-fr]", place.getLanguages().toString());
        assertEquals("Chocolate con churros since 1950.", place.getWhyGo());
        // The avatar comes from the logo picked at step 21, and the single image comes from step
        // 28.
        assertNotNull(place.getMedia().getAvatar());
        assertEquals(1, place.getMedia().getImages().size());

        // Templates, redemption and the "+" action now open without the registration prompt.
        main.onItemClick(null, null, 3, 0);
        idle();
        main.onItemClick(null, null, 5, 0);
        idle();
        assertTrue(prompt(main) == null);
        // The add-plan menu action must start AddPlanActivity straight away, and the prompt must
        // still be absent afterwards.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add_plan);
        assertEquals(AddPlanActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(prompt(main) == null);
    }

    @Test
    public void eachStepRefusesItsBadValues() throws Exception {
        MainActivity main = ProfileTest.openProfile("new@example.com");
        // Profile of a user without company offers the registration.
        assertEquals(View.VISIBLE, main.findViewById(R.id.need_registration_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.registration_layout).getVisibility());
        // The button starts the wizard by intent, and openFor opens that intent over this home.
        main.findViewById(R.id.complete_register_button).performClick();
        FragmentActivity wizard = ProfileTest.openFor(main, started(main));
        String required = wizard.getString(R.string.profile_registration_required_field);

        // 20: every field is required; a CIF or NIF must pass its first-letter rule and the check.
        tap(wizard, R.id.next_button);
        assertEquals(required, error(wizard, R.id.company_cif_edittext));
        assertEquals(required, error(wizard, R.id.company_name_edittext));
        assertEquals(required, error(wizard, R.id.company_phone_edittext));
        type(wizard, R.id.company_name_edittext, "Kiosco Sol");
        type(wizard, R.id.company_phone_edittext, "915550033");
        String cif = wizard.getString(R.string.profile_registration_cif_no_valid);
        String nif = wizard.getString(R.string.profile_registration_dni_no_valid);
        // Each row holds a value and the error expected for it. The row whose error is null taps
        // the CIF/NIF switch instead, so the first two values are judged as CIF and the last two
        // as NIF. For example, B34567890 is refused as a CIF and 12345678A as a NIF.
        String[][] refused = {{"12345678Z", cif}, {"B34567890", cif}, {"nif", null}, {"A3456789", nif}, {"12345678A", nif}};
        for (String[] value : refused) {
            if (value[1] == null) {
                tap(wizard, R.id.switch_right_side);
                continue;
            }
            type(wizard, R.id.company_cif_edittext, value[0]);
            tap(wizard, R.id.next_button);
            // The typed value is the assertion message, so a failure names the code that was
            // accepted or that got the wrong error.
            assertEquals(value[0], value[1], error(wizard, R.id.company_cif_edittext));
        }
        // With the switch still on NIF, the lower-case 12345678z passes, and next reaches step 21,
        // whose name field is checked just below.
        type(wizard, R.id.company_cif_edittext, "12345678z");
        tap(wizard, R.id.next_button);

        // 21: name, address and a phone of digits.
        assertNotNull(wizard.findViewById(R.id.name_headquarter));
        // The name and address are left empty and the phone holds a dash, so one next gives all
        // three errors.
        type(wizard, R.id.phone_headquarter, "91-555");
        tap(wizard, R.id.next_button);
        assertEquals(required, error(wizard, R.id.name_headquarter));
        assertEquals(required, error(wizard, R.id.address_headquarter));
        assertEquals(wizard.getString(R.string.profile_registration_phone_no_valid), error(wizard, R.id.phone_headquarter));

        // 22: street, number, city and zip are required; the zip has five digits of a province.
        tap(wizard, R.id.address_headquarter);
        ProfileTest.fix(40.4189, -3.6969);
        AppRun.await(() -> wizard.findViewById(R.id.ballon_address_layout).getVisibility() == View.VISIBLE);
        tap(wizard, R.id.new_location_button);
        // The street is cleared after the map fills it, so the required check on the address form
        // can be seen.
        type(wizard, R.id.street_headquarter, "");
        tap(wizard, R.id.province_headquarter);
        // The province dialog is expected to list the provinces in ProvinceCode's order, so the
        // enum's ordinal picks Barcelona.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ProvinceCode.BARCELONA.ordinal());
        idle();
        assertEquals("Barcelona", text(wizard, R.id.province_headquarter));
        // Choosing a province resets the zip to its two-digit prefix "08", which then fails the
        // five-digit rule at the next tap.
        assertEquals("08", text(wizard, R.id.zipcode_headquarter));
        String zip = wizard.getString(R.string.profile_registration_postal_code_no_valid);
        tap(wizard, R.id.next_button);
        assertEquals(required, error(wizard, R.id.street_headquarter));
        assertEquals(zip, error(wizard, R.id.zipcode_headquarter));
        type(wizard, R.id.street_headquarter, "Carrer de Mallorca");
        // 53001 has five digits and is still refused, while 08013 later passes, so the zip rule
        // checks more than length.
        type(wizard, R.id.zipcode_headquarter, "53001");
        tap(wizard, R.id.next_button);
        assertEquals(zip, error(wizard, R.id.zipcode_headquarter));
        type(wizard, R.id.zipcode_headquarter, "08013");
        tap(wizard, R.id.next_button);
        // The accepted form goes back to step 21, and the composed address there ends in the zip
        // and the province.
        assertTrue(text(wizard, R.id.address_headquarter).endsWith("08013, Barcelona"));

        // 28: a web address must be valid.
        type(wizard, R.id.name_headquarter, "Kiosco Sol");
        type(wizard, R.id.phone_headquarter, "915550044");
        tap(wizard, R.id.next_button);
        ListView types = (ListView) wizard.findViewById(R.id.list);
        AppRun.await(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        // Any type will do here, so row 0 is taken once the list has at least one row.
        types.performItemClick(null, 0, 0);
        idle();
        AppRun.await(() -> wizard.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Next is tapped with no service checked, and the case goes on to step 28.
        tap(wizard, R.id.next_button);
        type(wizard, R.id.web_headquarter, "no web here");
        // Preview refuses the web text, and finish_button is null because the review step was
        // never shown.
        tap(wizard, R.id.preview_button);
        assertEquals(wizard.getString(R.string.no_url_valid), error(wizard, R.id.web_headquarter));
        assertNull(wizard.findViewById(R.id.finish_button));
    }

    @Test
    public void aClientWithACompanyUpdatesItAndCreatesThePlace() throws Exception {
        // This account already has a company but no place, so the wizard opens with the company
        // fields filled in.
        MainActivity main = ProfileTest.openProfile("noplace@example.com");
        main.findViewById(R.id.complete_register_button).performClick();
        Intent started = started(main);
        FragmentActivity wizard = ProfileTest.openFor(main, started);

        // 20 shows the company; the user renames it.
        assertEquals("Horno Norte S.L.", text(wizard, R.id.company_name_edittext));
        assertEquals("B87654323", text(wizard, R.id.company_cif_edittext));
        type(wizard, R.id.company_name_edittext, "Horno Norte Mayor S.L.");
        tap(wizard, R.id.next_button);
        // placeToThePreview fills the place "Horno Mayor" with type row 3 and goes up to the
        // review.
        placeToThePreview(wizard);
        assertEquals("Horno Norte Mayor S.L.", text(wizard, R.id.company_name));
        tap(wizard, R.id.finish_button);
        ProfileTest.answer(main, started, wizard);
        assertEquals(wizard.getString(R.string.create_headquarter), ShadowToast.getTextOfLatestToast());
        AppRun.await(() -> "Horno Mayor".equals(text(main, R.id.headquarter_name)));
        assertEquals("Horno Norte Mayor S.L.", text(main, R.id.company_name));

        // The company was updated, not created again, and keeps the new name; it has the place.
        CokeUserBusiness business = CompanyManager.getSelectedCompanyInfo().getData();
        // The id is the one the company had before, so finishing updated that company rather than
        // making a second one.
        assertEquals("comp-horno", business.getCompany().getId());
        assertEquals("Horno Norte Mayor S.L.", business.getCompany().getName());
        assertEquals(1, business.getPlaces().size());
        assertEquals("Horno Mayor", business.getPlaces().get(0).getName());
        assertEquals("ht-shop", business.getPlaces().get(0).getTypeid());
    }

    @Test
    public void finishTappedTwiceWithTheScreenOffCreatesThePlaceOnce() throws Exception {
        // A fresh backend before and after: the account has no place yet, and the other cases
        // find it so.
        AppRun.startBackend();
        try {
            finishTwiceWithTheScreenOff();
        } finally {
            AppRun.startBackend();
        }
    }

    private void finishTwiceWithTheScreenOff() throws Exception {
        MainActivity main = ProfileTest.openProfile("noplace@example.com");
        main.findViewById(R.id.complete_register_button).performClick();
        Intent started = started(main);
        FragmentActivity wizard = ProfileTest.openFor(main, started);
        tap(wizard, R.id.next_button);
        placeToThePreview(wizard);

        // Finish twice, then the screen turns off while the company is updated and the place sent.
        tap(wizard, R.id.finish_button);
        // The second tap comes straight after the first, before its requests have finished.
        tap(wizard, R.id.finish_button);
        // Pausing, saving state and stopping replays what Android does when the screen turns off,
        // while the update and place requests are still running.
        ProfileTest.controller(wizard).pause().saveInstanceState(new android.os.Bundle()).stop();
        ProfileTest.answer(main, started, wizard);
        // A fixed two seconds is waited instead of a condition, so that a late duplicate request
        // would have time to land before the places are counted.
        long settled = System.currentTimeMillis() + 2000;
        AppRun.await(() -> System.currentTimeMillis() > settled);
        CokeUserBusiness business = CompanyManager.getSelectedCompanyInfo().getData();
        // Exactly one place must exist: neither the double tap nor the stop may send the place
        // twice.
        assertEquals(1, business.getPlaces().size());
        assertEquals("Horno Mayor", business.getPlaces().get(0).getName());
    }

    // ---- helpers

    /** Steps 21 to 28 for the place "Horno Mayor", a shop, up to the review. */
    private static void placeToThePreview(FragmentActivity wizard) throws Exception {
        type(wizard, R.id.name_headquarter, "Horno Mayor");
        type(wizard, R.id.phone_headquarter, "915557789");
        tap(wizard, R.id.address_headquarter);
        // The address fields that come from this position are accepted as they are filled in.
        ProfileTest.fix(40.4155, -3.7074);
        AppRun.await(() -> wizard.findViewById(R.id.ballon_address_layout).getVisibility() == View.VISIBLE);
        tap(wizard, R.id.new_location_button);
        // The first next leaves the address form and returns to step 21; the second leaves step 21
        // for the type list.
        tap(wizard, R.id.next_button);
        tap(wizard, R.id.next_button);
        ListView types = (ListView) wizard.findViewById(R.id.list);
        AppRun.await(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        // Row 3 is the type that the update case expects to be stored as ht-shop.
        types.performItemClick(null, 3, 0);
        idle();
        AppRun.await(() -> wizard.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // No service is checked, and step 28 is passed with its defaults straight to the preview.
        tap(wizard, R.id.next_button);
        tap(wizard, R.id.preview_button);
    }

    /**
     * Clicks the view, then idles the main looper so that any work the click posts has run before
     * the next check.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the text, with no idle, because validation reads the fields when a later tap
     * fires.
     */
    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Returns the view's error as a String, or null when none is set, so it compares directly with
     * the expected messages.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The complete-registration prompt, when the home screen shows it. */
    private static AlertDialogQRFragment prompt(MainActivity main) {
        // The home shows the prompt as a fragment tagged "dialog". Any other fragment under that
        // tag, or none, gives null.
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof AlertDialogQRFragment ? (AlertDialogQRFragment) dialog : null;
    }
}
