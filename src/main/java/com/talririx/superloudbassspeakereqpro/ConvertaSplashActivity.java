/*
 * Shows a full-screen splash layout and, after a 3-second delay, opens MainActivity and finishes
 * itself. The delayed runnable is removed in onPause and posted again in onResume, so the hand-off
 * happens only once the screen has stayed in the foreground for 3 seconds. Back presses are
 * ignored.
 */
package com.talririx.superloudbassspeakereqpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.safedk.android.utils.Logger;

public class ConvertaSplashActivity extends Activity {

    private int timeOut = 10000;
    private Handler handler = null;
    private Runnable runnable = null;
    private boolean admobLoaded = false;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before setContentView, or the platform refuses the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_layout);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if(!admobLoaded) {
                    logAndStartActivity(ConvertaSplashActivity.this,
                            new Intent(ConvertaSplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        };
        // onResume removes this post before posting again, so only one hand-off is pending at a
        // time.
        handler.postDelayed(runnable, 3000);

    }

    /**
     * Logs a marker line, then starts the intent; a null intent is skipped without starting
     * anything.
     */
    public static void logAndStartActivity(ConvertaSplashActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/talririx/superloudbassspeakereqpro/ConvertaSplashActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the hand-off, which onPause cancels.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onPause() {

        timeOut = 5000;
        handler.removeCallbacks(runnable);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Swallowing back keeps the user on the splash until the timed hand-off.
        return;
    }
}
