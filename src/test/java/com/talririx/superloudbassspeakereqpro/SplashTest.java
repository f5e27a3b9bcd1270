/*
 * Checks the splash timing on the main looper: MainActivity starts after three seconds and the
 * splash finishes, back is ignored meanwhile, and a paused splash starts nothing. It also checks
 * that ConvertaStartActivity hands over to the splash and finishes.
 */
package com.talririx.superloudbassspeakereqpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensTheMainScreenAfterThreeSeconds() {
        ConvertaSplashActivity splash = Robolectric.buildActivity(ConvertaSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two of the three seconds have passed, so nothing has started yet.
        assertNull(shadowOf(application).peekNextStartedActivity());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // The last second completes the wait, and the splash finishes as it opens MainActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftEarlyOpensNothingUntilItIsBack() {
        ActivityController<ConvertaSplashActivity> splash = Robolectric.buildActivity(ConvertaSplashActivity.class).setup();
        splash.pause();
        // While the splash is paused, three seconds pass with no activity started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(application).getNextStartedActivity());

        splash.resume();
        // Once resumed, another three seconds are enough for MainActivity to start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startActivityForwardsToTheSplash() {
        ConvertaStartActivity start = Robolectric.buildActivity(ConvertaStartActivity.class).setup().get();
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(ConvertaSplashActivity.class.getName(), next.getComponent().getClassName());
        // Forwarding happens during setup, with no looper idle needed.
        assertTrue(start.isFinishing());
    }
}
