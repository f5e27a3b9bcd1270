package com.talririx.superloudbassspeakereqpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Hands the artist and track of the music player's metadata broadcast to the listener given last.
 */
public class ConvertaSongInfoReceiver extends BroadcastReceiver {

    public static final String ACTION_META_CHANGED = "com.android.music.metachanged";

    public interface OnMetaChanged {
        void onMetaChanged(String artist, String track);
    }

    private static OnMetaChanged listener = null;

    /**
     * Registers a receiver on the given context; exported, as other apps send the broadcast.
     */
    public static void init(Context context, OnMetaChanged onMetaChanged) {
        listener = onMetaChanged;
        ContextCompat.registerReceiver(context, new ConvertaSongInfoReceiver(),
                new IntentFilter(ACTION_META_CHANGED), ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onMetaChanged(intent.getStringExtra("artist"), intent.getStringExtra("track"));
        }
    }
}
