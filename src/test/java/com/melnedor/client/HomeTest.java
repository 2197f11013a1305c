/*
 * Robolectric tests of the home screen, plus helpers that HomeAccountTest also uses. home logs in,
 * finishes the tutorial, starts MainActivity from the intent it produces and waits for loading to
 * end. tap selects a drawer row and then draws frames so animations and transactions advance on
 * the paused main looper, and shown reads the fragment in the main content frame. The tests cover
 * drawer navigation and titles, Back, the configuration and pending-message badge refreshed on
 * each start, GCM pushes opening the right Messages tab, and the help page with the session cookie
 * and its tutorial link.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.fragments.MessagesFragment;
import com.melnedor.client.fragments.MyPlansFragment;
import com.melnedor.client.fragments.PlansFragment;
import com.melnedor.client.fragments.ProfileFragment;
import com.melnedor.client.fragments.QRMainFragment;
import com.melnedor.client.fragments.StatisticsFragment;
import com.melnedor.client.fragments.SuggestedPlansFragment;
import com.melnedor.client.fragments.message.MessageWhatsRedFragment;
import com.melnedor.client.fragments.message.UserMessagesFragment;
import com.melnedor.client.gcm.GcmIntentService;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.liblib.models.LoginSignupResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Home: the drawer and its sections, Back, configuration refresh, push notification, help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {

    /** Logs in and finishes the first-login tutorial on its last page; answers the home screen's controller. */
    static ActivityController<MainActivity> home(String email) throws Exception {
        Activity tutorial = AppRun.logIn(email, "secret1");
        finishTutorial(tutorial);
        // The tutorial's finish is read from the application's shadow, which records every started
        // activity, rather than from the tutorial's.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the returned home is
        // laid out.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, started).setup();
        // Waits until the progress bar stops being visible, so account checks and the first
        // section have settled before callers look at dialogs.
        AppRun.await(() -> home.get().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return home;
    }

    static void finishTutorial(Activity tutorial) {
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        // Jumps straight to the last page, where the finish button must be visible; the idle
        // applies the page change first.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View finish = tutorial.findViewById(R.id.finish_tutorial_button);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
    }

    /** Draws the window frame by frame (as the screen would) for the given time. */
    private static void frames(Activity activity, int millis) {
        // A fixed 480 by 800 bitmap only serves as a drawing target; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each 50 ms step draws the whole decor view and advances the looper clock by 50 ms. For
        // example, 1000 ms gives 20 draws, so both draw-driven animations and delayed posts
        // progress.
        for (int t = 0; t < millis; t += 50) {
            activity.getWindow().getDecorView().draw(canvas);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static int centrePixel(View view) {
        // Draws the view into a bitmap of its own size and reads the middle pixel. The view must
        // already be laid out with a width and height above zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Taps the drawer row at the list position (the header is position 0). */
    static void tap(MainActivity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        // getView(position, null, drawer) builds a fresh row, so the row need not be on screen.
        // The id passed equals the position.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // One second of frames lets the drawer close and the section transaction finish before
        // callers read shown().
        frames(home, 1000);
    }

    static Fragment shown(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    private static Fragment messagesTab(MainActivity home) {
        // R.id.body is the container inside Messages that holds its current tab.
        return home.getSupportFragmentManager().findFragmentById(R.id.body);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawerMovesBetweenSections() throws Exception {
        MainActivity home = home("admin@example.com").get();
        assertTrue(shown(home) instanceof PlansFragment);
        assertEquals(home.getString(R.string.menu_plans), home.getActionBar().getTitle());

        // The action bar's drawer toggle opens the drawer: menu title, header with name, avatar and
        // the pending-messages count on Messages.
        DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        // android.R.id.home is the item the action bar's drawer toggle handles.
        Shadows.shadowOf(home).clickMenuItem(android.R.id.home);
        // Draws while polling, because the drawer opens by animation.
        AppRun.await(() -> {
            frames(home, 100);
            return layout.isDrawerOpen(drawer);
        });
        assertEquals(home.getString(R.string.menu), home.getActionBar().getTitle());
        assertEquals("Ana García", ((TextView) home.findViewById(R.id.client_name)).getText().toString());
        ImageView avatar = (ImageView) home.findViewById(R.id.client_image);
        // The avatar image loads asynchronously, so frames are drawn until its centre pixel has
        // the expected colour.
        AppRun.await(() -> {
            frames(home, 100);
            return centrePixel(avatar) == 0xff1e88e5;
        });
        // Child 4 of the list is the Messages row, since the header is child 0.
        TextView badge = (TextView) drawer.getChildAt(4).findViewById(R.id.menu_option_notifications);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(PreferencesManager.getNumPendingNotifications(home)), badge.getText().toString());
        // A positive count keeps the equality above from passing on an empty or zero badge.
        assertTrue(PreferencesManager.getNumPendingNotifications(home) > 0);
        AppRun.screenshot(home, new File("target/home-drawer.png"));

        Class<?>[] fragments = {MyPlansFragment.class, SuggestedPlansFragment.class, MessagesFragment.class,
                QRMainFragment.class, StatisticsFragment.class, ProfileFragment.class, PlansFragment.class};
        int[] titles = {R.string.menu_my_plans, R.string.menu_suggested_plans, R.string.menu_messages,
                R.string.menu_exchange, R.string.menu_statistics, R.string.menu_profile, R.string.menu_plans};
        for (int i = 0; i < fragments.length; i++) {
            // Sections map to rows 2 to 7; the seventh, Plans, would give 8 and is sent to row 1
            // instead. For example, i = 6 gives 8 > 7, so row 1. Row 8 is Help.
            int position = i + 2 > 7 ? 1 : i + 2;
            tap(home, position);
            assertEquals(fragments[i], shown(home).getClass());
            assertEquals(home.getString(titles[i]), home.getActionBar().getTitle());
            assertFalse(layout.isDrawerOpen(drawer));
        }

        // Tapping the section already shown keeps its fragment.
        Fragment plans = shown(home);
        tap(home, 1);
        // Identity shows that no new fragment replaced Plans.
        assertTrue(plans == shown(home));

        // Help opens the help page over the current section.
        tap(home, 8);
        // Help starts GenericWebActivity and leaves the section underneath unchanged.
        Intent help = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(GenericWebActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(plans == shown(home));

        // The header avatar opens Profile.
        avatar.performClick();
        // Half a second of frames lets Profile replace the section before the check.
        frames(home, 500);
        assertTrue(shown(home) instanceof ProfileFragment);
        assertEquals(home.getString(R.string.menu_profile), home.getActionBar().getTitle());
    }

    @Test
    public void backAsksToLeaveOnPlansAndElsewhereReturnsToPlans() throws Exception {
        MainActivity home = home("admin@example.com").get();
        // Row 4 is Messages.
        tap(home, 4);
        assertTrue(shown(home) instanceof MessagesFragment);
        home.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // From any section other than Plans, Back returns to Plans without asking.
        assertTrue(shown(home) instanceof PlansFragment);
        assertEquals(home.getString(R.string.menu_plans), home.getActionBar().getTitle());
        // No dialog was created by that first Back.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        home.onBackPressed();
        // On Plans, Back asks whether to leave. The negative button keeps the app, and the
        // positive button below finishes it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_app_message), Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachStartRefreshesConfigurationAndBadge() throws Exception {
        // The seed's unread counts: 13 ratings and favourites of place-tapas plus 12 platform messages.
        AppRun.startBackend();
        ActivityController<MainActivity> controller = home("admin@example.com");
        MainActivity home = controller.get();
        // Polled because the count arrives with the configuration request after home starts.
        AppRun.await(() -> PreferencesManager.getNumPendingNotifications(home) == 25);
        // Kept so that the restart below can be shown to store a different object.
        LoginSignupResponse first = ((ClientApplication) home.getApplication()).getLoginRegisterUrl();
        assertEquals("https://api.service.example/help", first.getUrlHelpClient());

        // Reading the users' messages marks them seen on the server (and clears the local count).
        tap(home, 4);
        // Waits until the users' tab is in place and its list has loaded at least 10 rows.
        AppRun.await(() -> messagesTab(home) instanceof UserMessagesFragment
                && ((ListView) messagesTab(home).getView().findViewById(R.id.list_view)).getCount() >= 10);
        assertEquals(0, PreferencesManager.getNumPendingNotifications(home));

        // Leaving the app and coming back starts home again: the configuration answers the new count.
        controller.pause().stop();
        // Restarting the same instance runs onRestart, onStart and onResume, and that start
        // triggers a new configuration request.
        controller.restart().start().resume();
        // Only the 12 platform messages remain, because the users' ones were marked seen.
        AppRun.await(() -> PreferencesManager.getNumPendingNotifications(home) == 12);
        assertNotSame(first, ((ClientApplication) home.getApplication()).getLoginRegisterUrl());
        tap(home, 1);
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        // The row is rebuilt with getView, so it reflects the current count rather than a child
        // view drawn earlier.
        TextView badge = (TextView) drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.menu_option_notifications);
        assertEquals("12", badge.getText().toString());
    }

    /** Sends the GCM message broadcast as the push service would and answers the notification it posts. */
    private static Notification push(String type, String badge, int stored) throws Exception {
        // The action, the app-package category and setPackage make the app's GCM receiver take the
        // broadcast. The extras are what the service turns into the notification and the stored
        // count and type.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .setPackage(app().getPackageName())
                .putExtra("title", "WhatsRed").putExtra("message", "Tienes novedades").putExtra("typeAlert", type)
                .putExtra("badge", badge);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling everything first ensures that notification id 0, read later, belongs to this
        // push.
        manager.cancelAll();
        app().sendBroadcast(message);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the service; Robolectric, as the host, runs it.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service with flags 0 and start id 1. Its results are polled below, not read
        // right away.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Waits for all three results: a notification posted, the stored count equal to the
        // expected value, and the stored type equal to this push's type.
        AppRun.await(() -> Shadows.shadowOf(manager).getNotification(0) != null
                && PreferencesManager.getNumPendingNotifications(app()) == stored
                && type.equals(PreferencesManager.getTypePendingNotifications(app())));
        return Shadows.shadowOf(manager).getNotification(0);
    }

    /** The intent a tap on the notification sends. */
    private static Intent tap(Notification notification) {
        Intent[] intents = Shadows.shadowOf(notification.contentIntent).getSavedIntents();
        // The saved intents form a stack, and the last one is the activity brought to front, so it
        // is the one a tap opens.
        Intent tap = intents[intents.length - 1];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    @Test
    public void pushNotificationOpensMessagesOnItsTab() throws Exception {
        ActivityController<MainActivity> controller = home("admin@example.com");
        MainActivity home = controller.get();
        // Badge "7" is stored as 7.
        Notification notification = push("NEW_WHATSRED_MSG", "7", 7);
        assertEquals("WhatsRed", Shadows.shadowOf(notification).getContentTitle().toString());
        assertEquals("Tienes novedades", Shadows.shadowOf(notification).getContentText().toString());

        // Tapped while home runs: the intent reaches it, and it shows Messages on the platform's tab.
        controller.newIntent(tap(notification));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof MessagesFragment);
        assertEquals(home.getString(R.string.menu_messages), home.getActionBar().getTitle());
        assertTrue(messagesTab(home) instanceof MessageWhatsRedFragment);

        // A rating opens the users' tab, here in a new home; a bad badge counts as 0.
        Intent rating = tap(push("clientRating", "x", 0));
        MainActivity ratings = Robolectric.buildActivity(MainActivity.class, rating).setup().get();
        assertTrue(shown(ratings) instanceof MessagesFragment);
        assertTrue(messagesTab(ratings) instanceof UserMessagesFragment);
    }

    @Test
    public void helpOpensTheHelpPageWithTheSessionAndItsTutorial() throws Exception {
        MainActivity home = home("admin@example.com").get();
        tap(home, 8);
        // AppRun.next answers the activity home started, built and set up.
        Activity help = AppRun.next(home);
        assertEquals(GenericWebActivity.class, help.getClass());
        assertEquals(home.getString(R.string.menu_help), help.getActionBar().getTitle());
        WebView web = (WebView) help.findViewById(R.id.webPage);
        String url = ((ClientApplication) home.getApplication()).getLoginRegisterUrl().getUrlHelpClient();
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        // The session cookie is sent both as an extra header on the load and through the
        // CookieManager for the help URL.
        String cookie = Shadows.shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie");
        assertTrue(cookie, cookie.contains("scxnet="));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("scxnet="));
        // The shadow WebView loads nothing, so the test calls onPageFinished itself; that call
        // hides the progress view.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, help.findViewById(R.id.progress).getVisibility());

        View tutorialLink = help.findViewById(R.id.tutorial_help_view);
        assertEquals(View.VISIBLE, tutorialLink.getVisibility());
        tutorialLink.performClick();
        Activity tutorial = AppRun.next(help);
        assertEquals(TutorialActivity.class, tutorial.getClass());
        finishTutorial(tutorial);
        assertTrue(tutorial.isFinishing());
        // Finished from help, the tutorial starts nothing (at first login it starts home), and
        // help stays open.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(help.isFinishing());
    }
}
