/*
 * Robolectric tests that drive the running app through the messages section (drawer position 4),
 * the statistics section (position 6), the report screen and the rating dialog, checking what
 * lists, dialogs, toasts and started intents show. Each test gets a MainActivity from
 * RedemptionTest.home and moves between sections with RedemptionTest.section, then uses the
 * private helpers here to wait, scroll and find rows. The main looper stays paused between steps,
 * so the helpers call idle() after each click or selection to let posted work run before anything
 * is asserted. ShadowAlertDialog and ShadowToast expose only the latest dialog or toast, which is
 * why the dialog helpers compare against the dialog seen before a click.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.RatingDialogFragment;
import com.melnedor.client.fragments.AssessmentFragment;
import com.melnedor.client.fragments.FavouriteFragment;
import com.melnedor.client.fragments.message.MessageWhatsRedFragment;
import com.melnedor.client.fragments.message.UserMessagesFragment;
import com.melnedor.client.managers.AssessmentManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.Assessment;
import com.melnedor.client.model.NotificationResult;
import com.melnedor.client.model.Plan;
import com.melnedor.client.parsers.AssessmentParser;
import com.melnedor.client.ui.FloatLabelLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Messages, ratings and statistics (J24-J26, J28) and the rating screens offered to callers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest extends AppTest {

    /**
     * Runs every task queued on the paused main looper; without it, clicks, selections and adapter
     * changes posted to the main thread would not yet have taken effect when the next assertion
     * reads the views.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list shown in Messages once its first page has come. */
    private static ListView messages(MainActivity main) throws Exception {
        // More than one row is required, not just an adapter, so a list holding a single row, such
        // as a lone loading row, does not count as loaded.
        AppRun.await(() -> {
            ListView list = (ListView) main.findViewById(R.id.list_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        // Looked up again because the list found inside the lambda does not leave it.
        return (ListView) main.findViewById(R.id.list_view);
    }

    /** Scrolls to the end until the endless list has no loading row left; answers its items. */
    private static int scrollToTheEnd(ListView list) throws Exception {
        // Each poll selects the last row, which lets the endless list ask for its next page, then
        // idles; polling stops once the last item is non-null, meaning no loading row is left at
        // the end.
        AppRun.await(() -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            idle();
            return list.getAdapter().getItem(list.getAdapter().getCount() - 1) != null;
        });
        // One more selection and idle after the wait lays out the rows of the last page, so the
        // count returned covers every page, for example 13 for the two pages of the users tab.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        return list.getAdapter().getCount();
    }

    /**
     * Throws ClassCastException when the view with this id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row whose view with this id has this text, scrolled into sight if needed. */
    private static View row(ListView list, int id, String value) {
        // p starts at -1 so the rows already attached are searched first without scrolling; from 0
        // on, each position is selected and the attached children searched again, since rows off
        // screen have no view to find.
        for (int p = -1; p < list.getAdapter().getCount(); p++) {
            if (p >= 0) {
                list.setSelection(p);
                idle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View t = list.getChildAt(i).findViewById(id);
                // The instanceof check skips rows whose layout lacks this id or uses it for
                // another kind of view, so rows of different types can share the list.
                if (t instanceof TextView && value.equals(((TextView) t).getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        // Reached only after every position has been selected without a match.
        throw new AssertionError("no row " + value);
    }

    /**
     * Looks up star_1 to star_5 by name at run time and counts the ones whose drawable was created
     * from icon_star_full; a row with three full stars and two of any other drawable gives 3.
     */
    private static int stars(View row) {
        int full = 0;
        for (int i = 1; i <= 5; i++) {
            int id = row.getResources().getIdentifier("star_" + i, "id", row.getContext().getPackageName());
            full += Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.icon_star_full ? 1 : 0;
        }
        return full;
    }

    /**
     * Passing the dialog that was latest before the click makes the wait end only on a newer
     * dialog that is showing, instead of reading the old one again; answers that dialog's message.
     */
    private static String nextDialog(AlertDialog before) throws Exception {
        AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks a button of the latest dialog, such as DialogInterface.BUTTON_POSITIVE, then idles so
     * whatever its listener posts has run.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Drains the intents earlier screens left on the shadow, so the next getNextStartedActivity
     * call returns only what the step under test starts.
     */
    private static void forget(ShadowActivity shadow) {
        while (shadow.getNextStartedActivityForResult() != null) {
            shadow.getNextStartedActivity();
        }
    }

    @Test
    public void usersTabPagesToTheEndAndClearsThePendingCount() throws Exception {
        MainActivity main = RedemptionTest.home();
        // What a received push leaves (J27): the number of pending messages.
        PreferencesManager.storeNumPendingNotifications(main, 3);
        RedemptionTest.section(main, 4);
        // Entering the section resets the stored pending count, here from 3 to 0.
        assertEquals(0, PreferencesManager.getNumPendingNotifications(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof UserMessagesFragment);
        // The first page still shows when the user leaves the app while it comes.
        RedemptionTest.leaveAndReturn(main);

        // The first page must still arrive after the leave and return above.
        ListView list = messages(main);
        AppRun.screenshot(main, new File("target/messages-users.png"));
        View rating = row(list, R.id.txt_short, "Great tapas");
        assertEquals("carlos", text(rating, R.id.txt_name));
        assertEquals("The croquetas are the best in town.", text(rating, R.id.txt_long));
        assertEquals(5, stars(rating));
        View favourite = row(list, R.id.name, "irene");
        assertEquals(main.getString(R.string.favourite_tittle), text(favourite, R.id.menssage));
        // A rating whose consumer comes without media still shows its row.
        int position = list.getPositionForView(row(list, R.id.txt_short, "Great tapas"));
        ((NotificationResult) list.getAdapter().getItem(position)).getConsumer().setMedia(null);
        // getView with a null convertView builds a fresh row from the changed item, so this checks
        // a rating bound with null media without depending on a recycled view.
        assertEquals("carlos", text(list.getAdapter().getView(position, null, list), R.id.txt_name));

        // 13 items over two pages: the second comes at the end of the first, and paging then stops.
        assertEquals(13, scrollToTheEnd(list));
        // An extra idle after the end gives any further page request its chance to run; the count
        // staying at 13 shows paging stopped.
        idle();
        assertEquals(13, list.getAdapter().getCount());
        AppRun.screenshot(main, new File("target/messages-users-end.png"));
        // Recycled rows show their own rating.
        assertEquals(1, stars(row(list, R.id.txt_short, "Rude waiter")));
        // Both rows were reached only by scrolling, so their views can come from recycled rows;
        // their differing counts show each binding sets all five stars anew.
        assertEquals(4, stars(row(list, R.id.txt_short, "Good value")));
    }

    @Test
    public void reportingARatingRecordsTheComplaint() throws Exception {
        MainActivity main = RedemptionTest.home();
        RedemptionTest.section(main, 4);
        ShadowActivity shadow = Shadows.shadowOf(main);
        forget(shadow);
        // Tapping the report icon of one rating must start DenounceActivity carrying the account
        // id and that rating's id as extras.
        row(messages(main), R.id.txt_short, "Great tapas").findViewById(R.id.image_denounce).performClick();
        Intent report = shadow.getNextStartedActivity();
        assertEquals(DenounceActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("acc-admin", report.getStringExtra("clientId"));
        assertEquals("rat-1", report.getStringExtra("place"));

        // Built from the captured intent so the screen receives the same extras it would in the
        // app.
        DenounceActivity denounce = Robolectric.buildActivity(DenounceActivity.class, report).setup().get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Sending before a reason is chosen shows a warning; its positive button only closes the
        // warning and the screen stays open.
        denounce.findViewById(R.id.btn_send).performClick();
        assertEquals(denounce.getString(R.string.denounce_no_subject_message), nextDialog(before));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(denounce.isFinishing());

        // With a reason chosen, send asks for confirmation, confirming shows the success message,
        // and that message's positive button closes the screen.
        denounce.findViewById(R.id.denounce_b).performClick();
        // Re-read before each click, since nextDialog waits for a dialog newer than the one it is
        // given.
        before = ShadowAlertDialog.getLatestAlertDialog();
        denounce.findViewById(R.id.btn_send).performClick();
        assertEquals(denounce.getString(R.string.denounce_are_you_sure), nextDialog(before));
        before = ShadowAlertDialog.getLatestAlertDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(denounce.getString(R.string.messages_denounce_successful), nextDialog(before));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(denounce.isFinishing());

        // The backend marks that rating (and only it) as reported.
        for (Assessment a : AssessmentManager.getAllRatings("place-tapas").getData()) {
            // For each rating, denounced must equal whether it is the reported one, so a second
            // rating marked as reported fails as well; the title is the failure message.
            assertEquals(a.getTitle(), "Great tapas".equals(a.getTitle()), a.isDenounced());
        }
    }

    @Test
    public void whatsRedTabPagesAndOpensPlansAndPages() throws Exception {
        MainActivity main = RedemptionTest.home();
        RedemptionTest.section(main, 4);
        // Switching to the right side of the tab bar replaces the users list with the platform
        // list.
        main.findViewById(R.id.switch_right_side).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof MessageWhatsRedFragment);
        ListView list = messages(main);
        AppRun.screenshot(main, new File("target/messages-whatsred.png"));
        ShadowActivity shadow = Shadows.shadowOf(main);
        forget(shadow);

        View plan = row(list, R.id.message_whatsred_tittle, "Featured plan");
        // A plan item opens DetailPlanActivity with the Plan as a serializable extra under
        // MainActivity.PLAN_OBJECT.
        list.performItemClick(plan, list.getPositionForView(plan), 0);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(DetailPlanActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("plan-tapas-2x1", ((Plan) detail.getSerializableExtra(MainActivity.PLAN_OBJECT)).getId());
        // Building the detail from that intent shows the passed plan can be displayed.
        DetailPlanActivity shown = Robolectric.buildActivity(DetailPlanActivity.class, detail).setup().get();
        assertEquals("2x1 in tapas", text(shown.getWindow().getDecorView(), R.id.txt_plan_title));

        View page = row(list, R.id.message_whatsred_tittle, "Welcome");
        // A page item opens GenericWebActivity with its address in the "webView" extra.
        list.performItemClick(page, list.getPositionForView(page), 0);
        Intent web = shadow.getNextStartedActivity();
        assertEquals(GenericWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.service.example/news/welcome", web.getStringExtra("webView"));

        View note = row(list, R.id.message_whatsred_tittle, "New statistics");
        list.performItemClick(note, list.getPositionForView(note), 0);
        // A plain note starts no screen.
        assertNull(shadow.getNextStartedActivity());

        // After paging to the end, an expired plan's item starts nothing and only shows the
        // expired toast.
        assertEquals(12, scrollToTheEnd(list));
        View expired = row(list, R.id.message_whatsred_tittle, "Expired plan");
        list.performItemClick(expired, list.getPositionForView(expired), 0);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(main.getString(R.string.error_plan_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingPlatformMessageOpensItsTabOnce() throws Exception {
        MainActivity main = RedemptionTest.home();
        // What a received push leaves (J27): the type of the last pending message.
        PreferencesManager.storeTypeLastPendingNotification(main, "NEW_WHATSRED_URL");
        // The stored type makes the first entry open the platform tab; after visiting section 1
        // and coming back the users tab opens, so the stored type is used once only.
        RedemptionTest.section(main, 4);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof MessageWhatsRedFragment);
        RedemptionTest.section(main, 1);
        RedemptionTest.section(main, 4);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof UserMessagesFragment);
    }

    @Test
    public void statisticsCountThePlaceAndEachPlan() throws Exception {
        MainActivity main = RedemptionTest.home();
        RedemptionTest.section(main, 6);
        // They still show when the user leaves the app while they come.
        RedemptionTest.leaveAndReturn(main);
        // Looked up after leaving and returning so the list is the one currently in the window.
        ListView stats = (ListView) main.findViewById(R.id.stats_list);
        AppRun.await(() -> stats.getAdapter() != null);
        // The four headers hold the place's counts: ratings, plans, favourites and redemptions.
        assertEquals("7", text(main.findViewById(R.id.header_opinion), R.id.table_txt_value));
        assertEquals("4", text(main.findViewById(R.id.header_plan), R.id.table_txt_value));
        assertEquals("6", text(main.findViewById(R.id.header_fav), R.id.table_txt_value));
        assertEquals("2", text(main.findViewById(R.id.header_redemptions), R.id.table_txt_value));

        List<String> rows = new ArrayList<>();
        // Starts after the header views because adapter positions count the headers first.
        for (int i = stats.getHeaderViewsCount(); i < stats.getAdapter().getCount(); i++) {
            View row = stats.getAdapter().getView(i, null, stats);
            TextView stock = (TextView) row.findViewById(R.id.txt_stock);
            // Each plan row is flattened to "title subscriptions redemptions" with the stock text
            // appended only while it is visible, so a plan whose stock is hidden reads as just
            // "Free dessert 0 0".
            rows.add(text(row, R.id.ticket_title) + " " + text(row.findViewById(R.id.plan_subscriptions), R.id.table_txt_value)
                    + " " + text(row.findViewById(R.id.plan_redemptions), R.id.table_txt_value)
                    + (stock.getVisibility() == View.VISIBLE ? " " + stock.getText() : ""));
        }
        // Four plan rows in all; contains makes the three content checks independent of the row
        // order, and the whole list is the failure message.
        assertEquals(4, rows.size());
        assertTrue(rows.toString(), rows.contains("2x1 in tapas 3 1 " + main.getString(R.string.stockAvailable, 20)));
        assertTrue(rows.toString(), rows.contains("Lunch menu for 12 € 2 1 " + main.getString(R.string.stockAvailable, 50)));
        assertTrue(rows.toString(), rows.contains("Free dessert 0 0"));
    }

    @Test
    public void aPlaceWithNothingYetShowsTheEmptyViews() throws Exception {
        // An account whose place has no messages, ratings or plans.
        MainActivity main = RedemptionTest.home("quiet@example.com");
        RedemptionTest.section(main, 4);
        // The users tab shows its empty view first.
        AppRun.await(() -> main.findViewById(R.id.no_data_message) != null
                && main.findViewById(R.id.no_data_message).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.switch_right_side).performClick();
        // After the switch the same id carries the platform tab's text, so the wait checks the
        // text too and not only that the view is visible, since it may still hold the users tab's
        // message.
        AppRun.await(() -> main.getString(R.string.messages_no_data_whatsred).equals(text(main.getWindow().getDecorView(), R.id.no_data_message))
                && main.findViewById(R.id.no_data_message).getVisibility() == View.VISIBLE);

        // Statistics with nothing yet give zero headers and the no-plans title in place of rows.
        RedemptionTest.section(main, 6);
        AppRun.await(() -> main.findViewById(R.id.header_plan) != null);
        assertEquals("0", text(main.findViewById(R.id.header_plan), R.id.table_txt_value));
        assertEquals("0", text(main.findViewById(R.id.header_opinion), R.id.table_txt_value));
        AppRun.await(() -> main.findViewById(R.id.no_data_tittle) != null);
        assertEquals(main.getString(R.string.my_plan_no_plans_tittle), text(main.getWindow().getDecorView(), R.id.no_data_tittle));
        AppRun.screenshot(main, new File("target/statistics-empty.png"));
    }

    @Test
    public void callersShowRatingsFavouritesAndTheRatingDialog() throws Exception {
        MainActivity main = RedemptionTest.home();
        // The fragment is placed straight into main_content_frame for the account's first place,
        // without going through the drawer.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame,
                AssessmentFragment.newInstance(ClientApplication.getInstance().getCokeUser().getBusiness().getPlace(0))).commit();
        // messages() works here because the ratings list uses the same list_view id; all seven
        // ratings come on one page.
        ListView ratings = messages(main);
        assertEquals(7, ratings.getAdapter().getCount());
        assertEquals("Great tapas", text(ratings.getAdapter().getView(0, null, ratings), R.id.txt_short));
        assertEquals("Carlos Ruiz", text(ratings.getAdapter().getView(0, null, ratings), R.id.txt_name));

        // The favourites list replaces it under the same id, so the wait checks for its own count
        // of 6.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, FavouriteFragment.newInstance()).commit();
        idle();
        AppRun.await(() -> {
            ListView list = (ListView) main.findViewById(R.id.list_view);
            return list.getAdapter() != null && list.getAdapter().getCount() == 6;
        });
        ListView favourites = (ListView) main.findViewById(R.id.list_view);
        assertEquals("Irene Torres", text(favourites.getAdapter().getView(0, null, favourites), R.id.name));

        // The array captures the listener's arguments, since a lambda cannot assign local
        // variables.
        final Object[] sent = new Object[4];
        RatingDialogFragment dialog = new RatingDialogFragment();
        dialog.setRateListener((consumerId, rating, subject, comment) -> {
            sent[0] = consumerId;
            sent[1] = rating;
            sent[2] = subject;
            sent[3] = comment;
        });
        dialog.show(main.getSupportFragmentManager(), "rating");
        idle();
        View form = dialog.getView();
        // Validation runs in order: no rating gives the rating error, a rating without a title
        // gives the title error, and only with both fields filled does the listener get called.
        form.findViewById(R.id.ratingButtonSend).performClick();
        assertEquals(main.getString(R.string.rate_field_rate_error), ShadowToast.getTextOfLatestToast());
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        form.findViewById(R.id.ratingButtonSend).performClick();
        assertEquals(main.getString(R.string.rate_fields_title_error), ShadowToast.getTextOfLatestToast());
        ((FloatLabelLayout) form.findViewById(R.id.ratingTittle)).getEditText().setText("Good");
        ((FloatLabelLayout) form.findViewById(R.id.ratingSubject)).getEditText().setText("Nice tapas");
        form.findViewById(R.id.ratingButtonSend).performClick();
        idle();
        // The first argument is the same account id the report screen received.
        assertEquals("acc-admin", sent[0]);
        assertEquals(4, sent[1]);
        assertEquals("Good", sent[2]);
        assertEquals("Nice tapas", sent[3]);
        // After sending, the dialog is either being removed or already detached.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void aRatingShowsTheTimeItWasMade() throws Exception {
        // Only the hour and minute of createdAt.date become the rating's time, as HH:mm.
        Assessment rating = AssessmentParser.parseAssessment(
                new JSONObject("{\"rating\": 5, \"createdAt\": {\"date\": \"2015-06-01 10:30:00\"}}"));
        assertEquals("10:30", rating.getTime());
    }
}
