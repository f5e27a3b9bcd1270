/*
 * Resolves the package's launch activity from its launch intent and sets it up, then builds the
 * activity that it starts. After running the services the app started, it prints the screen's info
 * text and the notification text.
 */
package com.talririx.superloudbassspeakereqpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, as a launcher would: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Idles three seconds of main-looper time so that a delayed start of the next activity can
        // run; if nothing was started, next below is null and building it throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(application).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        AppHost.runStartedServices();

        System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.infoTextView)).getText());
        System.out.println("Notification: " + AppHost.notificationText());
    }
}
