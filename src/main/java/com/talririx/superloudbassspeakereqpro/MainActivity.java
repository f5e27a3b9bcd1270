/*
 * Runs the main screen, which sets loudness with two inputs: a rotary potentiometer for volume 0
 * to 100 and a seek bar for boost 0 to 100. Three preset buttons set mute (0/0), normal (80/0) and
 * boost (100/100). Every change goes through setVolume, which hands both values to
 * ConvertaBoosterService and shows them in the info line; the preset buttons and the end of a
 * slider drag also send INIT so the notification is rebuilt from the stored boost. Boost is read
 * from the "VATSpkPro" preferences, and volume is read from the system music stream on resume. The
 * activity also initialises AppLovin MAX and OneSignal and keeps an interstitial ad loaded,
 * retrying after failures.
 */
package com.talririx.superloudbassspeakereqpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.onesignal.OneSignal;
import com.safedk.android.utils.Logger;

import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements MaxAdListener {

    private ConvertaAppRater appRater = null;
    private SharedPreferences mySettings = null;
    private String artist = null;
    /**
     * Boost percent, kept in step with the seek bar.
     */
    private int boost = 0;
    private ImageView boostButton = null;
    private SeekBar boostSlider = null;
    private Handler handler = null;
    private TextView infoTextView = null;
    private ImageView muteButton = null;
    private ImageView normalButton = null;
    private ConvertaPotentiometerView potentiometer = null;
    private Runnable runnable = null;
    private String track = null;
    private Vibrator vib = null;
    /**
     * Volume percent; the potentiometer shows it ×10.
     */
    private int volume = 100;
    private AudioManager audio;

    private static final String MaxInterstitialID = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    private Dialog popupDialog;

    private MaxInterstitialAd interstitialAd;
    /**
     * Consecutive failed loads; onAdLoaded resets it to zero, and it sets the retry delay.
     */
    private int retryAttempt;
    private MaxAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mediation provider is set before initializeSdk; the interstitial is created only in
        // the init callback.
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, start loading ads
                createInterstitialAd();
            }
        });

        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        setContentView(R.layout.activity_main);


        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mySettings = getSharedPreferences("VATSpkPro", Context.MODE_PRIVATE);

        appRater = new ConvertaAppRater(this);

        ConvertaBoosterService.init(this);

        muteButton = findViewById(R.id.muteImageView);
        normalButton = findViewById(R.id.normalImageView);
        boostButton = findViewById(R.id.boostImageView);

        // Read before configuring the slider so that it starts at the stored boost.
        boost = mySettings.getInt("boost", 0);

        boostSlider = findViewById(R.id.boostSeekBar);
        boostSlider.setMax(100);
        boostSlider.setProgress(boost);
        boostSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The setProgress calls in the preset handlers and in the notification callback
                // also reach here with fromUser false. The guard keeps those calls from clearing
                // the button highlight and resending volume.
                if(fromUser) {
                    boost = progress;

                    // A manual value matches no preset, so every button is shown off.
                    setButtons(false, false, false);

                    setVolume();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The service is told only when the drag ends, not on each step.
                ConvertaNotificationService.start(MainActivity.this, ConvertaNotificationService.ACTION_INIT);
            }
        });




        potentiometer = findViewById(R.id.potentiometerView);
        potentiometer.setPotentiometerListener(new ConvertaPotentiometerView.PotentiometerListener() {
            @Override
            public void onPotentiometerChanged(int value) {

                // The top end of the dial gives 999 (angle 135), and integer division would give
                // 99. Clamping to 1000 lets volume reach 100.
                if(990 < value) {
                    value = 1000;
                }
                volume = value/10;


                setButtons(false, false, false);

                setVolume();
            }
        });



        infoTextView = findViewById(R.id.infoTextView);

        handler = new Handler();
        // Restores the song info once the volume info has been shown.
        runnable = new Runnable() {
            @Override
            public void run() {

                updateSongInfo();
            }
        };

        ConvertaSongInfoReceiver.init(this, new ConvertaSongInfoReceiver.OnMetaChanged() {
            @Override
            public void onMetaChanged(String artist, String track) {
                MainActivity.this.artist = artist;
                MainActivity.this.track = track;

                updateSongInfo();
            }
        });

        ConvertaNotificationService.start(this, ConvertaNotificationService.ACTION_INIT);

        checkExternalDevice();

    }

    /**
     * A null track gives an empty string, and the artist still goes on a second line, for example
     * "\nArtist".
     */
    private void updateSongInfo(){
        String info = track==null? "" : track;
        if(artist != null) {
            info += "\n" + artist;
        }

        infoTextView.setText(info);
    }

    private void updateVolumeInfo(){
        infoTextView.setText(getString(R.string.app_name)+"\nVolume: "+volume+"%   Boost: "+boost+"%");

        // A revert is scheduled only if there is song info to return to. Removing the pending one
        // first means rapid changes restart the 2-second window instead of stacking.
        if(track != null || artist!= null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 2000);
        }
    }

    private void setVolume() {


        ConvertaBoosterService.setVolume(volume, boost);

        updateVolumeInfo();
    }

    /**
     * The boost parameter shadows the field; only the button images change.
     */
    private void setButtons(boolean mute, boolean normal, boolean boost) {
        muteButton.setImageResource(mute? R.drawable.mute_button_on : R.drawable.mute_button_off);
        normalButton.setImageResource(normal? R.drawable.normal_button_on : R.drawable.normal_button_off);
        boostButton.setImageResource(boost? R.drawable.boost_button_on : R.drawable.boost_button_off);
    }

    public void onMuteClicked(View view) {
        volume = 0;
        boost = 0;

        // Converts percent to the potentiometer's 0 to 1000 scale. This path does not fire the
        // potentiometer listener.
        potentiometer.setProgress(volume*10);
        // This fires onProgressChanged with fromUser false, which the guard ignores.
        boostSlider.setProgress(boost);

        setButtons(true, false, false);

        setVolume();

        ConvertaNotificationService.start(this, ConvertaNotificationService.ACTION_INIT);

        vib.vibrate(10);
    }

    public void onNormalClicked(View view) {
        // The ad is shown only when one is loaded, and the preset values apply either way.
        if( interstitialAd != null && interstitialAd.isReady())
        {
            interstitialAd.showAd();
        }
        volume = 80;
        boost = 0;

        potentiometer.setProgress(volume*10);
        boostSlider.setProgress(boost);

        setButtons(false, true, false);

        setVolume();

        ConvertaNotificationService.start(this, ConvertaNotificationService.ACTION_INIT);

        vib.vibrate(10);
    }

    public void onBoostClicked(View view) {
        if( interstitialAd != null && interstitialAd.isReady())
        {
            interstitialAd.showAd();
        }
        volume = 100;
        boost = 100;

        potentiometer.setProgress(volume*10);
        boostSlider.setProgress(boost);

        setButtons(false, false, true);

        setVolume();

        ConvertaNotificationService.start(this, ConvertaNotificationService.ACTION_INIT);

        vib.vibrate(10);
    }

    /**
     * Maps the current volume and boost pair to a preset highlight; any other pair, such as 50/0,
     * lights none.
     */
    private void initButtons(){
        if(100 == volume && 100 == boost) {
            //boost
            setButtons(false, false, true);
        } else if(80 == volume && 0 == boost) {
            //normal
            setButtons(false, true, false);
        } else if(0 == volume && 0 == boost) {
            //mute
            setButtons(true, false, false);
        } else {
            //none
            setButtons(false, false, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: stream level 12 of 15 gives 80, which shows the normal preset if boost is 0.
        int v = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = (int)(100 * ((float)v / max));

        potentiometer.setProgress(volume*10);

        initButtons();

        updateVolumeInfo();


        // Registered only while resumed. The service stores the new boost before calling, so
        // reading preferences here picks up the START or STOP value.
        ConvertaNotificationService.notificationUpdate = new ConvertaNotificationService.NotificationUpdate() {
            @Override
            public void onNotificationUpdate() {
                boost = mySettings.getInt("boost", 0);
                boostSlider.setProgress(boost);

                initButtons();

                updateVolumeInfo();
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onPause() {
        // Clearing the callback keeps the service from updating views of a paused activity.
        ConvertaNotificationService.notificationUpdate = null;


        super.onPause();


    }

    private void initPopupDialog() {
        popupDialog = new Dialog(this,R.style.CustomAlertDialog);

        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popupDialog.setContentView(R.layout.popup_dialog);

        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        TextView textView = popupDialog.findViewById(R.id.textView1);
        textView.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

        Button gotItButton = popupDialog.findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        Button stopItButton = popupDialog.findViewById(R.id.stopItButton);
        stopItButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor settingsEditor = mySettings.edit();
                // Clearing the flag makes checkExternalDevice skip the popup from then on.
                settingsEditor.putBoolean("showPopupDialog", false);
                settingsEditor.commit();

                popupDialog.dismiss();
            }
        });
    }

    protected void checkExternalDevice() {
        // Shows the popup only when no wired headset is reported and the flag has not been
        // cleared; the flag defaults to true.
        if (!audio.isWiredHeadsetOn() && mySettings.getBoolean("showPopupDialog", true)) {
            initPopupDialog();

            popupDialog.show();
        }
    }

    public void onPlayButtonClick(View view) {
        // If no activity handles this action, startActivity throws, and the catch shows a toast
        // instead.
        Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
        try {
            logAndStartActivity(this, intent);
        } catch (Exception e) {
            Toast.makeText(this, "No music player found", Toast.LENGTH_LONG).show();
        }
    }

    void createInterstitialAd()
    {

        interstitialAd = new MaxInterstitialAd( MaxInterstitialID, this );
        interstitialAd.setListener( this );

        // Load the first ad
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) { retryAttempt = 0; }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // Interstitial ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
        retryAttempt++;
        // Delay doubles per failure, capped at attempt 6: 1 → 2 s, 2 → 4 s, …, 6 or more → 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        // Interstitial ad failed to display; load the next ad.
        interstitialAd.loadAd();
    }

    /**
     * Logs a marker line, then starts the intent; a null intent is skipped. Exceptions from
     * startActivity reach the caller.
     */
    public static void logAndStartActivity(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/talririx/superloudbassspeakereqpro/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) { }

    @Override
    public void onAdClicked(final MaxAd ad) { }

    @Override
    public void onAdHidden(final MaxAd ad)
    {
        // Loads the next ad once one is closed, so one can be ready for the next preset tap.
        interstitialAd.loadAd();
    }

}
