/*
 * Shows a full-screen splash with a dark linear gradient under a radial highlight, requests a set
 * of runtime permissions, and after about two seconds of resumed time finishes and starts
 * SWRBluetoothActivity. The activity is its own Runnable: onResume schedules it on the layout, and
 * onPause removes it and subtracts the elapsed time from the remaining delay, so a pause does not
 * restart the countdown. Tapping the logo sets two static flags on
 * New_Main_main_panel_experiments.
 */
package com.aldelix.measure;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldelix.measure.area.measure.New_Main_main_panel_experiments;

public final class SplashActivity extends Activity implements Runnable {
    private RelativeLayout splashLayout;

    /**
     * Remaining delay in ms; onPause reduces it by each resumed interval.
     */
    private long runIn = 2000;  // splash screen remains active for 2000 ms

    /**
     * Uptime of the last resume, used to measure how long the splash was visible.
     */
    private long resumedAt;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        final Intent intent = getIntent();

        final String intentAction = intent.getAction();
        final String intentType = intent.getType();

        if (intent.hasExtra("bla")) {
            String blurgs = intent.getStringExtra("bla");
        }

        super.onCreate(savedInstanceState);
        if (Utils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        splashLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.splash_radial, null);
        // A tap on the logo only changes the two static flags; it does not shorten the splash.
        splashLayout.findViewById(R.id.logo_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        New_Main_main_panel_experiments.reallyDownloadDialog=false;
                        New_Main_main_panel_experiments.displayAfterDownload=true;
                    }
                }
        );

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Above API level 15 both layers use two-colour gradients; otherwise each is a single
        // solid colour.
        int currentapiVersion = Build.VERSION.SDK_INT;

        GradientDrawable back = new GradientDrawable();
        if (currentapiVersion > 15)
            back.setColors(new int[]{0xFF02080C, 0xFF032836});
        else
            back.setColor(0xFF02080C);
        back.setDither(true);
        back.setShape(GradientDrawable.RECTANGLE);
        back.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        GradientDrawable highlight = new GradientDrawable();
        highlight.mutate();
        if (currentapiVersion > 15)
            highlight.setColors(new int[]{0xFF1ABBFF, 0x0002B6FF});
        else
            highlight.setColor(0xFF1ABBFF);
        highlight.setDither(true);
        highlight.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radius is half the shorter screen side, e.g. 540 px on a 1080x1920 display, and the
        // centre sits halfway across and 60% down.
        highlight.setGradientRadius((float) (0.5 * Math.min(size.x, size.y)));
        highlight.setGradientCenter(0.5f, 0.6f);

        // Later layers are drawn on top, so highlight covers back.
        LayerDrawable background = new LayerDrawable(new Drawable[]{back, highlight});

        splashLayout.setBackground(background);

        setContentView(splashLayout);

        // The splash timer does not wait for the user's answer to this request, which uses request
        // code 101.
        requestPermissions(new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE},
                101
        );




    }

    @Override
    protected void onResume() {
        super.onResume();

        resumedAt = SystemClock.uptimeMillis();
        // Math.max keeps the delay non-negative; if the user pauses after 1500 ms, runIn becomes
        // 500 and the next resume waits only 500 ms.
        splashLayout.postDelayed(this, Math.max(0, runIn));
    }


    @Override
    protected void onPause() {
        splashLayout.removeCallbacks(this);

        long now = SystemClock.uptimeMillis();
        runIn -= now - resumedAt;

        super.onPause();
    }

    @Override
    public void run() {
        // Finishing before starting the next screen keeps the splash out of the back stack.
        finish();

        Intent check = new Intent(SplashActivity.this, SWRBluetoothActivity.class);
        check.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(check);

    }


}
