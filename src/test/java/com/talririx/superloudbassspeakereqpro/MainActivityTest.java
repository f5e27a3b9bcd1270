/*
 * Drives MainActivity through Robolectric and checks what the user sees and what changes: the info
 * text, the three preset images, the music stream volume, the stored "boost", dialogs, the
 * interstitial ad and the services it starts. Each open() builds a new activity, and launches add
 * up within a test, which matters for the rate prompt that appears from the third launch. The
 * music stream's maximum index is 15 here, as the full-volume assertions show, so percents map to
 * indexes by that maximum.
 */
package com.talririx.superloudbassspeakereqpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the same preferences file that ConvertaBoosterService writes the boost into, so
     * tests can set it before open() and read it afterwards.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = context.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String info(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString();
    }

    private static int image(MainActivity activity, int id) {
        // Compares images by the drawable resource they were created from, so the expected values
        // are R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> presets(MainActivity activity) {
        return Arrays.asList(image(activity, R.id.muteImageView), image(activity, R.id.normalImageView),
                image(activity, R.id.boostImageView));
    }

    private static final List<Integer> NONE_LIT =
            Arrays.asList(R.drawable.mute_button_off, R.drawable.normal_button_off, R.drawable.boost_button_off);

    private int music() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void opensWithStoredBoostAndMusicVolume() throws Exception {
        settings.edit().putInt("boost", 30).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        MainActivity activity = open();

        assertEquals(30, ((SeekBar) activity.findViewById(R.id.boostSeekBar)).getProgress());
        // 8 of 15 gives 53% after integer division (800 / 15).
        assertEquals("Speaker Booster Pro\nVolume: 53%   Boost: 30%", info(activity));
        assertEquals(NONE_LIT, presets(activity));
        // peek leaves the intent queued, so a later runStartedServices would still run it.
        assertEquals(ConvertaNotificationService.ACTION_INIT,
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());

        settings.edit().putInt("boost", 0).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        // Boost 0 with index 12, the normal preset's volume (80%), lights only the normal image.
        assertEquals(Arrays.asList(R.drawable.mute_button_off, R.drawable.normal_button_on, R.drawable.boost_button_off),
                presets(open()));
    }

    @Test
    public void infoTextShowsTheAssetFont() {
        MainActivity activity = open();
        // A fresh TextView has the default typeface, so any difference means the info text was
        // given another one.
        assertNotEquals(new TextView(activity).getTypeface(), ((TextView) activity.findViewById(R.id.infoTextView)).getTypeface());
    }

    @Test
    public void hintDialogUntilTheUserOptsOut() {
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "Got it" only closes the dialog; the next open shows the hint again.
        dialog.findViewById(R.id.gotItButton).performClick();
        assertFalse(dialog.isShowing());

        open();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.stopItButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(settings.getBoolean("showPopupDialog", true));
        open();
        // This is the third launch, so the rate prompt is shown; the check only needs the latest
        // dialog to lack stopItButton.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.stopItButton));
    }

    @Test
    public void noHintDialogWithAWiredHeadset() {
        audio.setWiredHeadsetOn(true);
        open();
        // With a single open there is no rate prompt either, so any dialog at all would fail this
        // check.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sends one ACTION_MOVE per degree, both ends included, on a 50-pixel circle around the knob's
     * center. Because y grows downward, rising degrees go clockwise on screen.
     */
    private static void turn(View knob, int fromDegree, int toDegree) {
        float radius = 50;
        int step = fromDegree < toDegree ? 1 : -1;
        // Stepping until toDegree + step makes the loop run through toDegree; for example,
        // turn(knob, 1, 10) sends ten moves.
        for (int degree = fromDegree; degree != toDegree + step; degree += step) {
            double theta = Math.toRadians(degree);
            MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    knob.getWidth() / 2f + (float) (radius * Math.cos(theta)),
                    knob.getHeight() / 2f + (float) (radius * Math.sin(theta)), 0);
            knob.dispatchTouchEvent(move);
            move.recycle();
        }
    }

    @Test
    public void knobTurnsThreeDegreesAMoveWithinItsEnds() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        MainActivity activity = open();
        ConvertaPotentiometerView knob = activity.findViewById(R.id.potentiometerView);

        turn(knob, 1, 10);
        // Ten moves of 3 degrees take the knob from -135 to -105. That is 30 of its 270 degrees,
        // or 11%, and 15 * 11 / 100 gives index 1.
        assertEquals(-105f, (float) AppHost.field(knob, "angle"), 0.01f);
        assertEquals("Speaker Booster Pro\nVolume: 11%   Boost: 0%", info(activity));
        assertEquals(1, music());

        turn(knob, 11, 100);
        // Ninety more moves would pass 135, so the angle stops at that end, with full volume at
        // index 15.
        assertEquals(135f, (float) AppHost.field(knob, "angle"), 0.01f);
        assertEquals(15, music());
        assertEquals("Speaker Booster Pro\nVolume: 100%   Boost: 0%", info(activity));

        turn(knob, 99, 90);
        assertEquals(105f, (float) AppHost.field(knob, "angle"), 0.01f);
        // Ten moves back give 105, which is 240 of 270 degrees and truncates to 88%.
        assertEquals("Speaker Booster Pro\nVolume: 88%   Boost: 0%", info(activity));

        turn(knob, 89, 0);
        // The lower end holds at -135 and sets index 0.
        assertEquals(-135f, (float) AppHost.field(knob, "angle"), 0.01f);
        assertEquals(0, music());
    }

    @Test
    public void sliderSetsTheBoostOnlyWhenTheUserMovesIt() throws Exception {
        settings.edit().putInt("boost", 100).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        MainActivity activity = open();
        SeekBar slider = activity.findViewById(R.id.boostSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();

        // A setProgress call from code reaches the listener as not coming from the user, so the
        // text and presets keep the stored 100% boost.
        slider.setProgress(20);
        assertEquals("Speaker Booster Pro\nVolume: 100%   Boost: 100%", info(activity));
        assertNotEquals(NONE_LIT, presets(activity));

        listener.onStartTrackingTouch(slider);
        slider.setProgress(60);
        // Called by hand with fromUser set to true, as a drag would, after onStartTrackingTouch.
        // The boost is stored at once and no preset stays lit.
        listener.onProgressChanged(slider, 60, true);
        assertEquals("Speaker Booster Pro\nVolume: 100%   Boost: 60%", info(activity));
        assertEquals(NONE_LIT, presets(activity));
        assertEquals(60, settings.getInt("boost", -1));

        // Once the services started so far have run, the notification shows the new boost.
        listener.onStopTrackingTouch(slider);
        AppHost.runStartedServices();
        assertEquals("Boost: 60%", AppHost.notificationText());
    }

    @Test
    public void presetsSetVolumeBoostAndNotification() throws Exception {
        MainActivity activity = open();
        // MaxInterstitialAd reports its load through a posted main-thread task, so the ad is ready
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        MaxInterstitialAd ad = AppHost.field(activity, "interstitialAd");
        assertTrue(ad.isReady());
        SeekBar slider = activity.findViewById(R.id.boostSeekBar);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        activity.findViewById(R.id.muteImageView).performClick();
        // Mute leaves the ad ready, so it did not show it; only showAd clears ready.
        assertTrue(ad.isReady());
        assertEquals(0, slider.getProgress());
        assertEquals(0, music());
        assertEquals(-135f, (float) AppHost.field(activity.findViewById(R.id.potentiometerView), "angle"), 0.01f);
        assertEquals(Arrays.asList(R.drawable.mute_button_on, R.drawable.normal_button_off, R.drawable.boost_button_off),
                presets(activity));
        // Mute vibrates for 10 ms.
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
        AppHost.runStartedServices();
        assertEquals("Boost: OFF", AppHost.notificationText());

        activity.findViewById(R.id.normalImageView).performClick();
        // The normal preset showed the ad, which cleared ready; idling below lets the reload
        // finish.
        assertFalse(ad.isReady());
        assertEquals(12, music());
        assertEquals(Arrays.asList(R.drawable.mute_button_off, R.drawable.normal_button_on, R.drawable.boost_button_off),
                presets(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isReady());

        activity.findViewById(R.id.boostImageView).performClick();
        assertFalse(ad.isReady());
        assertEquals(100, slider.getProgress());
        // Boost sets full volume (index 15) and moves the slider to 100.
        assertEquals(15, music());
        assertEquals(Arrays.asList(R.drawable.mute_button_off, R.drawable.normal_button_off, R.drawable.boost_button_on),
                presets(activity));
        AppHost.runStartedServices();
        assertEquals("Boost: 100%", AppHost.notificationText());
    }

    @Test
    public void songInfoReturnsTwoSecondsAfterAVolumeChange() {
        MainActivity activity = open();
        context.sendBroadcast(new Intent(ConvertaSongInfoReceiver.ACTION_META_CHANGED)
                .putExtra("track", "Song A").putExtra("artist", "Band B"));
        // The broadcast is delivered on the main looper, so it needs this idle; the text reads
        // track first, then artist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song A\nBand B", info(activity));

        activity.findViewById(R.id.normalImageView).performClick();
        assertEquals("Speaker Booster Pro\nVolume: 80%   Boost: 0%", info(activity));
        // After two seconds of looper time, the song lines replace the volume text again.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Song A\nBand B", info(activity));
    }

    @Test
    public void playButtonOpensTheMusicPlayerOrSaysThereIsNone() {
        MainActivity activity = open();
        activity.onPlayButtonClick(null);
        assertEquals("android.intent.action.MUSIC_PLAYER",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // With activity checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, and the play button then shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onPlayButtonClick(null);
        assertEquals("No music player found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedAdLoadsRetryWithGrowingDelays() {
        MainActivity activity = open();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        long start = SystemClock.uptimeMillis();
        for (int failure = 0; failure < 7; failure++) {
            activity.onAdLoadFailed("unit", null);
        }
        List<Long> retries = new ArrayList<>();
        Duration next;
        // A zero duration means nothing is scheduled. Each pass records when the next task is due,
        // relative to start, then advances the clock exactly to that time.
        while (!(next = looper.getNextScheduledTaskTime()).isZero()) {
            retries.add(next.toMillis() - start);
            // Tasks due at the same time run in one idleFor call and are recorded once, so seven
            // failures can yield six entries.
            looper.idleFor(Duration.ofMillis(next.toMillis() - SystemClock.uptimeMillis()));
        }
        // Each delay doubles the one before, from 2 s up to 64 s.
        assertEquals(Arrays.asList(2000L, 4000L, 8000L, 16000L, 32000L, 64000L), retries);

        activity.onAdLoadFailed("unit", null);
        // After the retries have run, a new failure waits 2 s again.
        assertEquals(2000L, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
    }

    @Test
    public void ratePromptFromTheSetLaunchUntilDeclined() {
        // Launches 1 and 2 only raise the count.
        for (int launch = 1; launch < ConvertaAppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
            open();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        open();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // Dismissing without a button leaves dontshowagain unset, so the next launch asks again.
        prompt.dismiss();

        open();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open();
        // "No, thanks" set the flag, so this launch adds no alert dialog and the declined one is
        // still the latest.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
