/*
 * Robolectric tests of the plans screens: the nearby list, the user's own plans, a plan's detail
 * with its links, share and remove, the registration prompt for an account without a place, the
 * templates that open the add-plan wizard, and the parsing of plan JSON. home() logs in, leaves
 * the tutorial and can feed the device a position; section() taps a drawer item; row() and
 * rowView() find a plan by title through the adapter's items, not the attached views; tap() clicks
 * a row and answers the screen it starts. The main looper is idled after each interaction so
 * posted work has run before the assertions.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.melnedor.client.fragments.addplan.StepOneFragmentPreloadedPlans;
import com.melnedor.client.fragments.addplan.StepPreviewFragment;
import com.melnedor.client.managers.PlansManager;
import com.melnedor.client.model.Plan;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Plans: around me, my plans, detail, share, delete, templates (J13-J18, J20). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlansTest extends AppTest {

    /**
     * Logs in and finishes the first-login tutorial; answers MainActivity on its default section,
     * Plans. With a position, the device's location provider reports it once the app has started.
     */
    private static MainActivity home(String email, double... position) throws Exception {
        // The first login opens the tutorial; its last page is selected before the finish button
        // is clicked, and AppRun.next answers the screen that finishing starts.
        Activity tutorial = AppRun.logIn(email, "secret1");
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        tutorial.findViewById(R.id.finish_tutorial_button).performClick();
        MainActivity main = (MainActivity) AppRun.next(tutorial);
        // Only exactly two values count as a position; with none, the location provider is left as
        // it is.
        if (position.length == 2) {
            AppRun.giveLocation(position[0], position[1]);
            LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
            // Reports the last known GPS location, which giveLocation set, as a new update so the
            // app's location listeners receive it.
            Shadows.shadowOf(manager).simulateLocation(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        return main;
    }

    /** Taps a drawer item (position 0 is the header) and answers the list the section fills. */
    private static ListView section(MainActivity main, int position, int listId) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        // Clicks without a view, using the position as the id as well.
        drawer.performItemClick(null, position, position);
        // Idling commits the fragment transaction, so the lookup finds the new section's list and
        // not the previous one's.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(listId);
    }

    private static void awaitRows(final ListView list) throws Exception {
        // Ready once at least one row exists.
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /**
     * Answers the adapter position of the first plan with this title, or -1 when none has it;
     * every item is cast to Plan.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Plan) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callers must name a plan that is present, since the position from row() goes straight to
     * getView.
     */
    private static View rowView(ListView list, String title) {
        return list.getAdapter().getView(row(list, title), null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views inside any fragment of the activity are found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the plan's row and opens the screen it starts. */
    private static Activity tap(Activity from, ListView list, String title) throws Exception {
        // A fresh view is built for the row and clicked with position and id both set to i;
        // AppRun.next then answers the screen started from `from`.
        int i = row(list, title);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return AppRun.next(from);
    }

    /** The system pauses the screen that opened another and resumes it when that one closes. */
    private static void backTo(Activity activity) {
        // Pausing and resuming through the instrumentation runs the activity's resume path, as
        // when the screen above it closes; idling lets what it posts run.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnResume(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the image view to show the picture of the backend's seed (a solid colour). */
    private static void awaitPicture(final ImageView image, final int colour) throws Exception {
        // The pixel at (1,1) must equal the given colour, so the placeholder image shown before
        // loading does not end the wait.
        AppRun.await(() -> Ion.with(image).getBitmap() != null && Ion.with(image).getBitmap().getPixel(1, 1) == colour);
    }

    @Test
    public void plansAroundMeListsTheActivePlansNearTheDevice() throws Exception {
        // The position sits near the seeded plans, so the list orders them by distance from it.
        MainActivity main = home("admin@example.com", 40.4169, -3.6950);
        ListView list = (ListView) main.findViewById(R.id.plan_list);
        awaitRows(list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_title_plan_select).getVisibility());
        // An expired plan is left out of the nearby list.
        assertEquals("expired plans are not listed", -1, row(list, "Summer terrace"));

        // The nearest first: metres below a kilometre, kilometres from there on.
        View coffee = list.getAdapter().getView(0, null, list);
        // Position 0 holds the nearest plan.
        assertEquals("Coffee and croissant for 2 €", text(coffee, R.id.ticket_title));
        assertEquals("Café Centro Sol", text(coffee, R.id.place_name));
        assertEquals("720 m.", text(coffee, R.id.distance));
        View tapas = rowView(list, "2x1 in tapas");
        assertEquals("Tapas Sol", text(tapas, R.id.place_name));
        // The title's background is a ColorDrawable in the category's colour.
        assertEquals("title on the category colour", 0xffe53935,
                ((ColorDrawable) tapas.findViewById(R.id.ticket_title).getBackground()).getColor());
        // Either decimal separator is accepted because the locale chooses it; the text is the
        // failure message.
        assertTrue(text(tapas, R.id.distance), text(tapas, R.id.distance).matches("1[.,]06 Km\\."));
        assertEquals(main.getString(R.string.stockAvailable, 20), text(tapas, R.id.txt_stock));
        // Drawn, the rows load their ticket images (the placeholder until then).
        AppRun.screenshot(main, new File("target/plans-around.png"));
        // Child 0 is an attached row; only drawn rows load their images, and the backend's seed
        // for this plan is a solid colour.
        awaitPicture((ImageView) list.getChildAt(0).findViewById(R.id.ticket_image), 0xff795548);
        AppRun.screenshot(main, new File("target/plans-around.png"));

        // J14 from the nearby list: the detail, without the share/delete menu.
        Activity detail = tap(main, list, "2x1 in tapas");
        assertEquals(DetailPlanActivity.class, detail.getClass());
        // The default of true makes a false result prove the extra was set to false.
        assertFalse(detail.getIntent().getBooleanExtra("isRemovePlan", true));
        assertEquals("2x1 in tapas", text(detail, R.id.txt_plan_title));
        assertEquals("See the menu", text(detail, R.id.txt_url_promo));
        // No share item in the menu when the detail comes from the nearby list.
        assertNull(Shadows.shadowOf(detail).getOptionsMenu().findItem(R.id.action_share_plan));
    }

    @Test
    public void plansAroundMeWithTheGpsOffStillLists() throws Exception {
        // A fix far from every plan, then the user turns the GPS off before the list is asked for:
        // the request goes without a position (lat=x&lon=y) and the backend lists around the place.
        MainActivity main = home("admin@example.com", 41.3851, 2.1734);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned off after the fix was given and before the list loads.
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ListView list = (ListView) main.findViewById(R.id.plan_list);
        awaitRows(list);
        View tapas = rowView(list, "2x1 in tapas");
        assertEquals("Tapas Sol", text(tapas, R.id.place_name));
        // The distance block is hidden but keeps its space.
        assertEquals("no distance without a position", View.INVISIBLE, tapas.findViewById(R.id.layout_location).getVisibility());
    }

    @Test
    public void plansAroundMeFarFromEveryPlanShowsTheEmptyView() throws Exception {
        // No plan lies near this position, so the list's empty view shows its title and text.
        MainActivity main = home("admin@example.com", 41.3851, 2.1734);
        AppRun.await(() -> main.findViewById(R.id.no_data_tittle) != null);
        assertEquals(main.getString(R.string.plan_no_plans_tittle), text(main, R.id.no_data_tittle));
        assertEquals(main.getString(R.string.plan_no_plans_text), text(main, R.id.no_data_text));
    }

    @Test
    public void myPlansListsMinePlansAndTheirDetail() throws Exception {
        MainActivity main = home("admin@example.com", 40.4155, -3.7074);
        ListView list = section(main, 2, R.id.my_plan_list);
        awaitRows(list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_title_my_plan).getVisibility());
        // Unlike the nearby list, My plans includes the user's expired plan and leaves out plans
        // of other places.
        assertTrue(row(list, "Summer terrace") >= 0);
        assertEquals(-1, row(list, "Afternoon tea"));
        View menu = rowView(list, "Lunch menu for 12 €");
        // The actual days come from the data, so only the shape of the schedule text is checked.
        assertTrue(text(menu, R.id.txt_schedule), text(menu, R.id.txt_schedule).matches("Del \\d\\d-\\d\\d-\\d\\d al \\d\\d-\\d\\d-\\d\\d"));
        AppRun.screenshot(main, new File("target/plans-mine.png"));

        // J14: the detail of one of mine, with share and delete.
        Activity detail = tap(main, list, "2x1 in tapas");
        // The default of false makes a true result prove the extra was set.
        assertTrue(detail.getIntent().getBooleanExtra("isRemovePlan", false));
        assertEquals("2x1 in tapas", text(detail, R.id.txt_plan_title));
        assertEquals("FOOD & DRINK", text(detail, R.id.txt_plan_category));
        assertEquals("Two tapas for the price of one, every afternoon.", text(detail, R.id.txt_plan_description));
        assertTrue(text(detail, R.id.txt_plan_address).startsWith("Tapas Sol - Calle Mayor"));
        assertEquals(detail.getString(R.string.stockAvailable, 20), text(detail, R.id.remainPlans));
        assertEquals("50 %", text(detail, R.id.txt_plan_percent));
        assertEquals("Legal bases", text(detail, R.id.txt_url_base_legal));
        // The remove item exists only on the detail opened from My plans.
        assertNotNull(Shadows.shadowOf(detail).getOptionsMenu().findItem(R.id.action_remove_plan));
        AppRun.screenshot(detail, new File("target/plans-detail.png"));

        // J17: the promo and legal links open the web screen on their addresses.
        detail.findViewById(R.id.txt_url_promo).performClick();
        // Each link starts GenericWebActivity with its own address in the "webView" extra.
        Intent web = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(GenericWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.service.example/promo/tapas", web.getStringExtra("webView"));
        detail.findViewById(R.id.txt_url_base_legal).performClick();
        web = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals("https://api.service.example/legal/bases", web.getStringExtra("webView"));

        // J15: once the drawn plan's picture has loaded, share sends it with the title and text.
        awaitPicture((ImageView) detail.findViewById(R.id.img_plan), 0xffe53935);
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_share_plan);
        Intent share = Shadows.shadowOf(detail).getNextStartedActivity();
        // Share uses ACTION_SEND with the title as subject and text that contains the title.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("2x1 in tapas", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("2x1 in tapas"));

        // An expired plan of mine: the detail tells so and closes.
        Activity expired = tap(main, list, "Summer terrace");
        // Opening an expired plan finishes the detail at once and shows the expired toast.
        assertTrue(expired.isFinishing());
        assertEquals(main.getString(R.string.error_plan_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlanWithSubscribersIsNotDeleted() throws Exception {
        MainActivity main = home("admin@example.com", 40.4155, -3.7074);
        ListView list = section(main, 2, R.id.my_plan_list);
        awaitRows(list);
        Activity detail = tap(main, list, "2x1 in tapas");
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_remove_plan);
        // The removal is confirmed through the dialog; the refusal arrives later, so the toast is
        // awaited.
        confirm(detail);
        AppRun.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.my_plan_cannot_remove), ShadowToast.getTextOfLatestToast());
        // Removal is refused for a plan with subscribers and the detail stays open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void deletingMyOnlyPlanLeavesMyPlansEmpty() throws Exception {
        // An account whose place has a single plan.
        MainActivity main = home("nophone@example.com", 40.4155, -3.7074);
        ListView list = section(main, 2, R.id.my_plan_list);
        awaitRows(list);
        assertEquals(1, list.getAdapter().getCount());
        Activity detail = tap(main, list, "Roses 10 % off");
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_remove_plan);
        confirm(detail);
        // A successful removal closes the detail.
        AppRun.await(detail::isFinishing);

        // Back on My plans, as the system returns to it: it reloads, and nothing is left.
        backTo(main);
        AppRun.await(() -> main.findViewById(R.id.no_data_tittle) != null && main.findViewById(R.id.no_data_tittle).isShown());
        assertEquals(main.getString(R.string.my_plan_no_plans_tittle), text(main, R.id.no_data_tittle));
        assertEquals(main.getString(R.string.my_plan_no_plans_text), text(main, R.id.no_data_text));
        // With no plans left the list title is removed from the layout, not just hidden.
        assertEquals(View.GONE, main.findViewById(R.id.txt_title_my_plan).getVisibility());
        AppRun.screenshot(main, new File("target/plans-mine-empty.png"));
    }

    @Test
    public void withoutAPlaceMyPlansAsksToCompleteTheRegistration() throws Exception {
        // An account without a place: the Plans section already shows the registration dialog.
        MainActivity main = home("new@example.com", 40.4155, -3.7074);
        // Plans already asks; the user goes on to complete the registration, and lands on Profile.
        AppRun.await(() -> completeRegistration(main) != null);
        ((AlertDialog) completeRegistration(main).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent wizard = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileCompleteRegisterActivity.class.getName(), wizard.getComponent().getClassName());
        // The user leaves the wizard for now: the Profile section the app opened beneath it.
        MainActivity profile = (MainActivity) AppRun.next(main);
        assertTrue(main.isFinishing());
        // My plans on the new activity shows the dialog again, with the no-place title found
        // exactly once in its window.
        section(profile, 2, R.id.my_plan_list);
        AppRun.await(() -> completeRegistration(profile) != null);
        ArrayList<View> message = new ArrayList<>();
        completeRegistration(profile).getDialog().getWindow().getDecorView().findViewsWithText(message,
                profile.getString(R.string.createPlanNoPlaceTittle), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        AppRun.screenshot(profile, new File("target/plans-mine-11020.png"));
    }

    /**
     * Answers the fragment tagged "dialog" only while its Dialog exists and is showing, otherwise
     * null, so it can serve as a wait condition; callers read it again after the wait and rely on
     * it still showing.
     */
    private static DialogFragment completeRegistration(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static void confirm(Activity detail) {
        // Idles first so the dialog fragment has been shown, checks the removal question appears
        // exactly once, then clicks the positive button and idles so the removal request is sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("dialog");
        ArrayList<View> question = new ArrayList<>();
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(question,
                detail.getString(R.string.my_plans_dialog_remove), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, question.size());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void templatesOpenTheWizardAtPreviewOrEdit() throws Exception {
        MainActivity main = home("admin@example.com", 40.4155, -3.7074);
        // Drawer position 3 lists three templates under the listview id.
        ListView list = section(main, 3, R.id.listview);
        awaitRows(list);
        assertEquals(3, list.getAdapter().getCount());

        FragmentActivity fixed = (FragmentActivity) tap(main, list, "Coffee of the day for 1 €");
        // A fixed template opens the wizard with section 6, the plan recording its template of
        // origin, and StepPreviewFragment shown.
        assertEquals(6, fixed.getIntent().getIntExtra("AddPlanActivity:section", -1));
        assertEquals("tpl-coffee", ((Plan) fixed.getIntent().getSerializableExtra("AddPlanActivity:plan")).getTemplateOrigin());
        assertTrue(fixed.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof StepPreviewFragment);
        FragmentActivity editable = (FragmentActivity) tap(main, list, "Happy hour");
        // An editable template opens with section 9 and StepOneFragmentPreloadedPlans shown.
        assertEquals(9, editable.getIntent().getIntExtra("AddPlanActivity:section", -1));
        assertTrue(editable.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof StepOneFragmentPreloadedPlans);
    }

    @Test
    public void aNearbyPlanIsReadWithItsLocationAndDistance() throws Exception {
        JSONArray answer = new JSONArray("[{\"id\":\"plan-1\",\"title\":\"2x1\",\"expired\":false,"
                + "\"loc\":[40.4155,-3.7074],\"distance\":0.612,\"stock\":20,\"media\":{\"ticket\":\"img-1\"}}]");
        // The loc array becomes the position's latitude and longitude, and distance, stock,
        // expired and the media ticket are read from the same object.
        Plan plan = PlansManager.managePlanFromJsonToArray(answer).get(0);
        assertEquals(40.4155, plan.getPosition().latitude, 0);
        assertEquals(-3.7074, plan.getPosition().longitude, 0);
        assertEquals(0.612, plan.getDistance(), 0);
        assertEquals("img-1", plan.getMedia().getTicket());
        assertFalse(plan.isExpired());
    }

    @Test
    public void plansAtWholeCoordinatesOrWithPlaceholdersAreRead() throws Exception {
        // Whole-number coordinates are read as doubles, and non-numeric placeholders become 0 in
        // both the location list and the position, so neither plan is dropped.
        JSONArray answer = new JSONArray("[{\"id\":\"plan-1\",\"loc\":[40,-3]},{\"id\":\"plan-2\",\"loc\":[\"x\",\"y\"]}]");
        List<Plan> plans = PlansManager.managePlanFromJsonToArray(answer);
        assertEquals(2, plans.size());
        assertEquals(40, plans.get(0).getLocation().get(0), 0);
        assertEquals(-3, plans.get(0).getPosition().longitude, 0);
        assertEquals(0, plans.get(1).getLocation().get(0), 0);
        assertEquals(0, plans.get(1).getPosition().latitude, 0);
    }
}
