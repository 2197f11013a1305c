/*
 * Launches the backend server class in a separate JVM and drives the Robolectric app for tests.
 * startBackend uses the test JVM's own java binary and blocks until the child prints its ready
 * line. await idles the paused main looper in 100 ms slices, with real sleeps between them, until
 * a condition holds. next builds a live activity from the intent another activity last started.
 * acceptLicence and logIn chain splash, licence, login library and client screens through next,
 * passing activity results back by hand. The single static backend process is replaced on every
 * start and cleared by stopBackend.
 */
package com.melnedor.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test support: starts the backend replacement (stubs/backend) in a child process, fresh for each
 * test class, and runs the main looper until the app's background work has answered.
 */
public final class AppRun {

    /**
     * The one backend child process, or null when none runs; it is only written inside the
     * class-locked startBackend and stopBackend.
     */
    private static Process backend;

    private AppRun() {
    }

    /** Starts a backend with the seed store; one that is already running is replaced. */
    public static synchronized void startBackend() throws Exception {
        // Destroys and waits for any previous server first, so the new one starts only after the
        // old one has exited rather than beside it.
        stopBackend();
        // Uses the java binary of the JVM running the tests, so the child runs on the same runtime
        // without depending on PATH.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The classpath and keystore come from system properties the build must set. The address
        // handed to the server is the resolved IP of a fixed host name, so the server listens
        // where requests to that name arrive.
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("backend.classpath"),
                "-Dbackend.keystore=" + System.getProperty("backend.keystore"),
                "-Dbackend.address=" + InetAddress.getByName("api.client.example").getHostAddress(), "backend.BackendServer");
        // Merging stderr into stdout lets the single reader below see every line, including a
        // startup failure's trace, without a second stream left unread.
        builder.redirectErrorStream(true);
        backend = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()));
        String line;
        // Reads line by line until one contains the ready marker; a child that exits before
        // printing it ends the stream and readLine returns null.
        while ((line = out.readLine()) != null && !line.contains("backend ready")) {
            // the server prints a line once it listens
        }
        // A null line means the stream ended before the marker, so the server died during startup.
        if (line == null) {
            throw new IllegalStateException("backend did not start");
        }
        // Captured in a final local so the hook kills this exact process even after backend has
        // been reassigned or set to null.
        final Process started = backend;
        // Kills the child if the test JVM exits without stopBackend having run; a new hook is
        // added on each start.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
    }

    /**
     * Destroys the child and waits for it to exit, so a later start never overlaps it; does
     * nothing when no server runs.
     */
    public static synchronized void stopBackend() throws InterruptedException {
        if (backend != null) {
            backend.destroy();
            backend.waitFor();
            backend = null;
        }
    }

    /** Idles the main looper until the condition holds, or fails after 20 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so the 100 ms looper slices, the time spent in the
        // condition and the 50 ms sleeps all count toward the 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the paused main looper's clock by 100 ms and runs everything that falls
            // due, so callbacks posted by the app's background work get delivered.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Boolean.TRUE.equals treats a null answer from the condition as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // Checked after the condition, so a condition that becomes true on the last pass still
            // succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // A real sleep gives the app's worker threads and the backend process time to answer;
            // idling only advances the looper's own clock.
            Thread.sleep(50);
        }
    }

    /** Gives the device a GPS fix, as the location provider would. */
    public static void giveLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This stores a last known fix without delivering it to listeners already registered,
        // which is why CreatePlanTest's home helper also simulates a location.
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Waits for the activity to start another screen and opens that screen as the system would. */
    public static Activity next(Activity from) throws Exception {
        final org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(from);
        // The array cell lets the lambda hand out the intent it polled; getNextStartedActivity
        // consumes the intent, so it must be kept at the moment it is found.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // ready for clicks and lookups.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Idles first so pending layout and UI posts are applied before drawing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Uses the decor view's laid-out size; a window with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the app on a fresh install and accepts the licence; answers the login screen reached. */
    public static Activity acceptLicence() throws Exception {
        // The splash screen starts the licence screen on its own; next waits for that and builds
        // it.
        Activity licence = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        licence.findViewById(R.id.relative_layout).performClick();
        // Returns the client login screen started after the licence is accepted.
        return next(licence);
    }

    /**
     * Starts the app, accepts the licence and logs in through the login library's screens with an
     * account of the backend's seed; answers the screen the app opens then (tutorial or home).
     */
    public static Activity logIn(String email, String password) throws Exception {
        Activity loginClient = acceptLicence();
        Activity login = next(loginClient);
        // Opens the library's login form; the idle lets the form be built before its fields are
        // looked up by tag under the content view.
        login.findViewById(com.torravio.coke.login.R.id.btn_entra).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View form = login.findViewById(android.R.id.content);
        ((android.widget.TextView) form.findViewWithTag("email")).setText(email);
        ((android.widget.TextView) form.findViewWithTag("password")).setText(password);
        form.findViewWithTag("submit").performClick();
        // The login screen finishes once the backend has answered the submit.
        await(login::isFinishing);
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(login);
        // Results are not delivered between activities built by hand, so the login screen's result
        // code and intent are passed to the client screen as the system would when it finishes.
        Shadows.shadowOf(loginClient).receiveResult(login.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // The client screen then starts the tutorial or home, and next builds that screen.
        return next(loginClient);
    }
}
