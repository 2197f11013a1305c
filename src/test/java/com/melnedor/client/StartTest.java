/*
 * Starts SplashActivity under Robolectric and checks where it ends up. With the backend running
 * and a location given, it settles on the licence web page with its accept bar shown. With the
 * backend stopped, it shows the connection-error toast and starts nothing.
 */
package com.melnedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start: SplashActivity on a fresh install. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void freshInstallOpensTheLicence() throws Exception {
        // The location is given before the splash is built, so it is already there when the splash
        // starts.
        AppRun.giveLocation(40.4168, -3.7038);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.screenshot(splash, new File("target/splash.png"));
        Activity screen = AppRun.next(splash);
        System.out.println("Start settled on: " + screen.getClass().getName());
        assertEquals(LicenseWebActivity.class, screen.getClass());

        WebView web = (WebView) screen.findViewById(R.id.webPage);
        String licence = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(licence, licence.startsWith("https://"));
        // The page has loaded: the web engine calls back, and the accept bar shows.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, licence);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relative_layout).getVisibility());
        AppRun.screenshot(screen, new File("target/start.png"));
    }

    @Test
    public void withoutBackendTheSplashShowsTheConnectionError() throws Exception {
        AppRun.stopBackend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.conection_error), ShadowToast.getTextOfLatestToast());
        assertTrue(Shadows.shadowOf(splash).getNextStartedActivity() == null);
        // The backend is started again so that later cases find it running.
        AppRun.startBackend();
    }
}
