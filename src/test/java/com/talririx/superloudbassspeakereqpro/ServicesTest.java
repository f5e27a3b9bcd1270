/*
 * Checks ConvertaBoosterService on its own, and ConvertaNotificationService through
 * AppHost.runStartedServices, which also runs the booster service that the notification service
 * starts. The boost lives in the "VATSpkPro" preferences that both use. The notification's first
 * action switches between stop and start depending on that boost.
 */
package com.talririx.superloudbassspeakereqpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = context.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE);

    /**
     * Every init replaces the static enhancer, so it is read afresh at each check.
     */
    private static LoudnessEnhancer enhancer() {
        return ConvertaBoosterService.enhancer;
    }

    @Test
    public void boosterSetsVolumeAndBoost() {
        ConvertaBoosterService.init(context);
        ConvertaBoosterService.setVolume(50, 40);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 50% of the maximum index: 15 * 50 / 100 is 7, the same as 15 / 2 in integer division.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(40, settings.getInt("boost", -1));
        assertTrue(enhancer().getEnabled());
        // 2000 mB * 40 / 100 gives an 800 mB target gain.
        assertEquals(ConvertaBoosterService.MAX_GAIN_MB * 40 / 100, enhancer().getTargetGain(), 0.5f);

        ConvertaBoosterService.setVolume(50, 0);
        // A boost of 0 sets zero gain and also turns the enhancer off.
        assertFalse(enhancer().getEnabled());
    }

    @Test
    public void notificationInitShowsStoredBoost() throws Exception {
        settings.edit().putInt("boost", 40).commit();
        ConvertaNotificationService.start(context, ConvertaNotificationService.ACTION_INIT);
        AppHost.runStartedServices();

        Notification notification = AppHost.notification();
        // The notification is posted as ongoing. With a boost above 0, its first action sends
        // ACTION_STOP, and a tap opens ConvertaStartActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Speaker Booster Pro", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Boost: 40%", AppHost.notificationText());
        assertEquals(ConvertaNotificationService.ACTION_STOP, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(ConvertaStartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        settings.edit().putInt("boost", 0).commit();
        ConvertaNotificationService.start(context, ConvertaNotificationService.ACTION_INIT);
        AppHost.runStartedServices();
        assertEquals("Boost: OFF", AppHost.notificationText());
        // At boost 0 the text reads OFF and the first action offers ACTION_START instead.
        assertEquals(ConvertaNotificationService.ACTION_START,
                shadowOf(AppHost.notification().actions[0].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void notificationStartAndStopSetTheBoost() throws Exception {
        // The screen is built first so the test can watch its slider follow a boost set from the
        // notification.
        SeekBar slider = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.boostSeekBar);
        ConvertaNotificationService.start(context, ConvertaNotificationService.ACTION_START);
        AppHost.runStartedServices();
        // ACTION_START stores 100 and, through the booster, sets the full 2000 mB gain.
        assertEquals(100, settings.getInt("boost", -1));
        assertEquals(100, slider.getProgress());
        assertEquals("Boost: 100%", AppHost.notificationText());
        assertTrue(enhancer().getEnabled());
        assertEquals(ConvertaBoosterService.MAX_GAIN_MB, enhancer().getTargetGain(), 0.5f);

        ConvertaNotificationService.start(context, ConvertaNotificationService.ACTION_STOP);
        AppHost.runStartedServices();
        // ACTION_STOP stores 0, which disables the enhancer.
        assertEquals(0, settings.getInt("boost", -1));
        assertEquals(0, slider.getProgress());
        assertEquals("Boost: OFF", AppHost.notificationText());
        assertFalse(enhancer().getEnabled());
    }
}
