/*
 * Drives the measurement side menu, which has three tabs: sensors, channels and settings, each
 * opened by clicking a header text. Every tab switch first stops any running sensor search and
 * then shows exactly one of three areas. The sensor tab lists the built-in accelerometer and the
 * connected adapters, then grows the list live from two sources: "_ws._tcp.local." services found
 * with JmDNS under a wifi multicast lock, and SWR scan broadcasts handled by a receiver.
 * valuesSensors is shared by those callbacks and the UI thread and is guarded by sensorscanlock,
 * while jmdnslock guards creating and closing the JmDNS instance. The channel tab builds a grouped
 * list of visible channels and writes selections into the application's channel array, and the
 * settings tab shows or hides rows by connected sensor and opens dialogs that write choices back
 * to the application; onPause stops discovery and unregisters the receivers.
 */
package com.aldelix.measure.area.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.adapters.StoppwatchHistoryAdapter;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.sensors.ModeInfo;
import com.aldelix.sensors.Sensor;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import utils.SimpleYesNoDialog;

/**
 * Instances are normally obtained through getInst, which keeps one static instance and rebinds it
 * to the calling activity.
 */
public class New_Main_submenu_menu_measure extends AbstractFragment {

   
    /**
     * Action of the broadcast that NotifyRecordings listens for once the channel tab has been
     * opened.
     */
    public static  final String NOTIFYRECORDINGS="com.aldelix.measure.area.measure.New_Main_submenu_menu_measure.NOTIFYRECORDINGS";
    /**
     * Built from a random UUID once per class load, so every instance in one process run shares
     * the same origin string, while it differs between runs.
     */
    public static final String origin = UUID.randomUUID().toString() + "channelChangeSelector";
    /**
     * Static, so the x-axis label is shared by every instance; onCreateView resets it to the time
     * label, and clickSettings and setSelectedXaxis overwrite it.
     */
    private static String x_axes_value;
	
    private View.OnClickListener 
    onClickHeader = new View.OnClickListener() {
        @Override public void onClick(View v) {
        	// Clicking the header that was clicked last does nothing, so reopening the active tab
        	// neither rebuilds its list nor restarts the sensor search.
        	if(!v.equals(oldView)){
        		switch (v.getId()) {
					case R.id.textViewSensor:
						clickSensor(v);
						break;
					case R.id.textViewChannel:
						clickChannel(v);
						break;
					case R.id.textViewSettings:
						clickSettings(v);
						break;
					default:
						break;
					}
        	}
        	// Updated even for unknown ids, so any click replaces the remembered header.
        	oldView=v;
        }
    };
    
    
    
    /**
     * Toggles a sensor in the main measurement panel when its row is tapped.
     */
    private AdapterView.OnItemClickListener onItemClickListenerSensorSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        	
        	SensorListAdapter.ViewHolder newHolder=(SensorListAdapter.ViewHolder) view.getTag();
        	// Rows that are not selectable are ignored unless the app type is "grossanzeige".
        	if(newHolder.selectable || mainActivity.getAppType().equals("grossanzeige")){
        		boolean oldSelectStatus=((SensorListAdapter.ViewHolder)view.getTag()).checkbox.isChecked();
        		// Deselecting is always allowed; selecting is only allowed while isChannelCntOK
        		// holds, otherwise a dialog with one OK button about the channel maximum is shown.
        		if(oldSelectStatus || (!oldSelectStatus && isChannelCntOK(newHolder))){
        			
        			// The row is tinted blue only while the synchronous calls below run, then gets
        			// back the background color its view holder stores.
        			view.setBackgroundColor(getActivity().getResources().getColor(R.color.aldelix_blue));
        			// Before the sensor change, setAllSelected_channels is applied, the x-axis is
        			// set back to 5 (which clickSettings labels with the time string) and the SWR
        			// scan is stopped.
        			mainActivity.setAllSelected_channels();
        			app.setSelectedXAxis(5);
        			app.getBleActivity().stopScanDeviceSWR(false);
        			// position indexes valuesSensors directly, so the adapter's rows and
        			// valuesSensors must stay in the same order.
        			New_Main_main_panel_measure.getFragment().selectSensor(position, valuesSensors.get(position), oldSelectStatus);
        			view.setBackgroundColor(((SensorListAdapter.ViewHolder)view.getTag()).backgroundColor);
            	}else{
            		SimpleYesNoDialog dialog = new SimpleYesNoDialog();
        	        dialog.setTitle(app.getResources().getString(R.string.measureAlertViewSensorMAXChannelTopic))
        	                .setMessage(app.getResources().getString(R.string.measureAlertViewSensorMAXChannel))
        	                .setButtonsListener(new SimpleYesNoDialog.Button[]{SimpleYesNoDialog.Button.OK}, new SimpleYesNoDialog.PublishAnswer());
        	        
        	        dialog.show(getFragmentManager(), "MaxChannels");
        		}    		
    		}
        }
    };
    
    
    /**
     * Adds the channels the tapped sensor brings to the app's current channel count, unless the
     * accelerometer is on, and accepts a total of at most 5. For example, 3 new plus 2 existing
     * gives 5 and is accepted, while 3 plus 3 gives 6 and is refused; with the accelerometer on,
     * only the sensor's own count is checked.
     */
    private boolean isChannelCntOK(SensorListAdapter.ViewHolder holder){
    	int cnt=holder.channels2display;
    	
    	if(!MainApplication.accelerometerOn){
    		cnt+=app.getChannelCount();
    	}
    	
    	if(cnt<=5){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Connects the channel list's checkboxes to the application's selection array and to the
     * chosen x-axis.
     */
    ChannelListAdapter.CheckBoxSelector channelChangeSelector = new ChannelListAdapter.CheckBoxSelector() {

        @Override
        public String getOrigin() {
            return origin;
        }

        @Override
        public boolean isSelected(int itemPos) {
            // A row counts as selected when its channel is selected in the app or is the current
            // x-axis channel, so the x-axis channel always shows as checked.
            return  app.getSelected_channels()[itemPos]
                    || (itemPos == getSelectedXAxis());
        }

        @Override
        public void isClicked(View v, ChannelListAdapter adapter, boolean isNowSelected) {
        	
        	AbstractFragment contPane=New_Main_submenu_menu_measure.this.getChildFragment();
            // The condition reduces to recordings existing and the box now being unchecked.
            // Removing a channel in that state needs confirmation through the adapter's
            // delete-dialog answer, which gets the clicked view as data; adding a channel goes
            // through directly. The method returns here in both dialog cases, and shows no dialog
            // when no child fragment is attached.
            if (app.isExistRecordings() && !(app.isExistRecordings() && isNowSelected)){
                if (contPane != null) {
                    final String title = New_Main_submenu_menu_measure.this.getContext().getResources().getString(R.string.configChangeChannelTitleString);
                    final String message = New_Main_submenu_menu_measure.this.getContext().getResources().getString(R.string.configChangeChannelMessageString);
                    SimpleYesNoDialog yesNo = new SimpleYesNoDialog().setTitle(title).setMessage(message);
                    yesNo.setButtonsListener(new SimpleYesNoDialog.Button[]{
                                    SimpleYesNoDialog.Button.OK, SimpleYesNoDialog.Button.CANCEL},
                            adapter.getDeleteDialogAnswer());
                    yesNo.setData(v);
                    yesNo.show(contPane.getFragmentManager(), "changeChannel");
                }
                return;
            }
            
            ChannelListAdapter.ViewHolder holder = (ChannelListAdapter.ViewHolder) v.getTag();
            // The holder's global channel index addresses the app's selection array rather than
            // the list position, because header rows sit between the channel rows.
            int itemPos = holder.getGlobalChannel();
            
            
            // Indexes at or beyond the app's channel count are ignored, and the adapter is then
            // not refreshed either.
            if(itemPos<app.getChannelCount()){
            	
            	if(getSelectedXAxis() != itemPos)
                {
                    // The box's new state is written straight into the shared array, and
                    // ensureOneChannelSelected is called right after, so it sees that state.
                    app.getSelected_channels()[itemPos] = ((CheckBox) v).isChecked();
                    app.ensureOneChannelSelected();

                    if (contPane != null) {
                    	// The main panel's grandchild gets the total channel count, not the number
                    	// of selected channels.
                    	contPane.getChildFragment().updateNumberOfVisibleChannels(app.getChannelCount());
                    }
                }
                else
                {
                    CheckBox cb = (CheckBox) v;
                    cb.setChecked(!cb.isChecked());     // undo user-change (not allowed)
                }        	
            	// Runs after both branches, so the list redraws from the updated array or from the
            	// undone checkbox.
            	adapter.notifyDataSetChanged();
            }
        }
    };    

    
    
    /**
     * Opens the channel tab and rebuilds its list from scratch on every visit.
     */
    private void clickChannel(View v) {
    	
    	// set up submenue and get listviewChannels
    	int[] idList=new int[3];
    	idList[0]=View.GONE;
    	idList[1]=View.VISIBLE;
    	idList[2]=View.GONE;
    	setUpSubmenue(v,idList);
    	
    	listviewChannels = (ListView)layout.findViewById(R.id.listviewChannels);
    	// data
    
    	valuesChannels.clear();
    	String newSensorname;
    	// Channels are grouped by sensor name: a header entry is inserted whenever the name
    	// differs from the previous visible channel's name, followed by one entry per channel
    	// index. For example, channels 0 to 2 of sensors A, A and B give header A, 0, 1, header B,
    	// 2.
    	String oldSensorname="";
    	// The name starts as the accelerometer's name when it is on, else empty. An empty name
    	// equals the initial previous name, so no header is added for it, and a channel without an
    	// adapter keeps the last name seen.
    	if(MainApplication.accelerometerOn){
    		newSensorname=Sensor.getSensorName(0);
    	}else{
    		newSensorname="";
    	}
        for (int i = 0; i < app.getChannelCount(); i++) {
        	// Hidden channels are left out, so their indexes never appear in the list.
        	if(!app.isGlobalAppChannelHidden(i)){
            	if(app.getAdapter4GlobalChannel(i)!=null){
            		newSensorname = Sensor.getSensorName(app.getAdapter4GlobalChannel(i).getSensorid());
        		}
            	if(!(newSensorname.equals(oldSensorname))){
            		valuesChannels.add(new ChannelsInfo(newSensorname));
            		oldSensorname=newSensorname;
            	}
            	valuesChannels.add(new ChannelsInfo(oldSensorname,i));
            }
        }
    	// The selector passed here decides the checked state and handles clicks; see
    	// channelChangeSelector.
    	channelListAdapter = new ChannelListAdapter(getActivity(),
    			valuesChannels, true,true,R.layout.new_channel_list_item,0,channelChangeSelector);
    	listviewChannels.setAdapter(channelListAdapter);
    	// draw the stuff
        drawListView(listviewChannels);
        
        // The receiver is registered only while the field is null; onPause unregisters it and
        // clears the field, so the next visit registers it again.
        if(notifyRecordings==null){
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(NOTIFYRECORDINGS);
        	  notifyRecordings = new NotifyRecordings();
        	  mainActivity.registerReceiver(notifyRecordings, filter);
        }

	}


	/**
	 * Opens the sensor tab, builds the list of known sensors and starts both searches for more.
	 */
	private void clickSensor(View v){
    	
    	// set up submenue and get listviewSensor
    	int[] idList=new int[3];
    	idList[0]=View.VISIBLE;
    	idList[1]=View.GONE;
    	idList[2]=View.GONE;
    	setUpSubmenue(v,idList);
    	
    	listViewSensor = (ListView)layout.findViewById(R.id.listviewSensor);
    	listViewSensor.setOnItemClickListener(onItemClickListenerSensorSelected);

    	
    	// data
    	DeviceEntry accelerometerEntry = new DeviceEntry(getString(R.string.sensor1name), "", "", 0, "");
    	// A fresh list replaces the field; the accelerometer row comes first, followed by the
    	// device of each connected adapter in map iteration order.
    	valuesSensors = new ArrayList<DeviceEntry>();
    	valuesSensors.add(accelerometerEntry);
    	for(AbstractSensorAdapter adapt:((MainApplication)mainActivity.getApplication())
    			.getSensorAdapterArrayList().values()){ 
    		if(adapt.getConnected() ){
    			DeviceEntry newEntry=adapt.getDevice();
    			valuesSensors.add(newEntry);
    		}
    	}
    	
    	sensorListAdapter = new SensorListAdapter(getActivity(), R.layout.new_sensor_list_item, 
        			valuesSensors,getResources().getColor(R.color.measure_sub_back));
    	listViewSensor.setAdapter(sensorListAdapter);
    	
    	// draw the stuff
        drawListView(listViewSensor);

        // multicast lock is needed to receive mDNS answers over wifi
    final Context c = this.getActivity();
            
    		WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
    		
    		// The lock is reference counted, so this single acquire is matched by the single
    		// release in stopDiscovery. setUpSubmenue at the start of this method already ran
    		// stopDiscovery, so any previous lock was released before a new one is created here.
    		lock = wifi.createMulticastLock("SensorDNSSDLock");
    		lock.setReferenceCounted(true);
    		lock.acquire();
    	
       // Discovery starts last, after the list and its adapter exist, because its callbacks add to
       // valuesSensors and redraw listViewSensor.
       initializeDiscoveryListener();        
    }
    
    
    
    
    
    /**
     * Opens the settings tab and refreshes every row from the current application state.
     */
    private void clickSettings(View v) {
    	
    	// set up submenue
    	int[] idList=new int[3];
    	idList[0]=View.GONE;
    	idList[1]=View.GONE;
    	idList[2]=View.VISIBLE;
    	
    	setUpSubmenue(v,idList);
    	((TextView)layout.findViewById(R.id.sample_rate_value)).setText(String.valueOf(app.getSampleRateInHz())+" Hz");
    	((TextView)layout.findViewById(R.id.x_axes_value)).setText(x_axes_value);
    	
    	settingsCalibrationPart();
    	settingsModePart();
    	settingsTaraPart();
    	settingsDropVolumePart();
    	settingsGateTimePart();
    	
    	//x-achses
    	int alleAktivenKanaele=0;
    	// The x-axis row is offered only when at least two channels are not hidden: one visible
    	// channel hides it, two show it.
    	for (int i = 0; i < app.getChannelCount(); i++) {
        	if(!app.isGlobalAppChannelHidden(i)){
        		alleAktivenKanaele++;
        	}
    	}	
    	if(alleAktivenKanaele<2){
    		layout.findViewById(R.id.x_axes_area).setVisibility(View.GONE);
    	}else{
    		layout.findViewById(R.id.x_axes_area).setVisibility(View.VISIBLE);
    		// The x-axis value 5 is shown with the measurementDetTime label; any other value is
    		// used as a channel index, and that channel's name is shown.
    		if(app.getSelectedXAxis()==5){
        		x_axes_value=app.getResources().getString(R.string.measurementDetTime);
        	}else{
        		
        		x_axes_value=app.getChannelName(app.getSelectedXAxis());
        	}
    		((TextView)layout.findViewById(R.id.x_axes_value)).setText(x_axes_value);
    	}
    }
    
    
    /**
     * Shows the drop-volume row with the current volume in ml when any adapter in the map,
     * connected or not, reports sensor id 1096.
     */
    private void settingsDropVolumePart(){
    	boolean dropCounterPresent=false;
    	for(AbstractSensorAdapter sa:app.getSensorAdapterArrayList().values()){
    		if(sa.getSensorid()==1096){
    			dropCounterPresent=true;
    		}
    	}
    	
    	
    	if(dropCounterPresent){
    		layout.findViewById(R.id.settings_dropVolume_layout).setVisibility(View.VISIBLE);
    		((TextView)layout.findViewById(R.id.dropVolumeTextView)).setText(String.valueOf(app.getDropVolume())+" ml");
    	}else{
    		layout.findViewById(R.id.settings_dropVolume_layout).setVisibility(View.GONE);
    	}
	}
    
    /**
     * Same pattern for sensor id 1098 and the gate-time row.
     */
    private void settingsGateTimePart(){
    	boolean gateTimeSensorPresent=false;
    	for(AbstractSensorAdapter sa:app.getSensorAdapterArrayList().values()){
    		if(sa.getSensorid()==1098){
    			gateTimeSensorPresent=true;
    		}
    	}
    	
    	
    	if(gateTimeSensorPresent){
    		layout.findViewById(R.id.settings_gateTime_layout).setVisibility(View.VISIBLE);
    		String freq=app.getSelectedGateTime();
    		// A stored gate time of "ff", compared case-insensitively, is shown as "Auto", which
    		// is what openGateTimeMenu stores for that choice. Other values go from value to
    		// position to text through SWRAdapter and are then passed through substHz2S.
    		if(freq.toLowerCase().equals("ff"))	{
    			freq="Auto";
    		}else{
    			freq=SWRAdapter.getFreqPos2text(SWRAdapter.getFreqVal2Pos(freq));
    			freq = SetGateTimeFragment.substHz2S(freq);
    		}
    		((TextView)layout.findViewById(R.id.gateTimeTextView)).setText(freq);
    	}else{
    		layout.findViewById(R.id.settings_gateTime_layout).setVisibility(View.GONE);
    	}
    	
	}
    
    
    /**
     * The tare area is visible when at least one adapter's sensor reports a non-empty channel
     * list.
     */
    private void settingsTaraPart(){
    	boolean isChannel=false;
    	View v=layout.findViewById(R.id.LinearLayoutTare_buttonare_button);
    	for(AbstractSensorAdapter sa:app.getSensorAdapterArrayList().values()){
    		if(sa.getSensor().getChannelsArray().size()!=0){
    			isChannel=true;
    		}
    	}
    	if(isChannel){
    		v.setVisibility(View.VISIBLE);
    	}else{
    		v.setVisibility(View.GONE);
    	}

	}
    
    
    /**
     * Copies each channel's xpCalibration into five slots that start at -1, and shows the
     * calibration section if any slot is 1 or more. For example, values 0 and 2 give 0, 2, -1, -1,
     * -1, so the section is shown; all zeros hide it.
     */
    private void settingsCalibrationPart(){
    	int[] calibrationBase=new int[]{-1,-1,-1,-1,-1};
        ArrayList<MainApplication.ChannelInfo> chinfo = app.setSensorInfo().getChannelInfo();
        for (int i = 0; i < chinfo.size(); i++) {
        	calibrationBase[i]=chinfo.get(i).xpCalibration; 
        }
        
        // ganzes layout bestimmen
        boolean wechsel=false;
        for(int x=0;x<calibrationBase.length;x++){
        	if(calibrationBase[x]>=1){
        		wechsel=true;
        	}
        }
        // alles leer
        if(!wechsel){
        	((LinearLayout)layout.findViewById(R.id.settings_calibration_layout)).setVisibility(View.GONE);
        }else{
        	((LinearLayout)layout.findViewById(R.id.settings_calibration_layout)).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Picks the mode list from the sensor adapters and shows the mode chooser only when more than
     * one mode exists.
     */
    private void settingsModePart(){
    	minfo= null;
    	try {
    		// Each adapter overwrites minfo, so the last adapter in map iteration order decides;
    		// sensor ids 0 and 260 get a one-entry default list instead of asking the sensor.
    		for(AbstractSensorAdapter sa:app.getSensorAdapterArrayList().values()){
    			if((sa.getSensorid()==0) || (sa.getSensorid()==260)){
    				minfo=new ArrayList<ModeInfo>(1);
    				minfo.add(new ModeInfo(0,
                        mainActivity.getString(R.string.measureModeDefault)));
    			}else{
    				Sensor sensor = sa.getSensor();
    				minfo= sensor.getModes(app);
    				sensor.getMode();
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while collecting modes falls back to the single default mode, which
			// hides the chooser.
			minfo=new ArrayList<ModeInfo>(1);
			minfo.add(new ModeInfo(0,
                    mainActivity.getString(R.string.measureModeDefault)));
		}
        // No adapters, or a null result from getModes, also end in the single default mode.
        if (minfo == null) {
        	minfo=new ArrayList<ModeInfo>(1);
        	minfo.add(new ModeInfo(0,
                    mainActivity.getString(R.string.measureModeDefault)));
        }
        if (minfo.size() <= 1) {
            layout.findViewById(R.id.listviewModesArea).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.listviewModesArea).setVisibility(View.VISIBLE);
        }
        
    	
		
	}
     

    /**
     * idList holds visibility values in the order sensor area, channel area, settings area. The
     * matching header text turns bold when its area is VISIBLE and normal when it is GONE; other
     * values leave the typeface as it is.
     */
    private void setSubmenueVisibility(int[] idList){
    	layout.findViewById(R.id.listviewSensorArea).setVisibility(idList[0]);
    	layout.findViewById(R.id.listviewChannelsArea).setVisibility(idList[1]);
    	layout.findViewById(R.id.LinearLayoutSettings).setVisibility(idList[2]);
    	
    	int[] textIds=new int[]{R.id.textViewSensor,R.id.textViewChannel,R.id.textViewSettings};
    	for(int i=0;i<textIds.length;i++){
    		if(idList[i]==View.VISIBLE){
    			((TextView)layout.findViewById(textIds[i])).setTypeface(null,Typeface.BOLD);
    		}else if(idList[i]==View.GONE){
    			((TextView)layout.findViewById(textIds[i])).setTypeface(null, Typeface.NORMAL);
    			
			}
    	}
    }
    
    /**
     * Leaving the screen stops mDNS discovery and the SWR scan and unregisters both receivers.
     */
    @Override public void onPause(){
    	super.onPause();
    	stopSensorSearch();
    	
    	if(notifyRecordings!=null){
    		mainActivity.unregisterReceiver(notifyRecordings);
    		notifyRecordings=null;
    	}
    	
    }

    /**
     * The SWR receiver field is cleared even when nothing was registered, so a second call does
     * not unregister twice.
     */
    private void stopSensorSearch(){
    	stopDiscovery();
    	
    	// SWR

    	if(mainActivity!=null && mainActivity.getApplication()!=null && ((MainApplication)mainActivity.getApplication()).getBleActivity()!=null){
    		((MainApplication)mainActivity.getApplication()).getBleActivity().stopScanDeviceSWR();
    	}
    	
    	if(swRupdateDevices!=null){
    		mainActivity.unregisterReceiver(swRupdateDevices);
    	}
    	swRupdateDevices=null;
    }
    
    
    
    /**
     * Every tab switch stops the running sensor search first; only clickSensor starts it again
     * afterwards.
     */
    private void setUpSubmenue(View v,final int[] idList){
    	stopSensorSearch();
    	
    	setSubmenueVisibility(idList);
    }
    
    
    
    /**
     * Routes clicks from the settings rows to their handlers; setSelectedXaxis also calls the
     * dataAsPoints case directly.
     */
    View.OnClickListener onSettingsClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
        	case R.id.dataAsPoints:
        		switchDiagrammView(v);
        		break;
        	
        	case R.id.settings_calibration:
        		mainActivity.calibrationSet(v);
	     		break;
        		
        	case R.id.tare_button:
        		new ChooseSetZeroFragment((CheckBox)v).show(getFragmentManager(), null);
        		break;
        		
        	case R.id.singleMeasurement:
                singleMeasureCheckboxListener(v);
                break;
        	case R.id.chooseModeFrag:
        		ChooseModeFragment chmode=new ChooseModeFragment(null);
        		chmode.show(getFragmentManager(), null);
        		break;
        	case R.id.x_axes:
                ChooseXAxisFragment chxaxe = new ChooseXAxisFragment(that);
                chxaxe.show(getFragmentManager(), null);
                break;
            case R.id.sample_rate:
            	openSampleRateMenu();
            	break;
            case R.id.settings_dropVolume_layout:
            	openSetDropVolume();
        		break;
            case R.id.settings_gateTime_layout:
            	openGateTimeMenu();
        		break;
            	
        	}
		}
	};
    /**
     * Multicast lock held while the sensor tab searches; null when none is held.
     */
    private WifiManager.MulticastLock lock;
    
	/**
	 * Remembers the points checkbox state while single measurement forces points on, so switching
	 * back to continuous can restore it.
	 */
	private boolean dataAsPoints = false;
    

    
    /**
     * The one shared instance handed out by getInst.
     */
    private static AbstractFragment instance = null;

    /**
     * Refers to this instance and is handed to ChooseXAxisFragment as its fragment.
     */
    private AbstractFragment that = null;

    public New_Main_submenu_menu_measure() {
        that = this;
    }

    /**
     * Creates the instance on the first call and afterwards returns the same one, rebinding it to
     * whichever activity asked last.
     */
    public static AbstractFragment getInst(TestActivity a) {
        if (instance == null) {
            instance = new New_Main_submenu_menu_measure();
        }
        instance.setParentActivity(a);
        
        return instance;
    }
    
    
	protected class FrStat extends FragmentWrapper.FragmentStatusBase {
		protected FrStat() { super(); }
	}

	/**
	 * Builds the view, wires the headers and settings rows, sets the x-axis label to the time
	 * label and finally simulates a click on the sensor header. The header of a freshly inflated
	 * layout is a new view, so onClickHeader does not skip it, and the screen opens on the sensor
	 * tab with the sensor search running.
	 */
	@Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = createLayout(inflater, R.layout.new_main_submenu_menu_measure, container, false);

        // The main measurement panel becomes this fragment's child, which getChildFragment returns
        // in the handlers below.
        setChildFragment(New_Main_main_panel_measure.getFragment());
		layout.findViewById(R.id.textViewSensor).setOnClickListener(onClickHeader);
		layout.findViewById(R.id.textViewChannel).setOnClickListener(onClickHeader);
		layout.findViewById(R.id.textViewSettings).setOnClickListener(onClickHeader);
         
		layout.findViewById(R.id.sample_rate).setOnClickListener(onSettingsClickListener);
		((CheckBox)layout.findViewById(R.id.singleMeasurement)).setChecked
				(app.getMeasureKindOf()==MainApplication.MeasureKindOf.SINGLE);
		// The single-measurement box was set from the current measure kind just before this
		// listener is attached.
		layout.findViewById(R.id.singleMeasurement).setOnClickListener(onSettingsClickListener);
		layout.findViewById(R.id.tare_button).setOnClickListener(onSettingsClickListener);
		layout.findViewById(R.id.dataAsPoints).setOnClickListener(onSettingsClickListener);
		layout.findViewById(R.id.settings_calibration).setOnClickListener(onSettingsClickListener);
		layout.findViewById(R.id.chooseModeFrag).setOnClickListener(onSettingsClickListener);
		layout.findViewById(R.id.settings_dropVolume_layout).setOnClickListener(onSettingsClickListener);
		layout.findViewById(R.id.settings_gateTime_layout).setOnClickListener(onSettingsClickListener);
		// XAXES
		layout.findViewById(R.id.x_axes).setOnClickListener(onSettingsClickListener);
		x_axes_value=app.getResources().getString(R.string.measurementDetTime);
		((TextView)layout.findViewById(R.id.x_axes_value)).setText(x_axes_value);
		
		onClickHeader.onClick(layout.findViewById(R.id.textViewSensor));
        
        return layout;
    }
    
    
    //Colleciton
    private ArrayList<DeviceEntry> valuesSensors = new ArrayList<DeviceEntry>();
    private ArrayList<ChannelsInfo> valuesChannels = new ArrayList<ChannelsInfo>();
    private ArrayList<ModeInfo> minfo = null;
    
    //Adapter
    private SensorListAdapter sensorListAdapter = null;
    private ChannelListAdapter channelListAdapter=null;
    
    //Listview
    private ListView listViewSensor=null;
    private ListView listviewChannels=null;
    
    
    /**
     * The list's adapter must be an ArrayAdapter; after it is notified, Utils resizes the list to
     * the height of its children.
     */
    private void drawListView(ListView lv){
        ((ArrayAdapter<?>) lv.getAdapter()).notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(lv);
    }
   
   
    
    /**
     * Answer for the dialog shown when the measure kind changes while recordings exist.
     */
    private class resetMeasures extends SimpleYesNoDialog.PublishAnswer{
    	View v=null;
    	public resetMeasures(View v){
    		super();
    		this.v=v;
    	}
    	@Override
        public void onNegative(DialogFragment dialog) {
            ((CheckBox)v).setChecked(!((CheckBox)v).isChecked());
        }

        @Override
        public void onPositive(DialogFragment dialog) {
        	
        // OK clears the measurements first and then calls singleMeasureCheckboxListener again,
        // which checks isExistRecordings anew.
        getChildFragment().clearMeasurements();
        singleMeasureCheckboxListener(v);
        }
    	
    }

    private class SwitchDiagrammView extends SimpleYesNoDialog.PublishAnswer{

		private View v;
		
		public SwitchDiagrammView(View v) {
			this.v=v;
		}
		
		@Override
		public void onNegative(DialogFragment dialog) {

		}

		@Override
        public void onPositive(DialogFragment dialog) {
			
		}
    	
    }
    
    /**
     * Switches between single and continuous measurement when the box is clicked. The click has
     * already toggled the box, so each refusal path toggles it back.
     */
    private void singleMeasureCheckboxListener(View v){
    	// The local layout is the content pane's layout and shadows the field; the points checkbox
    	// below is looked up in the field through this.layout.
    	final AbstractFragment contPane=New_Main_submenu_menu_measure.this.getParentActivity().getContPane();
    	final View layout=contPane.getLayout();
		
		// WENN DATEN VORHANDEN
    	if(app.isExistRecordings()){
            final String title = New_Main_submenu_menu_measure.this.getContext().getResources().getString(R.string.configChangeChannelTitleString);
            final String message = New_Main_submenu_menu_measure.this.getContext().getResources().getString(R.string.configChangeChannelMessageString);
            SimpleYesNoDialog yesNo = new SimpleYesNoDialog().setTitle(title).setMessage(message);
            yesNo.setButtonsListener(new SimpleYesNoDialog.Button[]{
            		SimpleYesNoDialog.Button.OK, SimpleYesNoDialog.Button.CANCEL},
                    
            		new resetMeasures(v));
            
            yesNo.show(New_Main_submenu_menu_measure.this.getFragmentManager(), "resMeasure");
    	
    	// WENN SCHON AUFGENOMMEN WIRD
    	}else if (MainApplication.isRecording || mainActivity.isSingleRecording()) {
    		// While a recording runs, the change is refused by undoing the click.
    		boolean single=((CheckBox)v).isChecked();
			((CheckBox)v).setChecked(!single);
		} else{
			
			final CheckBox checkbox = (CheckBox)this.layout.findViewById(R.id.dataAsPoints);
			// Going to single saves the points state and forces points on; going to continuous
			// restores the saved state and applies it through switchDiagrammView. For example,
			// with points off, switching to single stores false and checks the box, and switching
			// back unchecks it again.
			if(app.getMeasureKindOf()==MainApplication.MeasureKindOf.CONTINUES){
				app.setMeasureKindOf(MainApplication.MeasureKindOf.SINGLE);
				layout.findViewById(R.id.measure_record_single).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.measure_record_continues).setVisibility(View.GONE);
				dataAsPoints=checkbox.isChecked();
				checkbox.setChecked(true);
				
			}else{
				app.setMeasureKindOf(MainApplication.MeasureKindOf.CONTINUES);
				layout.findViewById(R.id.measure_record_single).setVisibility(View.GONE);
				layout.findViewById(R.id.measure_record_continues).setVisibility(View.VISIBLE);
				checkbox.setChecked(dataAsPoints);
				switchDiagrammView(checkbox);
			}
			// After either switch, -1 is passed to the content pane's child as the x-axis text
			// choice.
			contPane.getChildFragment().setXaxesText(-1);
		}
	}

    /**
     * Stores the chosen x-axis channel and its label and shows the label. It then replays a click
     * on the points checkbox, so switchDiagrammView applies its rules for the new axis, and
     * finally tells the chart panel. Any exception is printed, and the remaining steps are
     * skipped.
     */
    public void setSelectedXaxis(int channel, String xaxisText) {
		try{
			AbstractFragment contPane=that.getParentActivity().getContPane();
	    	app.setSelectedXAxis(channel);
	    	x_axes_value=xaxisText;
	        ((TextView) layout.findViewById(R.id.x_axes_value)).setText(x_axes_value);
			this.onSettingsClickListener.onClick(layout.findViewById(R.id.dataAsPoints));
	        contPane.getChildFragment().setXaxesText(channel);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    


	/**
	 * Sets the display kind from the points checkbox. With the x-axis at 5 the box follows the
	 * click, except in single mode, where the click is undone; with any other x-axis the box is
	 * forced on, so points are used. The box is dimmed to half alpha in that forced case, and only
	 * the x-axis 5 path calls updateChart after prepare4Display.
	 */
	private void switchDiagrammView(View v){
		AbstractFragment contPane=getChildFragment();
		if(getSelectedXAxis()==5){
			if(app.getMeasureKindOf()==MainApplication.MeasureKindOf.SINGLE){
				boolean single=((CheckBox)v).isChecked();
				((CheckBox)v).setChecked(!single);
			}
		}else{
			((CheckBox)v).setChecked(true);
		}
		
		if(((CheckBox)v).isChecked()){
			app.setDisplayKindOf(MainApplication.DisplayKindOf.POINTS);
		}else{
			app.setDisplayKindOf(MainApplication.DisplayKindOf.LINES);
		}
		
		if(getSelectedXAxis()==5){
			v.setAlpha(1);
			contPane.getChildFragment().prepare4Display(0.);
			contPane.updateChart(-1.12, null,true);
		}else{
			v.setAlpha(0.5f);
			contPane.getChildFragment().prepare4Display(0.);
		}
	}
	
    private View oldView=null;
    
    
    
    /**
     * On every NOTIFYRECORDINGS broadcast it calls resetReallyChange on the channel adapter; the
     * intent's content is not used.
     */
    class NotifyRecordings extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			channelListAdapter.resetReallyChange();
				
		}
    	
    }
    
    
    private NotifyRecordings notifyRecordings=null;
    
    /**
     * Refused with an alert while a recording runs. Otherwise a transparent dialog without a title
     * starts at the current rate, and a chosen rate is stored and shown in Hz.
     */
    public void openSampleRateMenu() {
    	if(MainApplication.isRecording){
    		buildAlertMessage(this.getString(R.string.measureConfigAlertString));
    	}else{
    		SampleRateDialog dialog = new SampleRateDialog(this.getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setCurrentSampleRate(app.getSampleRateInHz());
            dialog.setChooseDialogResult(new SampleRateDialog.SampleRateDialogResult() {
                @Override
                public void onRateChoosen(int sample_rate) {
                    app.setSampleRateInHz(sample_rate);
                    ((TextView) layout.findViewById(R.id.sample_rate_value)).setText(String.valueOf(app.getSampleRateInHz()) + " Hz");
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
    	}
	}

    /**
     * Same recording check; a chosen volume is stored and shown in ml.
     */
    public void openSetDropVolume() {
    	if(MainApplication.isRecording){
    		buildAlertMessage(this.getString(R.string.measureConfigAlertString));
    	}else{
    		new SetDropVolumeFragment(new SetDropVolumeFragment.DropVolumeResult() {
    			
    			@Override
    			public void ondropVolumeSet(double volume) {
    				app.setDropVolume(volume);
    				((TextView) layout.findViewById(R.id.dropVolumeTextView)).setText
                    (String.valueOf(volume)+" ml");
    			}
    		}).show(getFragmentManager(), null);
    	}
    }

    /**
     * Same recording check; an id of -1 stores "ff" and shows "Auto", and any other id is turned
     * by SWRAdapter into a display text and a stored value.
     */
    public void openGateTimeMenu() {
    	if(MainApplication.isRecording){
    		buildAlertMessage(this.getString(R.string.measureConfigAlertString));
    	}else{
    		new SetGateTimeFragment(new SetGateTimeFragment.GateTimeResult() {
    			@Override
    			public void onGateTimeSet(int gateTimeId) {
    				String newFreq="Auto";
    				String newFreqVal="ff";
    				
    				if(gateTimeId!=-1){
    					newFreq=SWRAdapter.getFreqPos2text(gateTimeId);
    					newFreq = SetGateTimeFragment.substHz2S(newFreq);
						newFreqVal=SWRAdapter.getFreqPos2Val(gateTimeId);
					}
    				app.setSelectedGateTime(newFreqVal);
    				((TextView) layout.findViewById(R.id.gateTimeTextView)).setText
                    (String.valueOf(newFreq));
    			}

    		}).show(getFragmentManager(), null);
    	}
	}    

    // finds sensors announced via mDNS on the wifi network and starts the SWR scan
    public void initializeDiscoveryListener() {
  	  //Launch discovery
  	new Thread() {
			// JmDNS is created on a new thread; startSWRScanDevice at the end of the method runs
			// at once on the calling thread without waiting for it.
			public void run() {
			  	try {
			  		// With the null check under jmdnslock, a call while an instance exists adds no
			  		// second listener; stopDiscovery clears the field under the same lock.
			  		synchronized(jmdnslock){
			  			if(jmdns==null){
				  			WifiManager wifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
				  			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				  			// WifiManager reports the IPv4 address as an int with the first octet
				  			// in the low byte, so the bytes are taken from low to high. For
				  			// example, 0x0501A8C0 gives C0, A8, 01, 05, which is 192.168.1.5.
				  			byte[] ipAddressArray = new byte[] {(byte)(ipAddress), (byte)(ipAddress >> 8), (byte)(ipAddress >> 16), (byte)(ipAddress >> 24)};
				  			String myIP = InetAddress.getByAddress(ipAddressArray).getHostAddress();
				            // Previously discovered services are cleared only when a new JmDNS
				            // instance is created.
				            app.getDiscoveredServices().clear();
				  			jmdns = JmDNS.create(InetAddress.getByName(myIP));
				        	
							serviceListener = new ServiceListener() {
							    @Override
							    public void serviceAdded(ServiceEvent event) {
							    	// A new service only reports its name; requesting its info
							    	// with persistence leads to serviceResolved, where the list is
							    	// updated.
							    	jmdns.requestServiceInfo(event.getType(), event.getName(), true);
							    }
							    
							    @Override
							    public void serviceRemoved(ServiceEvent event) {
							    	// The name list is built here on the JmDNS thread. The removal
							    	// itself is posted to the UI thread, and a redraw is posted in
							    	// every case.
							    	app.getDiscoveredServices().remove(event.getInfo());
							    	ArrayList<String> allNames=new ArrayList<String>();
							    	for(DeviceEntry de:valuesSensors){
							    		allNames.add(de.getTechnicalDeviceName());
							         }
							    	if(allNames.contains(event.getName())){
							    		// The list is only changed on the UI thread, where its adapter reads it.
							    		mainActivity.runOnUiThread(new Runnable() {
							    			@Override
							    			public void run() {
									    		try {
													sensorscanlock.lock();
													DeviceEntry delete=null;
													for(DeviceEntry de:valuesSensors){
														if(de.getTechnicalDeviceName().equals(event.getName()))
															delete=de;
													}
													if(delete!=null){
														valuesSensors.remove(delete);
													}
												} finally {
									        		sensorscanlock.unlock();
												}
							    			}
							    		});
							    	}
							        mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												sensorscanlock.lock();
												drawListView(listViewSensor);
											} finally {
								        		sensorscanlock.unlock();
											}
											}
							        });
							    }
							    
							    @Override
							    public void serviceResolved(ServiceEvent event) {
							        // Stores the resolved info, then adds a list row for a name
							        // not yet present; for a name already present, only a redraw
							        // is posted.
							        app.getDiscoveredServices().update(event.getInfo());
							        
							        ArrayList<String> allNames=new ArrayList<String>();
							    	for(DeviceEntry de:valuesSensors){
							    		allNames.add(de.getTechnicalDeviceName());
							         }
							    	if(!allNames.contains(event.getName())){
							    		mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												boolean add=true;
												
												// In the "grossanzeige" app type, a service whose
												// "locked" property is "true" is added only if some
												// adapter's sensor id equals its numeric "sensor"
												// property. A missing "locked" property becomes the
												// text "null" and counts as unlocked.
												if(mainActivity.getAppType().equals("grossanzeige")){
													boolean same=true;
													
													String lockString=String.valueOf(event.getInfo().getPropertyString("locked"));
													if(lockString.equals("true")){
														same=false;
														for(AbstractSensorAdapter adapt:app.getSensorAdapterArrayList().values()){
															int device=Integer.parseInt(event.getInfo().getPropertyString("sensor"));
															if(adapt.getSensorid()==device){
																same=true;
															}
														}
													}else{
														same=true;
													}
													add=add && same;
												}
												
												if(add){
													try {
														sensorscanlock.lock();
														String inetAddress="";
														// The address stays empty unless the service has at
														// least one IPv4 address with bytes.
														if(event!=null&&event.getInfo()!=null&&event.getInfo().getInet4Addresses()!=null&&event.getInfo().getInet4Addresses().length>0&&event.getInfo().getInet4Addresses()[0].getAddress()!=null){
															byte[] bytes =event.getInfo().getInet4Addresses()[0].getAddress();
															
															StringBuilder sb = new StringBuilder(bytes.length * 2);
														    boolean first=false;
														    for (Byte b : bytes){
														    	if(first){
														    		sb.append(":");
														    	}else{
														    		first=true;
														    	}
														    	sb.append(String.format("%02x", b));
														    }
														    inetAddress=sb.toString();
														    
														    
														    // port
														    int port=event.getInfo().getPort();
														    sb = new StringBuilder(4);
														    sb.append(String.format("%04x", port));
															inetAddress+=":"+sb.toString().substring(0,2)+":"+sb.toString().substring(2);
														    
														}
														// mDNS entries get 1 as the fourth constructor
														// argument, SWR entries 2 and the accelerometer
														// entry 0.
														DeviceEntry newEntry=new DeviceEntry(event.getName(), "", inetAddress,1,"");
														valuesSensors.add(newEntry);
														drawListView(listViewSensor);
														} finally {
											        		sensorscanlock.unlock();
														}
												}
											}
										});
							    	}else {
							    		mainActivity.runOnUiThread(new Runnable() {
							    			@Override
							    			public void run() {
												  try {
														sensorscanlock.lock();
														drawListView(listViewSensor);
														} finally {
											        		sensorscanlock.unlock();
														}
												  }
							    		});
							    	}
							    }
							};
							// Only services of type _ws._tcp.local. are watched; stopDiscovery
							// removes the listener with the same type string.
							jmdns.addServiceListener("_ws._tcp.local.", serviceListener);
			  			}
				  	}
			        
				}catch(IOException ex) {
			    	ex.printStackTrace();
			    }
			}
		}.start();
		
	startSWRScanDevice();
    }

	/**
	 * Handles SWR scan broadcasts. Removals run on worker threads under the scan lock; additions
	 * and redraws run on the UI thread.
	 */
	private class SWRupdateDevices extends BroadcastReceiver{
		
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent action selects one of three cases. The synchronized block only serializes
			// this dispatch; the work in the started threads goes on after the block is left.
			final String act=intent.getAction();
			synchronized (swrupd) {
				switch (act) {
					// Removal collects the entries whose technical name equals the sent device
					// name. With a non-empty force extra, entries whose name matches a device of
					// any adapter in the application's map are left out of the collection.
					case "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRREMDEVICES":{
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									sensorscanlock.lock();
									String deviceName=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICENAME");
									@SuppressWarnings("unused")
									String deviceMAC=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEMAC");
									@SuppressWarnings("unused")
									String deviceDisplayName=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEDISPLAYNAME");
									@SuppressWarnings("unused")
									String deviceSelectName=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATESELECTDEVICENAME");
									
									String forcex=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEFORCE");
									if(forcex==null)forcex="";
									
									
									ArrayList<DeviceEntry> delete=new ArrayList<DeviceEntry>();
									for(DeviceEntry de:valuesSensors){
										boolean ok=false;
										if(de.getTechnicalDeviceName().equals(deviceName)){
											ok=true;
											if(!forcex.equals("")){
												for(AbstractSensorAdapter sa:((MainApplication)mainActivity.getApplication()).getSensorAdapterArrayList().values()){
													if(de.getTechnicalDeviceName().equals(sa.getDevice().getTechnicalDeviceName())){
														ok=false;
													}
												}
												
											}
										}
										if(ok)
											delete.add(de);
									}
									
									
									
									for(DeviceEntry de:delete){
										// Only the FORCEKILL value removes the collected entries;
										// NOKILL, an empty extra and any other value keep them in
										// the list.
										switch (forcex) {
										case "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEFORCENOKILL":{
											
											break;
										}
										case "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEFORCEKILL":
											valuesSensors.remove(de);
											break;
										default:
											break;
										}
									}
									
									// The reset broadcast to the main measurement panel goes out
									// whenever something was collected, whether or not it was
									// removed.
									if(delete.size()>0){
										Intent resetMesurePanelIntent=new Intent("com.aldelix.measure.area.measure.New.Main.main.panel.measure.RESETMEASUREPANEL");
										app.sendBroadcast(resetMesurePanelIntent);
									}
									
									
									
									// The redraw is posted after the removals and runs on the UI
									// thread.
									mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											drawListView(listViewSensor);
										}
									});


								} finally {
					        		sensorscanlock.unlock();
								}
							};
						}.start();
						
						break;
					}
					// An update only redraws the sensor list.
					case "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICES":{
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								drawListView(listViewSensor);
							}
						});
						break;
					}
					// Addition skips a device only when an entry matches its technical name,
					// description, MAC and select name all at once; a partial match still adds a
					// new entry.
					case "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRADDDEVICES":{
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									sensorscanlock.lock();
									String deviceName=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICENAME");
									String deviceDisplayName=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEDISPLAYNAME");
									String deviceMAC=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEMAC");
									String sensorSelectName=intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATESELECTDEVICENAME");
									
									
									boolean ok=true;
									for(DeviceEntry de:valuesSensors){
										if(de.getTechnicalDeviceName().equals(deviceName) && 
												de.getDeviceDescription().equals(deviceDisplayName)&&
												de.getDeviceMAC().equals(deviceMAC)&&
												de.getSensorSelectDeviceName().equals(sensorSelectName)
												)
												ok=false;
									}
									
									if(ok){
										final DeviceEntry newEntry=new DeviceEntry(deviceName, deviceDisplayName, deviceMAC,2,sensorSelectName);
										// The add runs on the UI thread and takes sensorscanlock
										// there. This worker holds the lock until its finally
										// block, so if the UI runnable runs first, it waits for
										// that release.
										mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													sensorscanlock.lock();
													valuesSensors.add(newEntry);
												} finally {
													sensorscanlock.unlock();
												}
											}
										});
										
										
										// The redraw is posted after the add, so it runs after it
										// in the UI thread's queue.
										mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												
												drawListView(listViewSensor);
											}
										});
										
									}
								} finally {
					        		sensorscanlock.unlock();
								}
							};
						}.start();
					}
				}
			}
		}
	}
	
	/**
	 * Registers a new receiver for the three SWR actions before starting the scan, so the scan's
	 * broadcasts find it registered. An exception is printed and leaves the steps after it undone.
	 */
	private void startSWRScanDevice(){
		
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRADDDEVICES");
			filter.addAction("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRREMDEVICES");
			filter.addAction("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICES");
			
			swRupdateDevices=new SWRupdateDevices();
			mainActivity.registerReceiver(swRupdateDevices,filter);
			
			
			app.getBleActivity().startScanDeviceSWR();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The current SWR receiver; stopSensorSearch unregisters it and clears the field.
	 */
	private SWRupdateDevices swRupdateDevices=null;
	
	
	/**
	 * Guards valuesSensors and the redraws between the UI thread, the JmDNS callbacks and the SWR
	 * worker threads.
	 */
	private ReentrantLock sensorscanlock=new ReentrantLock();
	
	
	/**
	 * Monitor that SWRupdateDevices uses to serialize its dispatch.
	 */
	Object swrupd=new Object();
	
	/**
	 * Binds the channel list view to a stopwatch history adapter with 36 entries, the values .123,
	 * .234 and .345 repeated, and then sizes the list.
	 */
	private void MUELL(){
	ListView stopplist = (ListView) layout.findViewById(R.id.listviewChannels);
	if(stopplist!=null){
		ArrayList<StoppWatchHistoryEntry> stoppListItems = new ArrayList<StoppWatchHistoryEntry>(); 
		
		StoppwatchHistoryAdapter stopplistAdapter = new StoppwatchHistoryAdapter(getActivity(), R.layout.new_stoppwatch_history,
				stoppListItems);
		stopplist.setAdapter(stopplistAdapter);
		
		
		// insert dummy data
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		stoppListItems.add(new StoppWatchHistoryEntry(.123D));
		stoppListItems.add(new StoppWatchHistoryEntry(.234D));
		stoppListItems.add(new StoppWatchHistoryEntry(.345D));
		// draw the stuff
		
		drawListView(stopplist);
	}
	}
	
	/**
	 * Guards the creation of jmdns in the discovery thread and its handover for closing in
	 * stopDiscovery.
	 */
	private Object jmdnslock=new Object();
	private JmDNS jmdns;


	/**
	 * Kept so stopDiscovery can remove the same listener that was added.
	 */
	private ServiceListener serviceListener;
	
	
	/**
	 * Releases the multicast lock once, matching the single acquire in clickSensor, and removes
	 * the service listener on the calling thread. Closing happens on a new thread, which takes the
	 * instance out of the field under jmdnslock and closes it outside the lock.
	 */
	private void stopDiscovery(){
		if(lock!=null){
	    	lock.release();
	        lock = null;
	    }
		
		  if(jmdns!=null){
			  jmdns.removeServiceListener("_ws._tcp.local.", serviceListener);
			  
		      new Thread() {
		    	  public void run() {
		    		  try {
		    			  JmDNS rem;
		    			  synchronized(jmdnslock){
		    				  rem=jmdns;
		    				  jmdns=null;
		    			  }
		    			  rem.close();
		    		  } catch(Exception e) {
		    			  // A failure while closing is logged under the "MML" tag and printed.
		    			  Log.i("MML","FAIL");
		    			  e.printStackTrace();
		    		  }
		    	  }
		      }.start();
		   }
	  }

	}
