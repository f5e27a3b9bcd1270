/*
 * Runs a started, unbound service that keeps a foreground notification showing the boost, with a
 * toggle button, and keeps the boost in the "VATSpkPro" preferences. Each start intent carries an
 * action: START stores a boost of 100, STOP stores 0, and INIT rebuilds the notification from the
 * stored value without writing it. Every call with a non-null intent then also starts
 * ConvertaBoosterService. The toggle's PendingIntent targets this same service with the opposite
 * action, so a tap re-enters onStartCommand. Static fields hold the state shared between calls:
 * serviceOn and notifyText feed sendNotification, and notificationUpdate lets a screen refresh
 * after START or STOP.
 */
package com.talririx.superloudbassspeakereqpro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class ConvertaNotificationService extends Service {

    /**
     * Assigned in onCreate, which the platform runs before any onStartCommand, so the preference
     * reads and writes below always have an instance.
     */
    private SharedPreferences mySettings = null;
    public static final String ACTION_START = "action_start";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_INIT = "action_init";
    private static final String TAG = "NotificationService";

    /**
     * Set by each action branch just before sendNotification reads it for the content text.
     */
    private static String notifyText = null;

    /**
     * Screen callback, fired only after START or STOP and only when non-null; INIT never calls it.
     */
    public static NotificationUpdate notificationUpdate = null;

    /**
     * Decides both the icon of the toggle and which action its tap sends next.
     */
    private static boolean serviceOn = false;

    public interface NotificationUpdate{
        void onNotificationUpdate();
    }

    @Override
    public void onCreate() {
        mySettings = getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding is refused, so the service is driven only through
        // startService intents.
        return null;
    }

    /**
     * commit() writes synchronously, so the new boost is already stored when the callback in
     * onStartCommand reads "boost" back from preferences.
     */
    private void saveBoost(int boost) {
        SharedPreferences.Editor settingsEditor = mySettings.edit();
        settingsEditor.putInt("boost", boost);
        settingsEditor.commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; then no
        // notification is rebuilt and the booster service is not started.
        if (intent != null) {

            String action = intent.getAction();

            if(action != null) {

                //retrieve boost
                int boost = mySettings.getInt("boost", 0);

                if (action.equalsIgnoreCase(ACTION_START)) {

                    serviceOn = true;

                    // START ignores the stored value: a stored boost of 40 becomes 100, and the
                    // text reads "Boost: 100%".
                    saveBoost(100);

                    notifyText = "Boost: " + 100 + "%";

                    Log.e(TAG, "sendNotification: ACTION_START ");

                    sendNotification();

                    // Runs after saveBoost so that a listener reading preferences sees the new
                    // value.
                    if (notificationUpdate != null) {
                        notificationUpdate.onNotificationUpdate();
                    }

                } else if (action.equalsIgnoreCase(ACTION_STOP)) {

                    serviceOn = false;

                    saveBoost(0);

                    notifyText = "Boost: OFF";

                    Log.e(TAG, "sendNotification: ACTION_STOP ");

                    sendNotification();

                    if (notificationUpdate != null) {
                        notificationUpdate.onNotificationUpdate();
                    }

                } else if (action.equalsIgnoreCase(ACTION_INIT)) {

                    Log.e(TAG, "sendNotification: ACTION_INIT ");

                    // After INIT the service counts as on exactly when the stored boost is above
                    // zero.
                    serviceOn = boost > 0;
                    // For example, a stored boost of 45 gives "Boost: 45%" and serviceOn true,
                    // while 0 gives "Boost: OFF" and serviceOn false.
                    notifyText = "Boost: " + (boost > 0 ? boost + "%" : "OFF");

                    sendNotification();
                }
            }

            // Sits outside the action checks, so the booster service is started even for a null or
            // unrecognised action.
            Intent boosterIntent = new Intent(this, ConvertaBoosterService.class);
            startService(boosterIntent);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void sendNotification() {

        Intent startService = new Intent(this, ConvertaNotificationService.class);
        // The tap always requests the opposite state: while on it sends STOP, while off it sends
        // START.
        startService.setAction(serviceOn? ConvertaNotificationService.ACTION_STOP : ConvertaNotificationService.ACTION_START);

        // Both variants use request code 0, but their actions differ, so the platform treats the
        // ON and OFF PendingIntents as distinct.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, startService, PendingIntent.FLAG_IMMUTABLE);


        // Only the pre-O branch uses this object, through the wearable extender; both branches add
        // their own button at the end.
        NotificationCompat.Action action = null;

        if(serviceOn) {
            action = new NotificationCompat.Action(R.drawable.watch_on,"ON", pendingIntent);
        } else {
            action = new NotificationCompat.Action(R.drawable.watch_off,"OFF", pendingIntent);
        }


        final String NOTIFICATION_CHANNEL_ID = "com.example.soundbooster";

        NotificationCompat.Builder myNotification = null;
        // From API 26 a notification must name a channel, so the channel is registered before the
        // builder uses its ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            String channelName = "My Background Service";
            // The channel is registered again on every call; registering an existing ID does not
            // create a duplicate.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Log.e(TAG, "sendNotification: SDK_INT ");

            myNotification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.appicon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                    .setContentTitle("Speaker Booster Pro")
                    .setContentText(notifyText)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

        } else {

            // Older platforms have no channels, so this builder takes no channel ID and sets
            // lights through defaults instead.
            myNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.appicon)
                    .setOngoing(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                    .setContentTitle("Speaker Booster Pro")
                    .setContentText(notifyText)
                    .extend(new NotificationCompat.WearableExtender()
                        .addAction(action)
                        .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.bgr)))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

        }

        // Adds the visible toggle button with an empty title; its icon mirrors serviceOn.
        if(serviceOn) {
            myNotification.addAction(R.drawable.on, "", pendingIntent);
        } else {
            myNotification.addAction(R.drawable.off, "", pendingIntent);
        }

        Intent notificationIntent = new Intent(this, ConvertaStartActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A tap on the notification body opens ConvertaStartActivity in a new task.
        PendingIntent activity = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        myNotification.setContentIntent(activity);

        // Every call reuses ID 2, so it replaces the same notification and keeps the service in
        // the foreground.
        startForeground(2, myNotification.build());

        Log.e(TAG, "sendNotification: startForeground ");
    }

    /**
     * Helper that sends an action to this service through startService.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, ConvertaNotificationService.class);
        intent.setAction(action);
        context.startService(intent);
    }

}
