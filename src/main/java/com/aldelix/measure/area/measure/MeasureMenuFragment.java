/*
 * Builds the menu pane of the measure screen in one of three forms, chosen by the "type" argument:
 * a channel list, a list of measuring devices, or a configuration page. The device list combines
 * the built-in entry, connected adapters, devices found over mDNS (JmDNS) and devices reported by
 * broadcasts. JmDNS callbacks and broadcast worker threads all touch the shared values list, so
 * each access goes through sensorscanlock and adapter changes are posted to the UI thread. The
 * configuration page covers sample rate, mode toggles, the sensor's own settings pane, tare
 * buttons, measure range and single measurement. onStop releases discovery; onResume restarts it.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.sensors.MeasureRange;
import com.aldelix.sensors.ModeInfo;
import com.aldelix.sensors.Sensor;
import com.aldelix.sensors.TimerCounterSensor;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class MeasureMenuFragment extends FragmentWrapper {
	/**
	 * Static, so it is shared by every instance: only the first onResume of the process skips
	 * restarting discovery, because onCreateView has already started it.
	 */
	static boolean firstUse=true;
	/**
	 * Set to the instance that inflated the layout and cleared in onStop, so getLayoutMMF returns
	 * null while no menu is shown.
	 */
	private static MeasureMenuFragment layoutMMF;
	private MainApplication app;
	private TextView sampleRateText;
	private SeekBar sb;
	/**
	 * Holds the stored sample rate in Hz; the non-SWR seek bar starts from it and its listener's
	 * first value is taken from it.
	 */
	private int sampleRateInHz;
	View layout;
	private MainActivity mainActivity;
	/**
	 * Created lazily on a background thread; guarded by jmdnslock so that
	 * initializeDiscoveryListener and stopDiscovery do not create or close it at the same moment.
	 */
	private JmDNS jmdns;
	/**
	 * Reference-counted multicast lock; it is held while the device list is discovering and set
	 * back to null in stopDiscovery so onResume knows to acquire a new one.
	 */
	private WifiManager.MulticastLock lock;
	private Object jmdnslock=new Object();
	private ServiceListener serviceListener;
	/**
	 * Stays null unless the pane was built with type "sensor"; the discovery and broadcast
	 * callbacks use it.
	 */
	private SensorListAdapter sensorListAdapter=null;
	/**
	 * False while the configuration page is being built, so mode toggles set in code do not reach
	 * the sensor; set to true at the end of that branch.
	 */
	private boolean setupfinished=false;
	private ListView listview=null;
	private boolean maxisone=false;
	private int maxsamplerate=1;
	/**
	 * Mode number of the toggle that is currently active; the mode listener compares each toggle's
	 * tag against it.
	 */
	private int selectedmode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity=(MainActivity) getActivity();

		app = (MainApplication) getActivity().getApplication();
		// The inflated layout is kept in a field and reused when the view is created again, so
		// views added earlier (tare buttons, mode rows) stay in it.
		if (layout==null) {
			layout = inflater.inflate(R.layout.measure_menu, container, false);
			layoutMMF=this;
		}

		// Sensor id list view
		listview = (ListView) layout.findViewById(R.id.listview);
		// For the "grossanzeige" app type the device list fills the screen height less 150 dp;
		// with a density of 2 and 1920 px, that gives 1920 - 300 = 1620 px.
		if (mainActivity.getAppType().equals("grossanzeige")) {
			View list=layout.findViewById(R.id.listviewLinLayout);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			ViewGroup.LayoutParams rllp=list.getLayoutParams();
			int heightL=dm.heightPixels - (int) (150*dm.density);
			rllp.height=heightL;
			list.setLayoutParams(rllp);
		}
		// The "type" argument must be set; each call compares it without regard to case.
		if(getArguments().getString("type").equalsIgnoreCase("channel")) {
			listview.setVisibility(View.VISIBLE);

			listview.setDividerHeight(20);

			listview.setAdapter(new ChannelListAdapter(mainActivity,true,true));
		}
		else if(getArguments().getString("type").equalsIgnoreCase("sensor")) {
			listview.setVisibility(View.VISIBLE);
			try {
				sensorscanlock.lock();
				// The list is rebuilt from scratch under the scan lock, so discovery callbacks
				// that run meanwhile wait instead of seeing a half-filled list.
				values.clear();

				// The built-in entry is added first with 0 as its fourth argument; network entries
				// use 1 and broadcast entries use 2.
				if (!MainApplication.isChromeBook())
					values.add(new DeviceEntry(getString(R.string.sensor1name), "", "", 0, ""));
				// Only adapters that report a connection are listed.
				Iterator<AbstractSensorAdapter> it = ((MainApplication) mainActivity.getApplication()).getSensorAdapterArrayList().values().iterator();
				while (it.hasNext()) {
					AbstractSensorAdapter sensorAdapter = it.next();
					if (sensorAdapter.getConnected())
						values.add(sensorAdapter.getDevice());
				}
				sensorListAdapter = new SensorListAdapter(getActivity(), R.layout.sensor_list_item, values);
				listview.setAdapter(sensorListAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						// Rows flagged as selectable by their view holder can be picked; on
						// "grossanzeige" every row can. The right fragment selects the sensor at
						// that position and the left fragment is then rebuilt.
						if (((SensorListAdapter.ViewHolder) view.getTag()).selectable || mainActivity.getAppType().equals("grossanzeige")) {
							mainActivity.setAllSelected_channels();
							MeasureRightFragment mrf = ((MeasureRightFragment) app.getMeasureArea().onCreateRightFragment());
							mrf.selectSensor(position, values.get(position), false);
							mainActivity.setLeft(app.getMeasureArea().onCreateLeftFragment());
						}
						// On "grossanzeige" the left panel is set up again and its height and
						// background are restored from the activity.
						if (mainActivity.getAppType().equals("grossanzeige")) {
							mainActivity.setLeft(app.getMeasureArea().onCreateLeftFragment());
							View left=getActivity().findViewById(R.id.left);
							ViewGroup.LayoutParams lp=left.getLayoutParams();
							lp.height=mainActivity.getHeightLeft();
							left.setBackgroundColor(mainActivity.getLeftColor());
							left.setLayoutParams(lp);
						}
					}
				});
				// Android delivers multicast packets, which mDNS depends on, only while a
				// MulticastLock is held. It is reference-counted, so each acquire must be matched
				// by one release, which stopDiscovery performs.
				WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				lock = wifi.createMulticastLock("SampleDNSSDLock");
				lock.setReferenceCounted(true);
				lock.acquire();

				initializeDiscoveryListener();
			} finally {
				sensorscanlock.unlock();
			}

		}

		else if(getArguments().getString("type").equalsIgnoreCase("configuration")) {
			// Setup starts here; listeners that check this flag ignore the programmatic checks
			// made below.
			setupfinished=false;
			layout.findViewById(R.id.samplerate_linear_layout_t).setVisibility(View.VISIBLE);
			// Sample rate
			sampleRateInHz=app.getSampleRateInHz();
			sampleRateText = (TextView) layout.findViewById(R.id.sample_rate_text);
			sb = (SeekBar) layout.findViewById(R.id.sample_rate);
			maxsamplerate=app.getMaxSampleRateInHz();
			maxisone = maxsamplerate==1;
			// Sensor ids below SWRAdapter.SWRSENSORS use a linear rate seek bar; the others choose
			// from positions of SWR frequencies.
			if(app.getSensorid()<SWRAdapter.SWRSENSORS) {
				sampleRateText.setText(sampleRateInHz + " Hz");
				// Progress is offset by one so the lowest rate is 1 Hz: with a maximum of 100 Hz
				// and a stored 50 Hz, max is 99 and progress 49.
				sb.setMax(app.getMaxSampleRateInHz() - 1);
				sb.setProgress(sampleRateInHz - 1);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Starts with the stored rate so that releasing the bar without moving it
					// writes back the same value.
					int currentProgress = sampleRateInHz;

					@Override
					public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
						// Only the label follows the drag; the application rate changes only when
						// the finger is lifted.
						currentProgress = progressValue + 1;
						((TextView) layout.findViewById(R.id.sample_rate_text)).setText(currentProgress + " Hz");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						app.setSampleRateInHz(currentProgress);
					}
				});
			}
			else
			{
				// The range of possible SWR positions is clamped to the positions for the periods
				// 1 and 1000.
				final int[] minmax=app.getMinMaxOfPossibleSWRFrequencies();
				if(minmax[1]>SWRAdapter.getPeriod2Pos(1000L))
					minmax[1]=SWRAdapter.getPeriod2Pos(1000L);
				if(minmax[0]<SWRAdapter.getPeriod2Pos(1L) )
					minmax[0]=SWRAdapter.getPeriod2Pos(1L);


				//current position
				sb.setProgress(minmax[1]-SWRAdapter.getFreqVal2Pos(((SWRAdapter) app.getWsAdapter()).getCurentFrequency()));
				sampleRateText.setText(SWRAdapter.getFreqPos2text(SWRAdapter.getFreqVal2Pos(((SWRAdapter) app.getWsAdapter()).getCurentFrequency())));
				sb.setMax(minmax[1]-minmax[0]);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
						((TextView) layout.findViewById(R.id.sample_rate_text)).setText(SWRAdapter.getFreqPos2text(minmax[1]-progressValue));
					}
					// The wait indicator is shown as soon as the user touches the bar.
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						mainActivity.setProgressBarWait(View.VISIBLE);

					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// On release the activity is sent back, then the adapter is set to the
						// chosen frequency while the layout is disabled, and the wait indicator is
						// hidden when that call returns.
						mainActivity.onBackPressed();
						mainActivity.setProgressBarWait(View.VISIBLE);
						layout.setEnabled(false);
						((SWRAdapter) app.getWsAdapter()).setAdapterFrequency(SWRAdapter.getFreqPos2Val(minmax[1]-seekBar.getProgress()),true);
						layout.setEnabled(true);
						mainActivity.setProgressBarWait(View.GONE);
					}
				});
			}
			// Sensor Modus
			Sensor sensor=null;
			ArrayList<ModeInfo> values;
			try {
				// Sensor ids 0 and 260 get one default mode and no mode sensor, so finalSensor
				// stays null and the mode listener never changes a mode.
				if (app.getSensorid()==0 || app.getSensorid()==260) {
					values = new ArrayList<>(1);
					values.add(new ModeInfo(0, mainActivity.getString(R.string.measureModeDefault)));
					selectedmode=0;
				}
				else
				{
					Sensor modeSensor = app.getWsAdapter().getSensor();
					values = modeSensor.getModes(app);
					selectedmode=modeSensor.getMode();
					sensor = modeSensor;
				}
			} catch (Exception e) {
				// If the mode lookup throws, the single default entry is used instead, and
				// selectedmode keeps its earlier value.
				e.printStackTrace();
				values = new ArrayList<>(1);
				values.add(new ModeInfo(0, mainActivity.getString(R.string.measureModeDefault)));
			}
			LinearLayout sensorListView = (LinearLayout) layout.findViewById(R.id.mode_layout_t);
			sensorListView.setOrientation(LinearLayout.VERTICAL);
			// Rows of toggles: three per row normally, so 7 modes need 7/3+1 = 3 rows; the timer
			// layout uses at most two.
			final LinearLayout[] layoutlist=new LinearLayout[values.size()/3+1];
			final Sensor finalSensor = sensor;
			final ArrayList<ModeInfo> finalValues = values;
			// A toggle that is checked sets the sensor's mode, tells the right fragment, rebuilds
			// the settings pane and resets the sample rate to the sensor default. Every check
			// event, including an uncheck, then syncs all toggles so only the selected mode is on.
			// Tapping the active toggle therefore leaves it checked.
			CompoundButton.OnCheckedChangeListener modechange=new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (finalSensor!=null && setupfinished) {
						if (isChecked) {
							selectedmode = (int) buttonView.getTag();
							// The right fragment is cast to MainApplication.ModeWasSetListener and
							// given the sensor's ws client.
							finalSensor.setMode(selectedmode);
							((MainApplication.ModeWasSetListener) app.getMeasureArea().onCreateRightFragment()).modeWasSet(finalSensor.getWsclient());
							for (int i = 0; i < finalValues.size(); i++) {
								if ((finalValues.get(i).mode==selectedmode) && (finalValues.get(i).selectedresource!=-1))
									buttonView.setBackgroundResource(finalValues.get(i).selectedresource);
							}
							// The settings pane is rebuilt because each mode can offer different
							// settings.
							buttonView.setChecked(true);
							createConfigurationPane(finalSensor);
							// For non-SWR sensors the rate bar and the stored rate move to the new
							// mode's default sample rate.
							if(app.getSensorid()<SWRAdapter.SWRSENSORS) {
								SeekBar seekBar = (SeekBar) layout.findViewById(R.id.sample_rate);
								seekBar.setMax(app.getMaxSampleRateInHz() - 1);
								seekBar.setProgress((int) finalSensor.getDefaultSampleRate() - 1);
								app.setSampleRateInHz((int) finalSensor.getDefaultSampleRate());
							}

						}
						// Null rows are skipped. Each button's background switches between its
						// selected and normal resource, and only buttons whose mode has a resource
						// are changed.
						for (int layoutl = 0; layoutl < layoutlist.length; layoutl++) {
							if (layoutlist[layoutl] != null) {
								for (int buttons = 0; buttons < layoutlist[layoutl].getChildCount(); buttons++) {
									int tag = (int) layoutlist[layoutl].getChildAt(buttons).getTag();
									boolean cache = (tag == selectedmode);
									((ToggleButton) layoutlist[layoutl].getChildAt(buttons)).setChecked(cache);
									for (int i = 0; i < finalValues.size(); i++) {
										if ((finalValues.get(i).mode==tag) && (finalValues.get(i).resource!=-1))
											((ToggleButton) layoutlist[layoutl].getChildAt(buttons)).setBackgroundResource(cache?finalValues.get(i).selectedresource:finalValues.get(i).resource);
									}
								}
							}
						}
					}else {
						// Before setup finishes, or with no sensor, the toggle is forced back on.
						// This makes no change during construction, because only toggles of the
						// selected mode are checked then.
						buttonView.setChecked(true);
					}
				}
			};

			// Mode buttons are shown only when there is a choice; a single mode hides the whole
			// section.
			if (values.size()>1) {


				sensorListView.removeAllViews();
				LinearLayout.LayoutParams lparams;
				lparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, getPixels(75), 1);
				// Margins of 5 dp and a button height of 75 dp are turned into pixels for this
				// display.
				int px = getPixels(5);
				lparams.setMargins(px, px, px, px);

				// A TimerCounterSensor puts modes 0 and 1 on the first row and every later mode on
				// the second; other sensors fill rows of three.
				int vlen=3;
				boolean timerevent=(sensor!=null && sensor instanceof TimerCounterSensor);
				if(timerevent)
					vlen=2;
				for (int i = 0; i < values.size(); i++) {
					// A new row starts at indexes 0 and 2 in the timer layout, or at every
					// multiple of three otherwise. In both layouts pos comes out as the row index:
					// i/3 normally, and 1 for timer index 2.
					if((timerevent && (i==2 || i==0)) || (!timerevent && (i%3==0))) {
						int pos = (i%vlen==0)?i / vlen:1;
						if(timerevent && (i>1))
							pos=1;
						layoutlist[pos] = new LinearLayout(mainActivity);
						sensorListView.addView(layoutlist[pos]);
					}
					ModeInfo spi = values.get(i);
					ToggleButton cb = new ToggleButton(mainActivity);
					if (spi.resource!=-1) {
						cb.setTextOn("");
						cb.setTextOff("");
						cb.setText("");
						cb.setBackgroundResource(spi.resource);
						if ((selectedmode==spi.mode))
							cb.setBackgroundResource(spi.selectedresource);
					}
					else {
						cb.setTextOn(spi.description);
						cb.setTextOff(spi.description);
						cb.setText(spi.description);
					}
					// The tag carries the mode number that the listener reads back.
					cb.setTag(spi.mode);
					cb.setOnCheckedChangeListener(modechange);
					// Runs after the listener is attached, while setupfinished is false, so the
					// initial state is not treated as a user change.
					cb.setChecked((selectedmode==spi.mode));
					// Must place each button in the row created above for its index: timer indexes
					// above 1 go to row 1, others to i / vlen.
					layoutlist[(timerevent && (i>1))?1:i / vlen].addView(cb, lparams);

				}
			} else {
				// With one mode, both the section title and its container are hidden.
				layout.findViewById(R.id.sensor_mode_view_t).setVisibility(View.GONE);
				sensorListView.setVisibility(View.GONE);

			}
			// With no mode sensor, createConfigurationPane does nothing.
			createConfigurationPane(sensor);

			// Show tare button
			{
				// One tare button is made per channel returned by showTareButton; its label is
				// that channel's unit and its tag is the channel number passed to
				// setTareForChannel.
				if (sensor!=null && sensor.showTareButton().length>0) {
					TextView tareTitle = (TextView)layout.findViewById(R.id.tare_layout_title);
					tareTitle.setVisibility(View.VISIBLE);

					RelativeLayout tareLayout = (RelativeLayout)layout.findViewById(R.id.tare_layout);
					tareLayout.setVisibility(View.VISIBLE);

					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					lParams.weight = 1;

					View.OnClickListener l = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v instanceof Button) {
								finalSensor.setTareForChannel((int)v.getTag());
							}
						}
					};

					int[] buttonChannels = sensor.showTareButton();
					for (int i = 0; i < buttonChannels.length; i++) {
						Button b = new Button(mainActivity);
						b.setText(sensor.getChannelUnit(buttonChannels[i]));
						b.setTag(buttonChannels[i]);
						b.setOnClickListener(l);
						tareLayout.addView(b , lParams);
					}
				}
			}

			updateMeasurerange();
			createSingleMeasureCheckbox();
			setupfinished=true;
		}
		// Calibration values of up to five channels are gathered, with -1 for channels that are
		// missing.
		int[] calarray={-1,-1,-1,-1,-1};
		ArrayList<MainApplication.ChannelInfo> channeli = ((MainApplication)getActivity().getApplication()).setSensorInfo().getChannelInfo();
		for (int i=0;i<channeli.size();i++)
			calarray[i]=channeli.get(i).xpCalibration;
		// The calibration button stays visible only if some channel has a value of 1 or more;
		// INVISIBLE keeps its place in the layout.
		boolean validcalibrationvalues=false;
		for(int i=0;i<calarray.length;i++)
			if (calarray[i] >= 1)
				validcalibrationvalues = true;
		if (!validcalibrationvalues)
			layout.findViewById(R.id.calibration_button).setVisibility(View.INVISIBLE);
		return layout;
	}
	/**
	 * Switches between single and continuous measurement and swaps the matching record button in
	 * the right layout.
	 */
	private View.OnClickListener singleMeasureCheckboxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// By the time onClick runs, the click has already toggled the box. During a recording
			// it is toggled back, so the mode cannot change mid-recording.
			if (MainApplication.isRecording || mainActivity.isSingleRecording()) {
				CheckBox cb = (CheckBox)v;
				boolean b = cb.isChecked();
				cb.setChecked(!cb.isChecked());
				return;
			}
			if(app.getMeasureKindOf()==MainApplication.MeasureKindOf.CONTINUES) {
				app.setMeasureKindOf(MainApplication.MeasureKindOf.SINGLE);
				mainActivity.getRightLayout().second.findViewById(R.id.measure_record_single).setVisibility(View.VISIBLE);
				mainActivity.getRightLayout().second.findViewById(R.id.measure_record_continues).setVisibility(View.GONE);
			}
			else {
				app.setMeasureKindOf(MainApplication.MeasureKindOf.CONTINUES);
				mainActivity.getRightLayout().second.findViewById(R.id.measure_record_single).setVisibility(View.GONE);
				// The x-axis label of the right fragment is refreshed with -1 after either switch.
				mainActivity.getRightLayout().second.findViewById(R.id.measure_record_continues).setVisibility(View.VISIBLE);
			}
			((AbstractFragment) mainActivity.getRightLayout().first).setXaxesText(-1);
		}
	};

	/**
	 * The box starts checked when the application is in SINGLE mode.
	 */
	private void createSingleMeasureCheckbox() {
		CheckBox singleMeasureCheckBox = (CheckBox)layout.findViewById(R.id.singleMeasurement);
		singleMeasureCheckBox.setChecked(app.getMeasureKindOf()==MainApplication.MeasureKindOf.SINGLE);
		singleMeasureCheckBox.setOnClickListener(singleMeasureCheckboxListener);
	}

	/**
	 * Replaces the sensor's settings pane inside the sample-rate layout: views with ids 593 and
	 * 594 are removed, then a titled pane from sensor.getSettings is added with those same ids.
	 * Calling it again after a mode change therefore replaces the old pane. A null sensor, or a
	 * null settings layout, leaves nothing added.
	 */
	@SuppressLint("ResourceType")
	private void createConfigurationPane(Sensor sensor) {
		if (sensor!=null) {
			LinearLayout settingsLayout = (LinearLayout) layout.findViewById(R.id.samplerate_linear_layout_t);
			int iii = 0;
			// The index moves on only when nothing was removed, because removing a view shifts the
			// later children down by one.
			while (iii < settingsLayout.getChildCount()) {
				// remove the previously added title (593) and settings (594) views
				if (settingsLayout.getChildAt(iii).getId() == 593 || settingsLayout.getChildAt(iii).getId() == 594) {
					settingsLayout.removeViewAt(iii);
				}
				else {
					iii++;
				}
			}
			LinearLayout ll = sensor.getSettings(mainActivity);
			if (ll != null) {
				TextView tv = new TextView(mainActivity);
				tv.setText(sensor.getConfigText(mainActivity));
				LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixels(40), 1);
				tv.setLayoutParams(tvlp);
				tv.setBackgroundColor(mainActivity.getResources().getColor(R.color.aldelix_blue));
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				int paddingInPixels = getPixels(5);
				tv.setPadding(paddingInPixels, 0, 0, 0);
				tv.setId(593);

				ll.setId(594);
				settingsLayout.addView(tv);
				settingsLayout.addView(ll);
			}
		}
	}
	/**
	 * Turns dp into whole pixels for the current display; with a density of 2, 75 dp becomes 150
	 * px.
	 */
	private int getPixels(int valueInDp) {
		// convert the dp to pixels, based on the display metrics
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, mainActivity.getResources().getDisplayMetrics());
	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setTitle(R.string.measureTitleString);
		// The pane is hidden when it sits in the right container on a tablet.
		getView().setVisibility(getId() == R.id.right && Utils.isTablet(this) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onResume() {
		// Later resumes restart discovery, acquiring a new multicast lock if onStop released it.
		if(firstUse) {
			firstUse=false;
		}
		else {
			// Start scan devices
			if (getArguments().getString("type").equalsIgnoreCase("sensor")) {
				if (lock == null) {
					WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
					lock = wifi.createMulticastLock("SampleDNSSDLock");
					lock.setReferenceCounted(true);
					lock.acquire();
				}
				initializeDiscoveryListener();
			}
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// onStop undoes what onCreateView and onResume started: discovery, the SWR scan, the
		// broadcast receiver and the static instance reference.
		super.onStop();
		if(mainActivity.getAppType().equals("grossanzeige")) {
			mainActivity.findViewById(R.id.left).setBackgroundColor(((MainActivity)getActivity()).getLeftColor());
		}
		stopDiscovery();
		((MainApplication) mainActivity.getApplication()).getBleActivity().stopScanDeviceSWR();
		// Set to null after unregistering, so startSWRScanDevice registers a new receiver next
		// time.
		if(swRupdateDevices!=null)
			mainActivity.unregisterReceiver(swRupdateDevices);
		swRupdateDevices=null;
		layoutMMF=null;
	}

	/**
	 * refreshes adapter of current listview
	 */
	void refresh(){
		// Only tells the adapter to redraw; no data is reloaded.
		ListView lv=((ListView)layout.findViewById(R.id.listview));
		BaseAdapter ba=((BaseAdapter)lv.getAdapter());
		if(ba!=null)
			ba.notifyDataSetChanged();
	}
	/**
	 * Returns null after onStop or before any layout has been inflated.
	 */
	public static MeasureMenuFragment getLayoutMMF()
	{
		return layoutMMF;
	}
	/**
	 * Starts mDNS discovery on a new thread, because JmDNS.create does network I/O that Android
	 * does not allow on the main thread. It then starts the SWR device scan.
	 */
	public void initializeDiscoveryListener() {
		Thread discoveryThread=new Thread(){
			@Override
			public void run() {
				try {

					// If jmdns already exists, nothing new is created, so repeated calls keep a
					// single JmDNS instance and listener.
					synchronized (jmdnslock) {
						if (jmdns == null) {
							WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
							// WifiManager returns the IPv4 address as a little-endian int, so the
							// low byte comes first: 0x0102A8C0 gives 192.168.2.1.
							int ip = wifi.getConnectionInfo().getIpAddress();
							String ips = InetAddress.getByAddress(new byte[]{
									(byte) (ip),
									(byte) (ip >> 8),
									(byte) (ip >> 16),
									(byte) (ip >> 24)
							}).getHostAddress();
							// The application's list of discovered services is emptied before a
							// new JmDNS instance starts filling it.
							app.getDiscoveredServices().clear();
							jmdns = JmDNS.create(InetAddress.getByName(ips));
							serviceListener = new  ServiceListener() {
								@Override
								public void serviceAdded(ServiceEvent event) {
									// Asks JmDNS to resolve the service; results come in through
									// serviceResolved.
									jmdns.requestServiceInfo(event.getType(), event.getName(), true);
								}

								@Override
								public void serviceRemoved(ServiceEvent event) {
									// Names are copied under the lock on this thread, and the list
									// itself is changed only in the runnable posted to the UI
									// thread.
									app.getDiscoveredServices().remove(event.getInfo());
									boolean entryexists = false;
									ArrayList<String> entryNames = new ArrayList<String>();
									try {
										sensorscanlock.lock();
										for (DeviceEntry v : values)
											entryNames.add(v.getTechnicalDeviceName());
									} finally {
										sensorscanlock.unlock();
									}
									// An entry is removed only if its technical name matches the
									// service name.
									entryexists = (entryNames.contains(event.getName()));
									if (entryexists) {
										// The list and its adapter are only changed on the UI thread.
										mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													sensorscanlock.lock();
													DeviceEntry devDel = null;
													for (DeviceEntry v : values) {
														if (v.getTechnicalDeviceName().equals(event.getName()))
															devDel = v;
													}
													if (devDel != null)
														values.remove(devDel);
													// The adapter is passed a new entry that carries
													// only the name.
													sensorListAdapter.removeListItem(new DeviceEntry(event.getName(), "", "", 1,""));
												} finally {
													sensorscanlock.unlock();
												}
											}
										});
									}
									// Every removal event refreshes the list, whether or not an
									// entry was removed: calling getView on each visible child
									// rebinds it in place.
									mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												sensorscanlock.lock();

												sensorListAdapter.notifyDataSetChanged();
												for (int i = 0; i < listview.getChildCount(); i++) {
													View v = listview.getChildAt(i);
													sensorListAdapter.getView(i, v, listview);
												}
											} finally {
												sensorscanlock.unlock();
											}
										}
									});

								}

								@Override
								public void serviceResolved(ServiceEvent info) {
									// The application's record of the service is updated before
									// any list change.
									app.getDiscoveredServices().update(info.getInfo());
									boolean entryexists = false;
									ArrayList<String> entryNames = new ArrayList<String>();
									try {
										sensorscanlock.lock();
										for (DeviceEntry v : values)
											entryNames.add(v.getTechnicalDeviceName());
									} finally {
										sensorscanlock.unlock();
									}
									// A service whose name is already listed only triggers a
									// refresh.
									entryexists = (entryNames.contains(info.getName()));
									if (!entryexists) {
										mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												boolean grossanzeige=mainActivity.getAppType().equals("grossanzeige");
												// on the large display a device locked to another sensor is not listed
												boolean addEntry=true;
												// For app types other than "grossanzeige", every new
												// service is added. On "grossanzeige" it is skipped
												// only if its "locked" property is "true" and its
												// "sensor" property differs from the current sensor
												// id. String.valueOf turns a missing property into
												// "null", and parseInt runs only when the locked
												// test passes.
												if(!mainActivity.getAppType().equals("grossanzeige") || (String.valueOf(info.getInfo().getPropertyString("locked")).equals("true") && app.getSensorid()!=Integer.parseInt(info.getInfo().getPropertyString("sensor"))))
													addEntry=!grossanzeige;
												if(addEntry) {
													try {
														sensorscanlock.lock();

														// The entry goes both into values and into the
														// adapter, with 1 as its fourth argument.
														values.add(new DeviceEntry(info.getName(), "", "", 1,""));
														sensorListAdapter.addListItem(new DeviceEntry(info.getName(), "", "", 1,""));
														sensorListAdapter.notifyDataSetChanged();
														for (int i = 0; i < listview.getChildCount(); i++) {
															View v = listview.getChildAt(i);
															sensorListAdapter.getView(i, v, listview);
														}
													} finally {
														sensorscanlock.unlock();
													}
												}
											}
										});
									} else {
										mainActivity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try {
													sensorscanlock.lock();

													sensorListAdapter.notifyDataSetChanged();
													for (int i = 0; i < listview.getChildCount(); i++) {
														View v = listview.getChildAt(i);
														sensorListAdapter.getView(i, v, listview);
													}
												} finally {
													sensorscanlock.unlock();
												}
											}
										});
									}

								}
							};
							// Listens only for services of type "_ws._tcp.local.".
							jmdns.addServiceListener("_ws._tcp.local.", serviceListener);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// The thread runs on its own; startSWRScanDevice does not wait for it.
		discoveryThread.start();

		startSWRScanDevice();
	}

	/**
	 * Guards values. Discovery threads, broadcast workers and the UI thread each take it before
	 * reading or changing the list.
	 */
	private ReentrantLock sensorscanlock = new ReentrantLock();
	/**
	 * Monitor for onReceive; the worker threads it starts run after it has been released.
	 */
	Object swrupd=new Object();
	/**
	 * Registers the broadcast receiver for the add and remove actions, once while the field is
	 * null, then starts the SWR scan through the BLE activity. Exceptions are printed and ignored.
	 */
	private void startSWRScanDevice() {
		try{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRADDDEVICES");
			intentFilter.addAction("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRREMDEVICES");
			if (swRupdateDevices==null) {
				swRupdateDevices=new SWRupdateDevices();
				mainActivity.registerReceiver(swRupdateDevices,intentFilter);
			}
			((MainApplication) mainActivity.getApplication()).getBleActivity().startScanDeviceSWR();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	private SWRupdateDevices swRupdateDevices=null;
	/**
	 * Each broadcast starts a worker thread that reads the device name, display name, MAC and
	 * selected device name from the intent extras. It then removes the matching entries, or adds a
	 * new one.
	 */
	private class SWRupdateDevices extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			synchronized (swrupd) {
				switch (action) {

					case "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRREMDEVICES":
						// Removal: the adapter item is removed on the UI thread, and every values
						// entry with that technical name is collected first and then removed.
						// Removing during the for-each loop would throw
						// ConcurrentModificationException.
						Thread swrupd1 = new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									sensorscanlock.lock();

									final String devicename = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICENAME");
									final String displayname = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEDISPLAYNAME");
									final String deviceMAC = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEMAC");
									final String sensorSelectDeviceName = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATESELECTDEVICENAME");
									mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											sensorListAdapter.removeListItem(new DeviceEntry(devicename, displayname, deviceMAC, 2, sensorSelectDeviceName));
											sensorListAdapter.notifyDataSetChanged();
										}
									});
									// Runs on the worker while it holds sensorscanlock, so the UI
									// thread cannot change values in between.
									ArrayList<DeviceEntry> dels = new ArrayList<>();
									for (DeviceEntry de : values)
										if (de.getTechnicalDeviceName().equals(devicename))
											dels.add(de);
									for (DeviceEntry de : dels)
										values.remove(de);
									mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											sensorListAdapter.notifyDataSetChanged();
											for (int i = 0; i < listview.getChildCount(); i++) {
												View v = listview.getChildAt(i);
												sensorListAdapter.getView(i, v, listview);
											}
										}
									});

								} finally {
									sensorscanlock.unlock();
								}
							}
						};

						swrupd1.start();
						break;
					case "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRADDDEVICES":
						Thread swrupd2 = new Thread() {

							@Override
							public void run() {
								super.run();
								try {
									sensorscanlock.lock();
									final String devicename = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICENAME");
									final String displayname = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEDISPLAYNAME");
									final String deviceMAC = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEMAC");
									final String sensorSelectedDeviceName = intent.getStringExtra("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATESELECTDEVICENAME");
									// An entry counts as present only if all four fields match, so
									// a known name with a different MAC is added as a new entry.
									boolean entryexists = false;
									ArrayList<DeviceEntry> entryNames = values;
									for (DeviceEntry v : entryNames) {
										if (v.getTechnicalDeviceName().equals(devicename) && v.getDeviceDescription().equals(displayname) && v.getDeviceMAC().equals(deviceMAC) && v.getSensorSelectDeviceName().equals(sensorSelectedDeviceName))
											entryexists = true;
									}
									// Adding happens on the UI thread. It takes the lock for
									// values itself and can only run once the worker has released
									// its own hold.
									if (!entryexists) {
										mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													sensorscanlock.lock();
													values.add(new DeviceEntry(devicename, displayname, deviceMAC, 2, sensorSelectedDeviceName));
												} finally {
													sensorscanlock.unlock();
												}
												sensorListAdapter.addListItem(new DeviceEntry(devicename, displayname, deviceMAC, 2, sensorSelectedDeviceName));
												sensorListAdapter.notifyDataSetChanged();
												for (int i = 0; i < listview.getChildCount(); i++) {
													View v = listview.getChildAt(i);
													sensorListAdapter.getView(i, v, listview);
												}
											}
										});
									}
								} finally {
									sensorscanlock.unlock();
								}
							}
						};
						swrupd2.start();
						break;
					default:
						break;
				}

			}
		}
	}

	/**
	 * Releases the multicast lock at once. JmDNS is closed on a background thread after it is
	 * swapped out under jmdnslock, so a concurrent initializeDiscoveryListener sees null and
	 * creates a new instance.
	 */
	private void stopDiscovery() {
		if (lock != null) {
			lock.release();
			lock = null;
		}
		if (jmdns != null) {
			// The listener is detached right away, so no further callbacks reach this fragment
			// while the close is pending.
			jmdns.removeServiceListener("_ws._tcp.local.", serviceListener);
			new Thread() {
				@Override
				public void run() {
					try {
						JmDNS jmdnsTmp;
						synchronized (jmdnslock) {
							jmdnsTmp = jmdns;
							jmdns = null;
						}
						jmdnsTmp.close();
					} catch (Exception e) {
						Log.i("MML", "FAIL");
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Device entries of the sensor list; access from other threads goes through sensorscanlock.
	 */
	ArrayList<DeviceEntry> values=new ArrayList<>();
	/**
	 * Fills the measure-range spinner for the active mode and channel of the current sensor. It
	 * restores the chosen index from GrossanzeigeConfig.measRange and writes a user's choice back
	 * to the sensor.
	 */
	public void updateMeasurerange(){
		// Only clicked[1] is used: the first onItemSelected, which the spinner fires on its own
		// after setSelection, is skipped, so only user selections reach the sensor.
		final boolean[] clicked = {false,false};

		Spinner s = (Spinner) layout.findViewById(R.id.messbereich_spinner);
		String[] listitems={""};
		ArrayList<MeasureRange> actChanRange = null;
		int activeChannel = -1;
		if (((MainApplication) getActivity().getApplication()).getWsAdapter()!=null&& ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor() != null)
		{
			int mode = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getMode();
			// A mode of -1 is treated as mode 0 when looking up ranges.
			if (mode==-1) mode=0;
			activeChannel=((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getActiveChannel();
			ArrayList<ArrayList<ArrayList<MeasureRange>>> measRanges = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getMeasureRange();
			if(measRanges.size()!=0) {
				ArrayList<ArrayList<MeasureRange>> measRangeForMode = measRanges.get(mode);
				actChanRange = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getMeasureRange().get(mode).get(activeChannel);
				if (!actChanRange.isEmpty())
					listitems = new String[actChanRange.size()];
				// Each label is the range's mode name, or its unit when the name is empty.
				for (int i = 0; i < actChanRange.size(); i++) {
					String mrmodeString = actChanRange.get(i).getMrModeName();
					if(mrmodeString.equals(""))
						mrmodeString=actChanRange.get(i).getUnit();
					listitems[i] = mrmodeString;
				}
			}
		}
		// With no ranges, or only one, the range section is hidden.
		if (listitems.length==1 || listitems[0].equals(""))
			((LinearLayout)layout.findViewById(R.id.messbereich_linear_layout_t)).setVisibility(View.GONE);
		ArrayAdapter aa = new ArrayAdapter(getContext(),R.layout.spinner_layout, listitems);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(aa);

		// Without an active channel, the stored index of channel 0 is used.
		if (activeChannel>=0)
			s.setSelection(GrossanzeigeConfig.measRange[activeChannel]);
		else
			s.setSelection(GrossanzeigeConfig.measRange[0]);

		final int finalActiveChannel = activeChannel;
		final ArrayList<MeasureRange> finalActChanRange = actChanRange;
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A chosen range replaces the active channel's entry in the current range array,
				// which is then set back on the sensor and flagged as changed.
				if (clicked[1]) {
					if (((MainApplication) getActivity().getApplication()).getWsAdapter() != null) {
						GrossanzeigeConfig.measRange[finalActiveChannel] = position;
						MeasureRange measRanges[] = ((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().getCurrentMeasureRange();
						if (measRanges != null) {
							measRanges[finalActiveChannel] = new MeasureRange(finalActChanRange.get(position).getMrmode(), finalActChanRange.get(position).getUnit());
							((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().setCurrentMeasureRange(measRanges);
							((MainApplication) getActivity().getApplication()).getWsAdapter().getSensor().setChangeMeasureRange();
						}
					}
				}
				else clicked[1] = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


}
