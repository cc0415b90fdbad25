/*
 * Builds the settings panel for the large-display mode and applies each choice straight away to
 * the host activity and the connected sensor. onCreateView inflates the layout and, only when the
 * activity's app type is "grossanzeige", sets up four things: a colour-scheme spinner that
 * recolours activity views, a decimal-places spinner that writes to the app settings, a
 * measure-range spinner that sends the chosen range to the sensor, and the visibility of the
 * calibration and update controls. The chosen scheme, decimal count and per-channel range indices
 * live in static fields, so a later instance of the fragment reopens with the same selections for
 * as long as the process lives. isUpdateAvailable blocks until a worker thread has fetched a file
 * list over HTTP, then compares version numbers parsed from those names with the installed
 * version.
 */
package com.aldelix.measure.area.measure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.sensors.MeasureRange;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

public class GrossanzeigeConfig extends FragmentWrapper {
    /**
     * Background colour per scheme position, indexed by the colour spinner position; position 0 is
     * the only light scheme.
     */
    public static final int[] coloschemebackground = new int[]{R.color.white, R.color.black, R.color.black, R.color.black, R.color.black, R.color.black};
    /**
     * Text colour per scheme position, parallel to coloschemebackground; for example position 2
     * gives green text on black.
     */
    private static final int[] coloschemeforeground = new int[]{R.color.black, R.color.white, R.color.green, R.color.red, R.color.blue, R.color.yellow};
    /**
     * Spinner entries for decimal places; each entry's index equals its value, so the stored
     * position doubles as the decimal count.
     */
    private static final String[] accuracyArr = new String[]{"0", "1", "2", "3", "4"};
    /**
     * Index of the selected colour scheme, used to restore the spinner selection and to choose
     * light or dark panel colours.
     */
    public static int colorscheme = 0;
    /**
     * Spinner position of the decimal count; the default of 2 preselects two decimals.
     */
    private static int accuracy = 2;
    /**
     * Selected range index for each of the five channels, indexed by channel number.
     */
    public static int[] measRange = new int []{0,0,0,0,0};
    /**
     * Response body written by the update worker thread and read by isUpdateAvailable once that
     * thread has finished.
     */
    private String answerReq = "";

    public GrossanzeigeConfig() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grossanzeige_configuration, container,false);

        // Every control is configured only in large-display mode; in any other mode the layout is
        // returned without listeners.
        if (((MainActivity) getActivity()).getAppType().equals("grossanzeige")){
            Spinner colorspinner = v.findViewById(R.id.grossanzeige_color_spinner);
            String[] colorschemes = getResources().getStringArray(R.array.colorschemes);

            ArrayAdapter<String>     adapter =
                    new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, colorschemes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            colorspinner.setAdapter(adapter);
            colorspinner.setSelection(colorscheme);
            // Per-listener flags: [0] marks that the colour listener has run once, [1] swallows
            // the first measure-range callback, which the spinner fires when it is set up rather
            // than on a user choice.
            final boolean[] clicked = new boolean[]{false, false};
            colorspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Stores the scheme and recolours the four parts of the big value display, the
                    // unit included, plus its layout background.
                    colorscheme = pos;
                    ((TextView) getActivity().findViewById(R.id.values_grossanzeige_value)).setTextColor(getResources().getColor((coloschemeforeground[pos])));
                    ((TextView) getActivity().findViewById(R.id.values_grossanzeige_komma)).setTextColor(getResources().getColor((coloschemeforeground[pos])));
                    ((TextView) getActivity().findViewById(R.id.values_grossanzeige_nachkomma)).setTextColor(getResources().getColor((coloschemeforeground[pos])));
                    ((TextView) getActivity().findViewById(R.id.values_grossanzeige_einheit)).setTextColor(getResources().getColor((coloschemeforeground[pos])));
                    getActivity().findViewById(R.id.values_layout).setBackgroundColor(getResources().getColor(coloschemebackground[pos]));

                    // On the first callback the left panel gets its default drawable; setLeftColor
                    // is then applied unconditionally below, so from then on both paths end with
                    // the scheme background.
                    if (clicked[0]) {
                        ((MainActivity) getActivity()).setLeftColor(getResources().getColor(coloschemebackground[pos]));
                    }else{
                        getActivity().findViewById(R.id.left).setBackgroundResource(R.drawable.bg_main);
                        clicked[0] = true;
                    }
                    ((MainActivity) getActivity()).setLeftColor(getResources().getColor(coloschemebackground[pos]));
                    MainActivity m = (MainActivity) getActivity();
                    int backgroundcolor = 0;
                    int textcolor = 0;
                    int buttontextcolor = 0;
                    Drawable button_color;
                    // Scheme 0 (white) gets light grey panels with black text and white buttons;
                    // any other scheme gets black panels with white text and black buttons,
                    // whatever its foreground colour.
                    if (colorscheme == 0) {
                        backgroundcolor = 0xfff5f5f5;// 245, 245, 245
                        textcolor = m.getResources().getColor(coloschemebackground[1]);
                        buttontextcolor = getResources().getColor(coloschemeforeground[0]);
                        button_color = getResources().getDrawable(R.drawable.button_bg_white);
                    } else {
                        backgroundcolor = getResources().getColor(coloschemebackground[1]);
                        buttontextcolor = getResources().getColor(coloschemeforeground[1]);
                        button_color = getResources().getDrawable(R.drawable.button_bg_black);
                        textcolor = getResources().getColor(coloschemebackground[0]);
                    }
                    ((TextView) m.findViewById(R.id.digital_value)).setBackgroundColor(backgroundcolor);
                    ((RadioGroup) m.findViewById(R.id.channel_select_diagram_buttons)).setBackgroundColor(backgroundcolor);
                    m.getLeftLayout().setButtonBackground(button_color, buttontextcolor);
                    // The active channel's text colour is left as is so its highlight survives a
                    // scheme change; every channel button still gets the new background.
                    for (int i = 0; i < 5; i++) {
                        if (((MainActivity) getActivity()).getAppType().equals("grossanzeige")) {
                            if (i != ((MainActivity) getActivity()).getActiveChannel())
                                ((TextView) m.findViewById(MeasureRightFragment.digital_ids[i])).setTextColor(textcolor);
                            ((TextView) m.findViewById(MeasureRightFragment.digital_ids[i])).setBackgroundColor(backgroundcolor);
                        }
                    }
                    ((TextView) m.findViewById(R.id.setTextSizeButtonsBig)).setTextColor(textcolor);
                    ((TextView) m.findViewById(R.id.setTextSizeButtonsBig)).setBackgroundColor(backgroundcolor);
                    ((TextView) m.findViewById(R.id.setTextSizeButtonsSmall)).setTextColor(textcolor);
                    ((TextView) m.findViewById(R.id.setTextSizeButtonsSmall)).setBackgroundColor(backgroundcolor);
                    ((RadioGroup) m.findViewById(R.id.setTextSizeButtons)).setBackgroundColor(backgroundcolor);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // ACCURACY
            Spinner accuracyspinner = v.findViewById(R.id.grossanzeige_accuracy_spinner);
            ArrayAdapter<String> accuracyadapter =
                    new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, accuracyArr);
            accuracyadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accuracyspinner.setAdapter(accuracyadapter);
            accuracyspinner.setSelection(accuracy);
            // Saves the spinner position and pushes the parsed entry to the settings, so position
            // 3 sets 3 decimals.
            accuracyspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    accuracy = pos;
                    ((MainApplication) getActivity().getApplication()).getSettings().setDecimals(Integer.parseInt((String) parent.getItemAtPosition(pos)));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // MESSBEREICH
            Spinner messbereichspinner = v.findViewById(R.id.grossanzeige_messbereich_spinner);
            // Defaults used when no sensor is connected: no channel, no ranges and a single empty
            // label, which hides the range controls below.
            int activeChannel = -1;
            ArrayList<MeasureRange> actChanRange = null;
            String[] measureRanges = {""};
            AbstractSensorAdapter wsAdapter = ((MainApplication) getActivity().getApplication()).getWsAdapter() ;
            if(wsAdapter != null && ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor() != null){
                int mode = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getMode();
                // A mode of -1 is treated as mode 0 so it can be used as a list index.
                if (mode == -1) mode = 0;
                activeChannel = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getActiveChannel();
                ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRangeTmp = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getMeasureRange();
                // The range data is nested as mode, then channel, then range entries.
                if (measureRangeTmp.size() != 0) {
                    ArrayList<ArrayList<MeasureRange>> modeRanges = measureRangeTmp.get(mode);
                    actChanRange = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getMeasureRange().get(mode).get(activeChannel);
                    // If the channel has no ranges, the single empty label stays and the loop
                    // below does nothing.
                    if (!actChanRange.isEmpty())
                        measureRanges = new String[actChanRange.size()];
                    for (int i = 0; i < actChanRange.size(); i++) {
                        String measureRangeText = actChanRange.get(i).getMrModeName();
                        // Ranges without a mode name are labelled with their unit instead.
                        if (measureRangeText.equals(""))
                            measureRangeText = actChanRange.get(i).getUnit();
                        measureRanges[i] = measureRangeText;
                    }
                }
             }

             // The range controls are hidden when there is at most one label or the first label is
             // empty; the spinner still gets an adapter so selection calls work.
             if(measureRanges.length == 1 || measureRanges[0].equals("")){
                messbereichspinner.setVisibility(View.INVISIBLE);
                TextView messbereichlabel = v.findViewById(R.id.grossanzeige_messbereich_label);
                messbereichlabel.setVisibility(View.INVISIBLE);
            }
            ArrayAdapter<String> messbereichadapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, measureRanges);
            messbereichadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            messbereichspinner.setAdapter(messbereichadapter);
            // Restores the range stored for the active channel, falling back to channel 0's entry
            // when no sensor channel is known.
            if(activeChannel >= 0)
                messbereichspinner.setSelection(measRange[activeChannel]);
            else
                messbereichspinner.setSelection(measRange[0]);
            // Copies into effectively final locals so the listener below can capture the channel
            // and its range list.
            int finalActiveChannel = activeChannel;

            final ArrayList<MeasureRange> finalActChanRange = actChanRange;
            messbereichspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Skips the callback fired by setup; later selections store the index and send
                    // the new range to the sensor.
                    if(clicked[1]) {
                        MainActivity m = (MainActivity) getActivity();
                        if (((MainApplication) m.getApplication()).getWsAdapter() != null) {
                            measRange[finalActiveChannel] = pos;
                            MeasureRange currentMeasureRange[] = ((MainApplication) m.getApplication()).getWsAdapter().getSensor().getCurrentMeasureRange();
                            if(currentMeasureRange != null) {
                                // Replaces only the active channel's entry with a new range built
                                // from the chosen entry's mode and unit, then hands the array back
                                // and flags the sensor to apply the change.
                                currentMeasureRange[finalActiveChannel] = new MeasureRange(finalActChanRange.get(pos).getMrmode(), finalActChanRange.get(pos).getUnit());
                                ((MainApplication) m.getApplication()).getWsAdapter().getSensor().setCurrentMeasureRange(currentMeasureRange);
                                ((MainApplication) m.getApplication()).getWsAdapter().getSensor().setChangeMeasureRange();
                            }
                        }

                    }
                    else
                        clicked[1]=true;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // CALIBRATION
            int[] xpCalibration = new int[]{-1, -1, -1 ,-1, -1};
            // Collects each channel's calibration value into a five-slot array whose unfilled
            // slots stay at -1.
            ArrayList<MainApplication.ChannelInfo> channelInfo =((MainApplication) getActivity().getApplication()).setSensorInfo().getChannelInfo();
            for(int i = 0; i < channelInfo.size(); i++){
                xpCalibration[i] = channelInfo.get(i).xpCalibration;
            }

            // The calibration button and label stay visible only if some channel has a calibration
            // value of 1 or more.
            boolean calexist = false;
            for(int i = 0; i < xpCalibration.length; i++){
                if(xpCalibration[i] >= 1)
                    calexist = true;
            }

            if(!calexist){
                Button calButton = v.findViewById(R.id.grossanzeige_calibration_button);
                calButton.setVisibility(View.INVISIBLE);
                TextView calLabel = v.findViewById(R.id.grossanzeige_calibration_label);
                calLabel.setVisibility(View.INVISIBLE);
            }
            // UPDATE
            boolean updateExists = isUpdateAvailable();
            if(!updateExists){
                TextView updateText = v.findViewById(R.id.grossanzeige_buttonUpdate);
                updateText.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    /**
     * Returns true when the server lists a release whose version number is higher than the
     * installed one, and then also hands that file's download URL to the activity. The lookup runs
     * on a worker thread, but this method waits for it to finish, so the caller blocks for the
     * full request. With no active network, or extra network info that contains "WirelessLink"
     * after its first character, no request is made and false is returned. Any failure leaves the
     * response as it was, so no newer version is found.
     */
    private boolean isUpdateAvailable(){
        //Get installed apk version and app name from mainApp
        ArrayList<Object> nameCode = ((MainApplication) getActivity().getApplication()).getApplicationNameCode();
        // The name-and-code list holds the installed version code at index 0 and the app name at
        // index 1.
        Integer version = (Integer) nameCode.get(0);
        String name = (String) nameCode.get(1);
        boolean newVersion = false;
        Thread t = new Thread(new Runnable() {
            URL url;
            String TAG = getActivity().getApplicationInfo().name;
            HttpURLConnection connection = null;
            @Override
            public void run() {
                try{
                    // A socket connect with a 500 ms timeout serves as a reachability probe; if it
                    // fails, the exception skips the HTTP request entirely.
                    try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress( "203.0.113.10", 443), 500);
                    }
                    url = new URL("https://203.0.113.10/repository/grossanzeigeApp/grossanzeigenAppVersion.php");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.connect();

                    // Reads the response in chunks of up to 1024 bytes and stores the decoded text
                    // in answerReq for the waiting caller.
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    int count;
                    byte data[] = new byte[1024];
                    while ((count = in.read(data)) != -1) {
                        answerReq = new String(data, 0, count);
                    }
                    in.close();

                } catch (Exception e) {
                    Log.e(TAG, "Update Error: " + e.getMessage());
                } finally {
                    // The connection is released on success and on failure alike; it stays null if
                    // the probe failed before it was opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // indexOf returns -1 when the text is absent and 0 when it starts the string, so both of
        // those count as allowed.
        if (netInfo != null && (netInfo.getExtraInfo() == null || netInfo.getExtraInfo().indexOf("WirelessLink") <= 0)){
            t.start();
        } else {
            return false;
        }
        // Busy-waits until the worker thread ends, so answerReq is complete before it is parsed.
        while(t.isAlive()){}
        // Compare version number in name with the installed version
        String[] names = answerReq.split("<br>");
        // The response is split on "<br>" into one file name per entry, and each name is checked
        // in order; the first one newer than the installed version wins.
        try{
        for(int i = 0; i < names.length; i++){
            // The greedy pattern consumes everything up to the last dash after "-release-", so
            // "app-release-x-42.apk" splits into "" and "42.apk", and index 1 holds the version
            // plus extension.
            String[] version_from_name =names[i].split("^.*-"+"release"+"-.*-");
            Integer version_from_name_int;
            try{
                // Cutting at ".apk" leaves "42"; a name without the release pattern has no index
                // 1, and that exception turns into -1, so it is never treated as newer.
                version_from_name_int = Integer.parseInt(version_from_name[1].split("\\.apk")[0]);
            }catch (Exception e){version_from_name_int = -1 ;}
                if(version < version_from_name_int){
                    // Marks the update and passes the server path with the matching file name to
                    // the activity; a failure in that call is ignored and still counts as an
                    // update.
                    newVersion = true;
                    try{
                        ((MainActivity) getActivity()).setUpdateDownloadUrl("https://203.0.113.10/repository/grossanzeigeApp/"+names[i]);
                    }catch(Exception e){}
                    break;
                }
            }
        } catch(Exception e) { }
        return newVersion;
    }

    /**
     * Sets the stored range index of all five channels back to 0, so each channel's range spinner
     * next opens at its first entry.
     */
    public static void resetMeasRange() {
        measRange[0] = 0;
        measRange[1] = 0;
        measRange[2] = 0;
        measRange[3] = 0;
        measRange[4] = 0;
    }
}
