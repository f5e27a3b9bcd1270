package com.talririx.superloudbassspeakereqpro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;

/**
 * Sets the music stream volume and the loudness boost. MainActivity calls it directly;
 * ConvertaNotificationService starts it after each command so that the stored boost is applied.
 */
public class ConvertaBoosterService extends Service {

    /**
     * Target gain of the loudness enhancer at boost 100%, in millibels.
     */
    static final int MAX_GAIN_MB = 2000;

    private static AudioManager audio = null;
    private static SharedPreferences mySettings = null;
    static LoudnessEnhancer enhancer = null;

    /**
     * Takes the audio manager, the "VATSpkPro" preferences and a loudness enhancer on the global
     * output mix (audio session 0).
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        mySettings = app.getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE);
        if (enhancer != null) {
            enhancer.release();
        }
        enhancer = new LoudnessEnhancer(0);
    }

    /**
     * Both values are percent, 0..100. Example: volume 50 with a maximum index of 15 gives index 7.
     */
    public static void setVolume(int volume, int boost) {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max * volume / 100, 0);

        applyBoost(boost);

        // commit() so that an ACTION_INIT sent right after shows the new boost.
        mySettings.edit().putInt("boost", boost).commit();
    }

    private static void applyBoost(int boost) {
        enhancer.setTargetGain(MAX_GAIN_MB * boost / 100);
        enhancer.setEnabled(boost > 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started by ConvertaNotificationService, maybe before any screen has called init.
        if (enhancer == null) {
            init(this);
        }
        applyBoost(mySettings.getInt("boost", 0));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
