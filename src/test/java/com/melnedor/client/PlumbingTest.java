/*
 * Drives two request paths of the app against a running server. The first is a direct
 * configuration call through LoginManager, whose answer comes back through an AsyncHandler
 * callback. The second is a background JobMyPlans job, whose failure is reported either by
 * starting the login screen or by posting a PlansEvent on the bus. Each test blocks on
 * AppRun.await until an asynchronous answer lands in a holder that a callback or subscriber fills.
 * It then checks the parsed response, the stored session cookie or where a 401 was sent.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melnedor.client.event.PlansEvent;
import com.melnedor.client.job.JobMyPlans;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.LoginManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.models.LoginSignupResponse;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** The request plumbing of both stacks against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlumbingTest extends AppTest {

    @Test
    public void configurationIsParsedAndTheSessionCookieStored() throws Exception {
        // setup runs the bare activity through create, start and resume, so the request code gets
        // a live Context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element array so the anonymous handler can write into it; it holds the parsed
        // response or, on failure, the boxed error code, and stays null until either arrives.
        final Object[] answer = new Object[1];
        LoginManager.getConfigurationDataApp(activity, "token", 40.4168, -3.7038, "Madrid", "España", "28013",
                new AsyncRequestManager(new AsyncHandler() {
                    @Override
                    public void onSuccess(Object data) {
                        answer[0] = data;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        answer[0] = code;
                    }
                }));
        AppRun.await(() -> answer[0] != null);
        // If onFailure stored an Integer, this cast throws ClassCastException, so a server error
        // fails the test here.
        LoginSignupResponse configuration = (LoginSignupResponse) answer[0];
        assertTrue(configuration.getUrlLicenceClient().startsWith("https://"));
        assertTrue(configuration.getUrlHelpClient().startsWith("https://"));
        // The cookie is saved by the same call, so it can only be checked after the await above.
        assertTrue(PreferencesManager.getSavedSessionCookie(activity).startsWith("scxnet="));
    }

    /** A 401 shows the session-lost screen the first time; later ones reach the screen. */
    @Test
    public void jobErrorsFollowTheServerCode() throws Exception {
        // Filled by the subscriber below; Otto delivers only to registered objects, so
        // registration must come before the first job is queued.
        final List<PlansEvent> events = new ArrayList<>();
        Object screen = new Object() {
            @Subscribe
            public void onPlans(PlansEvent event) {
                events.add(event);
            }
        };
        BusManager.getInstance().register(screen);
        ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());

        // For this first job the expected outcome is a restarted login screen rather than an
        // event, so the wait is on the application's started-activity list.
        JobQueueManager.getInstance().addJobInBackground(new JobMyPlans());
        AppRun.await(() -> application.peekNextStartedActivity() != null);
        Intent restart = application.getNextStartedActivity();
        assertEquals(LoginClientActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(124, restart.getIntExtra("LoginActivity:section", -1));
        assertTrue(events.isEmpty());

        // The same job a second time takes the other branch, so this expectation depends on the
        // first job having already run.
        JobQueueManager.getInstance().addJobInBackground(new JobMyPlans());
        AppRun.await(() -> !events.isEmpty());
        assertEquals(401, events.get(0).getError().getResponse().getStatus());
        // getNextStartedActivity consumed the first intent above, so null here means the second
        // job started no screen.
        assertNull(application.getNextStartedActivity());
        // Unregistered so this subscriber does not collect events from later tests that share the
        // singleton bus.
        BusManager.getInstance().unregister(screen);
    }
}
