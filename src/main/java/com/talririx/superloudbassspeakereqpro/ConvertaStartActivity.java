/*
 * Works as the target of the notification tap: it opens ConvertaSplashActivity and finishes at
 * once, so it does not stay in the back stack.
 */
package com.talririx.superloudbassspeakereqpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.utils.Logger;

public class ConvertaStartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logAndStartActivity(this,
                new Intent(ConvertaStartActivity.this, ConvertaSplashActivity.class));
        finish();

    }

    /**
     * Logs a marker line, then starts the intent; a null intent returns without starting anything.
     */
    public static void logAndStartActivity(ConvertaStartActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/talririx/superloudbassspeakereqpro/ConvertaStartActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
