/*
 * Base class for the app's tests, tying them to the backend and the activity lifecycle. The
 * backend child process starts once before a subclass's tests and stops after them. Before each
 * test a lifecycle listener records which activities are created and which are resumed. After each
 * test leaveScreens uses those records to pause, stop and destroy every screen still alive, in
 * that order, then drains intents the app started but no test consumed. Subclasses can call
 * pause(true) during a test to mimic the system taking finished screens away.
 */
package com.melnedor.client;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the app's tests: a fresh backend for each test class, and the screens a test leaves are
 * paused and then destroyed after it, as leaving the app would, so none stays subscribed to the
 * app's bus (which outlives a test) into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Screens resumed and not paused since, as the system sees them. */
    private final Set<Activity> resumed = new LinkedHashSet<>();

    /** Screens created and not destroyed since. */
    private final Set<Activity> created = new LinkedHashSet<>();

    /**
     * Static, so one backend process serves every test of the subclass.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass
    public static void stop() throws Exception {
        AppRun.stopBackend();
    }

    @Before
    public void trackScreens() {
        // Registered on the application before the test builds any screen, so every activity the
        // test creates is recorded.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The sets belong to this test instance; JUnit makes a new instance for each test, so
            // they start empty.
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { created.remove(a); }
        });
    }

    @After
    public void leaveScreens() {
        // Pausing comes before stopping, keeping the lifecycle order the activities expect; false
        // pauses every resumed screen, finished or not.
        pause(false);
        // Iterates over a copy because onActivityDestroyed removes entries from created during the
        // loop.
        for (Activity activity : new ArrayList<>(created)) {
            // Stop precedes destroy, as on a device.
            ShadowInstrumentation.getInstrumentation().callActivityOnStop(activity);
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        }
        // Screens the app started and the test did not open would be taken for the next test's.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Pauses the finished screens (or all), as the system does when it takes them away. */
    protected void pause(boolean finishedOnly) {
        // Iterates over a copy because onActivityPaused removes entries from resumed while the
        // loop runs.
        for (Activity activity : new ArrayList<>(resumed)) {
            // With finishedOnly set, screens that are not finishing stay resumed.
            if (!finishedOnly || activity.isFinishing()) {
                ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
            }
        }
    }
}
