package com.melnedor.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Access: licence, log in, register, guest, update, session. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass
    public static void stop() throws Exception {
        AppRun.stopBackend();
    }

    @Test
    public void firstLoginOpensTheTutorial() throws Exception {
        Activity screen = AppRun.logIn("admin@example.com", "secret1");
        assertEquals(TutorialActivity.class, screen.getClass());
    }
}
