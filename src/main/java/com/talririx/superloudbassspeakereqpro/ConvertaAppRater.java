/*
 * Counts launches in the "apprater" preferences and, from launch LAUNCHES_UNTIL_PROMPT on, shows a
 * rate dialog each time the constructor runs. Either button sets "dontshowagain", and from then on
 * the constructor returns at once and the count no longer grows. Closing the dialog without
 * pressing a button leaves the flag unset, so the dialog comes back on the next launch.
 */
package com.talririx.superloudbassspeakereqpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, from LAUNCHES_UNTIL_PROMPT on, asks the user to rate the app
 * until the user answers "Rate" or "No, thanks".
 */
public class ConvertaAppRater {

    static final int LAUNCHES_UNTIL_PROMPT = 3;

    public ConvertaAppRater(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // Example: a stored count of 1 becomes 2, which is below 3, so no dialog shows; a stored 2
        // becomes 3 and the dialog shows.
        int launches = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launches).apply();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Rate " + activity.getString(R.string.app_name))
                .setMessage("If you enjoy the app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before leaving for the store page, so the prompt stays
                        // off whatever happens there.
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
