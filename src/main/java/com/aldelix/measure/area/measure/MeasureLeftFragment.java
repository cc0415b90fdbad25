/*
 * Builds the left-hand measure panel with three buttons (sensor, channel, configuration) and turns
 * each click into a replacement left fragment that is passed to MainActivity.setLeft. Sensor and
 * channel open a MeasureMenuFragment whose "type" argument is "sensor" or "channel". Configuration
 * opens a MeasureMenuFragment of type "configuration", or a GrossanzeigeConfig when the app type
 * is "grossanzeige". While MainApplication.isRecording is set, each of these is refused and a
 * modal alert is shown instead. In the "grossanzeige" app type the buttons take the shared static
 * colours, and the left container is stretched to the display height before the switch.
 */
package com.aldelix.measure.area.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

/**
 * Left side fragment for sensor selection, channel selection and measure configuration
 */
public class MeasureLeftFragment extends FragmentWrapper implements View.OnClickListener {
    /**
     * Inflated once and kept across onCreateView calls, so the same view tree is returned when the
     * fragment's view is created again.
     */
    View layout;
    /**
     * The button colours are static and shared by every instance. colorSet makes onAttach load the
     * defaults only the first time, so a later attach does not overwrite a value passed to
     * setButtonBackground.
     */
    static boolean colorSet;
    static Drawable colorBgButton;
    static int colorFgButton;
    private MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!colorSet) {
            colorBgButton = getResources().getDrawable(R.drawable.button_bg_white);
            colorFgButton = getResources().getColor(R.color.black);
            colorSet = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Cached because onStart and the click handlers use it. The cast assumes the host activity
        // is a MainActivity.
        mainActivity = (MainActivity) getActivity();
        if (layout == null)
            layout = inflater.inflate(R.layout.measure_left, container, false);
        Button button = layout.findViewById(R.id.button_sensor);
        button.setOnClickListener(this);
        Button button2 = layout.findViewById(R.id.button_channel);
        button2.setOnClickListener(this);
        Button button3 = layout.findViewById(R.id.button_configuration);
        button3.setOnClickListener(this);

        // Registers this fragment with the activity as the current left panel.
        mainActivity.setLeftLayout(this);
        // Only the "grossanzeige" app type applies the static colours; other app types keep the
        // layout's own button styling.
        if (mainActivity.getAppType().equals("grossanzeige")) {
            ((Button) (layout.findViewById(R.id.button_sensor))).setBackground(colorBgButton);
            ((Button) (layout.findViewById(R.id.button_channel))).setBackground(colorBgButton);
            ((Button) (layout.findViewById(R.id.button_configuration))).setBackground(colorBgButton);
            ((Button) (layout.findViewById(R.id.button_sensor))).setTextColor(colorFgButton);
            ((Button) (layout.findViewById(R.id.button_channel))).setTextColor(colorFgButton);
            ((Button) (layout.findViewById(R.id.button_configuration))).setTextColor(colorFgButton);
        }
        return layout;
    }

    /**
     * Changes the static colours for all instances, but they are applied only in the next
     * onCreateView; buttons already on screen keep their colours.
     */
    public void setButtonBackground(Drawable background, int foreground)
    {
        colorBgButton = background;
        colorFgButton = foreground;
    }

    @Override
    public void onStart() {
        super.onStart();
        mainActivity.setTitle(R.string.measureTitleString);
        int visible;
        // The panel hides itself only when it sits in the container with id right on a tablet; in
        // any other container, or on a phone, it is shown.
        if (getId() == R.id.right && Utils.isTablet(this)) {
            visible = View.GONE;
        } else visible = View.VISIBLE;
        getView().setVisibility(visible);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // In the "grossanzeige" app type every click resets the left container's background before
        // dispatch, even a click on an unrecognised view.
        if (mainActivity.getAppType().equals("grossanzeige")) {
            getActivity().findViewById(R.id.left).setBackgroundResource(R.drawable.bg_main);
        }

        switch (v.getId()) {
            case R.id.button_sensor:
                openSensorsMenu();
                break;
            case R.id.button_channel:
                openChannelsMenu();
                break;
            case R.id.button_configuration: {
                // Configuration is blocked while recording: the alert is shown and no fragment is
                // created.
                if (MainApplication.isRecording) {
                    buildAlertMessage(getString(R.string.measureConfigAlertString));
                } else {

                    Fragment fragment;


                    if (!mainActivity.getAppType().equals("grossanzeige"))
                    {
                        fragment = new MeasureMenuFragment();
                        Bundle args = new Bundle();
                        args.putString("type", "configuration");
                        fragment.setArguments(args);
                    } else {
                        fragment = new GrossanzeigeConfig();
                        View vg = getActivity().findViewById(R.id.left);
                        DisplayMetrics metrics = new DisplayMetrics();
                        // stretch the view to the display height
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        ViewGroup.LayoutParams vgParas = vg.getLayoutParams();
                        // Sets the left container's height to the full display height in pixels,
                        // e.g. 1920 on a 1080x1920 portrait screen; the setLayoutParams call below
                        // applies it.
                        vgParas.height = metrics.heightPixels;
                        vg.setBackgroundResource(R.drawable.bg_main);
                        vg.setLayoutParams(vgParas);
                    }
                    ((MainActivity) getActivity()).setLeft(fragment);
                    break;
                }
            }
            default:
                break;
        }
    }

    /**
     * Public, so it can also be triggered outside the button click. The same recording check
     * applies, with its own alert text.
     */
    public void openSensorsMenu() {
        if (MainApplication.isRecording)
            buildAlertMessage(getString(R.string.measure_sensors_stopmeasure));
        else {
            Fragment fragment = new MeasureMenuFragment();
            Bundle args = new Bundle();
            args.putString("type", "sensor");
            fragment.setArguments(args);
            if (mainActivity.getAppType().equals("grossanzeige")) {
                View vg = getActivity().findViewById(R.id.left);
                DisplayMetrics metrics = new DisplayMetrics();
                // stretch the view to the display height
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ViewGroup.LayoutParams vgParas = vg.getLayoutParams();
                vgParas.height = metrics.heightPixels;
                // Looks up the background colour for the current GrossanzeigeConfig.colorscheme
                // index in the coloschemebackground table and passes it to setLeftColor.
                mainActivity.setLeftColor(getResources().getColor(GrossanzeigeConfig.coloschemebackground[GrossanzeigeConfig.colorscheme]));
                vg.setBackgroundResource(R.drawable.bg_main);
                vg.setLayoutParams(vgParas);

            }
            ((MainActivity) getActivity()).setLeft(fragment);
        }
    }

    /**
     * Mirrors openSensorsMenu and differs only in the alert text and the "channel" type argument.
     */
    public void openChannelsMenu() {
        if (MainApplication.isRecording)
            buildAlertMessage(getString(R.string.measure_channels_stopmeasure));
        else {
            Fragment fragment = new MeasureMenuFragment();
            Bundle args = new Bundle();
            args.putString("type", "channel");
            fragment.setArguments(args);
            if (mainActivity.getAppType().equals("grossanzeige")) {
                View vg = getActivity().findViewById(R.id.left);
                DisplayMetrics metrics = new DisplayMetrics();
                // stretch the view to the display height
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ViewGroup.LayoutParams vgParas = vg.getLayoutParams();
                vgParas.height = metrics.heightPixels;
                mainActivity.setLeftColor(getResources().getColor(GrossanzeigeConfig.coloschemebackground[GrossanzeigeConfig.colorscheme]));
                vg.setBackgroundResource(R.drawable.bg_main);
                vg.setLayoutParams(vgParas);
            }
            ((MainActivity) getActivity()).setLeft(fragment);
        }
    }

    /**
     * Shows an alert whose single neutral button closes it. Because of setCancelable(false), the
     * back key does not dismiss it.
     */
    private void buildAlertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.measureOKString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
