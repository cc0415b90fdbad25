/*
 * Holds the process-wide measurement state: one value buffer per channel plus one buffer for the x
 * axis, a shared list of x positions, the registry of sensor adapters, and tables of per-sensor
 * units and axis scaling. Samples come either from sensor adapters or, for the phone's own
 * accelerometer, from onSensorChanged, and they are passed to a StatusUpdate listener through
 * updateChart. Value buffers insert each sample by its x, keep running statistics and keep a
 * thinned copy for drawing. Channel-to-adapter mapping is handed to applVirtChannelsWrapper. The
 * constructor stores the instance for getMainApplication, and setMainActivity must run before any
 * method that reads mainActivity.
 */
package com.aldelix.measure;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.AbstractSensorAdapter.ConnectionStatusListener;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.area.manage.DatasharingServer;
import com.aldelix.measure.area.manage.ManageArea;
import com.aldelix.measure.area.measure.AbstractFragment;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.measure.area.measure.FragmentWrapper;
import com.aldelix.measure.area.measure.MeasureArea;
import com.aldelix.measure.area.measure.StatusUpdate;
import com.aldelix.measure.area.aldelix.AldelixArea;
import com.aldelix.measure.area.settings.Settings;
import com.aldelix.measure.area.settings.SettingsArea;
import com.aldelix.measure.area.stopwatch.StopwatchArea;
import com.aldelix.sensors.MeasureRange;
import com.aldelix.sensors.RadioActivitySensor;
import com.aldelix.sensors.SWRColorimeter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Also registered as the SensorEventListener for the internal accelerometer and pressure sensors,
 * so onSensorChanged receives their events directly.
 */
public final class MainApplication extends Application implements SensorEventListener {

	/**
	 * SINGLE makes getMinimizedX(int, ChartType) return the clamped index itself as the x value,
	 * instead of a stored x.
	 */
	public static enum MeasureKindOf {SINGLE, CONTINUES};
	public static enum DisplayKindOf {LINES, POINTS};

	public static final String SERVICE_TYPE = "_ws._tcp.local.";

    /**
     * In onSensorChanged, while this is false, events less than 250 ms past their due time are
     * dropped, and no catch-up values are reported for missed ticks.
     */
    public static boolean isRecording = false;
    /**
     * Wall-clock milliseconds; during a single recording, onSensorChanged turns the time elapsed
     * since this moment into the x value in seconds.
     */
    public static long startRecordTime;
    /**
     * Divided by 20 in onSensorChanged, this gives the 250 ms idle throttle.
     */
    public static final int SENSOR_TIMEOUT = 5000; // 5 seconds
	public static final int MAXCHANNELS = 5;
    /**
     * Index of the extra buffer in valuesArray that records x values, so getValuesArray builds
     * MAXCHANNELS + 1 = 6 buffers.
     */
    public static final int DEFAULTXAXIS = MAXCHANNELS;
	/**
	 * Indexed by accelerometer channel: 0 is the magnitude, 1 to 3 are the axes, matching the 4
	 * channels getChannelCount reports while the accelerometer is on.
	 */
	private static final String[] accelerationVariables = {"a", "ax", "ay", "az","", };
	/**
	 * Indexed by the number of decimals, so getDecimalValue needs a decimals value from 0 to 4.
	 */
	private static DecimalFormat[] dfs = new DecimalFormat[]{ new DecimalFormat("#0"), new DecimalFormat("#0.0"),new DecimalFormat("#0.00"), new DecimalFormat("#0.000"), new DecimalFormat("#0.0000") };
	/**
	 * Zero formatted at each precision in the default locale, copied into resetValue whenever
	 * getDecimalValue runs.
	 */
	private static String[] resetValues = new String[]{ dfs[0].format(0),dfs[1].format(0),dfs[2].format(0),dfs[3].format(0),dfs[4].format(0) };
	/**
	 * Fallback x range used by getDefaultXAxisRange when channel 0 has no adapter or no sensor.
	 */
	public static int RANGE_X = 25;
	/**
	 * Overwritten as a side effect of every getDecimalValue call, so it follows the last precision
	 * that was used.
	 */
	public static String resetValue = "0.00";

	/**
	 * When true, kommaPunktReplacer turns every comma in formatted numbers into a dot.
	 */
	boolean kommaPunktReplace = false;

	/**
	 * Set by the constructor and returned by getMainApplication.
	 */
	private static MainApplication that = null;

	private static MainActivity mainActivity = null;

	private static boolean chromeBook = false;

	private MeasureArea measureArea;
	private StopwatchArea stopwatchArea;
    private ManageArea manageArea;
    private SettingsArea settingsArea;
	private AldelixArea aldelixArea;
    private Settings settings;
    private DatasharingServer datasharingServer;

	private AvahiArrayAdapter discoveredServices;

	/**
	 * Only stored and returned here, through getSensordata and setSensordata.
	 */
	double[] sensordata;

    private SensorManager mSensorManager;
    private int sensorid = -1;
    /**
     * Cached rate: refreshed from the adapter on channel 0 by getSampleRateInHz, and used by
     * startSensorRecord and the accelerometer throttle.
     */
    private int sampleRateInHz = 1;
    /**
     * These two flags take precedence over any adapter in getMaxSampleRateInHz, getChannelCount,
     * the naming methods and the axis tables.
     */
    public static boolean accelerometerOn = false;
    public static boolean pressureOn = false;

	public static double recordLastUpdateChart;

    /**
     * Keyed by the class name of the fragment wrapper, so each wrapper class keeps one status, and
     * a later setFragmentStatus replaces the earlier one.
     */
    private HashMap <String, FragmentWrapper.FragmentStatusBase> fragmentStatusBaseHashMap = new HashMap<>();

    /** the x-axis (iterator or absolute time) */
    private int selectedXAxis = DEFAULTXAXIS;
    private Sensor mAccelerometer, mPressure;

	/**
	 * The last adapter created by setWsAdapter.
	 */
	private AbstractSensorAdapter wsAdapter;

    private MeasureKindOf measureKindOf = MeasureKindOf.CONTINUES;
    private DisplayKindOf displayKindOf = DisplayKindOf.LINES;

    /**
     * x of the last accelerometer sample reported; nextRight is the x for the next one. Clearing
     * buffer 0 resets both to zero.
     */
    public double right;
	private double nextRight;
	private float mSensorX;
	private float mSensorY;
	private float mSensorZ;
	/**
	 * Magnitude of the remapped acceleration vector, reported as the first value to updateChart.
	 */
	private double mSensor;
	
	/**
	 * Receives updateChart calls from onSensorChanged; cleared by the stop methods.
	 */
	private StatusUpdate listener;
	/**
	 * x step per accelerometer sample in seconds, 1 / sample rate; for example 0.05 at 20 Hz.
	 */
	private double nextBy = 1;
	
	private Display mDisplay;

	/**
	 * x positions shared by all channels, kept in ascending order by the insertion in add(x,
	 * yValues, ...).
	 */
	public ArrayList<Double> positions = new ArrayList<>();
	
	/**
	 * Milliseconds per accelerometer tick (1000 / rate). refreshAt is the uptime at which the next
	 * tick is due, and missedTicks counts the ticks that passed without an event.
	 */
	private double refreshEvery = 1000;
	private double refreshAt = 0;
	private int missedTicks;

	public boolean fileFragmentJustClosed = false;

	/** values of one channel, with running average, min/max, own x-positions and a thinned-out copy for drawing */
	public class DoubleArrayListWithAverageAndPositions extends ArrayList<Double> {
		/**
		 * sum and average are updated on each insertion; clear resets them.
		 */
		private double sum = 0;
		private double average = 0;
		/**
		 * Running extremes of all y values added; reset by clear.
		 */
		public double minY = Double.MAX_VALUE, maxY = Double.MIN_VALUE;
		/**
		 * Distance threshold for the thinned copy. While it stays at -1, every point with a new x
		 * is kept, because hypot is never negative.
		 */
		private double tolerance = -1;
        /**
         * Preallocated capacity used for the value list and for each of the three side lists.
         */
        private static final int INITIALSIZE = 65536;
		/**
		 * x of each stored value, at the same index as the value and kept in ascending order.
		 */
		private ArrayList<Double> localPositions = null;
		/**
		 * minpositions and minimizedvalues form the thinned (x, y) series used for drawing; the
		 * two lists always grow together.
		 */
		private ArrayList<Double> minpositions = null;
		private ArrayList<Double> minimizedvalues = null;

		/**
		 * Set once by the first setPeriod call; clear does not reset it.
		 */
		private double period = Double.MAX_VALUE;
		/**
		 * Smallest x passed to add(x, yValues, ...); clear leaves it unchanged.
		 */
		private double minX = Double.MAX_VALUE;

		public DoubleArrayListWithAverageAndPositions(){
            super(INITIALSIZE);
			localPositions = new ArrayList<Double>(INITIALSIZE);
			minpositions = new ArrayList<Double>(INITIALSIZE);
			minimizedvalues = new ArrayList<Double>(INITIALSIZE);
		}

		@Override
		public void clear(){
			synchronized (this) {
				super.clear();
				sum = 0;
				average = 0;
				minY = Double.MAX_VALUE;
				maxY = Double.MIN_VALUE;
				minpositions.clear();
				minimizedvalues.clear();
				localPositions.clear();
			}
		}

		/**
		 * Called after the value has been inserted, so size() already counts it; for example,
		 * after adding 2 and then 4, sum is 6, size is 2 and average is 3.
		 */
		private void calcDALWAAPVal(Double arg){
			synchronized (this) {
				sum += arg;
				average = sum / size();

				minY = Math.min(minY, arg);
				maxY = Math.max(maxY, arg);
			}

		}

		@Override
		public boolean add(Double arg) {
			synchronized (this) {
				boolean ret = super.add(arg);
				calcDALWAAPVal(arg);
				return ret;
			}
		}

		@Override
		public void add(int index, Double arg) {
			// Inserts at the given index and updates the statistics the same way as the append
			// form.
			synchronized (this) {
				super.add(index, arg);

				calcDALWAAPVal(arg);
			}
		}

		/**
		 * Inserts one sample by its x value: into the shared positions, into this buffer at its
		 * sorted place, and into the thinned series. The y value is yValues[valueIndex]. Always
		 * returns true.
		 */
		public boolean add(double x, double[] yValues, int wavechannels, int valueIndex) {
			synchronized (this) {
				double y = yValues[valueIndex];
				ArrayList<Double> positions = MainApplication.this.positions;
				// Scans back from the end of the shared positions to the last entry not above x,
				// then steps one forward. For example, positions [0, 1, 2] and x = 1.5 give 1; an
				// empty list gives 0.
				int pos = positions.size() - 1;

				while ((pos > 0) && (x < positions.get(pos)))
					pos--;

				pos++;
				ArrayList<Double> localpositions = localPositions;

				// The same backward scan on this channel's own positions, so a sample with an
				// equal x goes after the existing ones; an empty list gives index 0.
				int localpos = this.localPositions.size() - 1;

				boolean found = false;
				while ((!found) && (localpos >= 0))
					if (x >= localpositions.get(localpos))
						found = true;
					else {
						localpos--;
					}

				localpos++;
				// x and y are inserted at the same index so localPositions stays aligned with the
				// values; the indexed add also updates the statistics.
				this.localPositions.add(localpos, Double.valueOf(x));
				this.add(localpos, Double.valueOf(y));

				// The shared axis is extended only when x belongs at its front (which includes the
				// very first sample) or when the sample comes from the first selected channel, so
				// other channels add no duplicate x. The x is also stored in buffer DEFAULTXAXIS.
				// In that nested call x is already in positions, so pos comes out at least 1, and
				// getFirstSelectedChannel returns an index below 5 when it returns, so the nested
				// call does not add x again.
				if ((pos == 0) || (wavechannels == getFirstSelectedChannel())) {
					MainApplication.this.positions.add(pos, Double.valueOf(x));
					MainApplication.this.getValuesArray().get(DEFAULTXAXIS).add(x, new double[] {0, 0, 0, 0, 0, x}, DEFAULTXAXIS, DEFAULTXAXIS); // valueIndex = 5 -> auto y-axis
				}

				// The first point of the thinned series is always kept.
				if ((this.minpositions.isEmpty()) || (this.minimizedvalues.isEmpty())) {
					this.minimizedvalues.add(Double.valueOf(y));
					this.minpositions.add(Double.valueOf(x));
				} else {
					// Finds the last kept point with x below the new x. The insertion index is at
					// least 1, so an x smaller than every kept point is compared with the first
					// kept point and placed after it.
					ArrayList<Double> minimizedpositions = this.minpositions;
					int npos = minimizedpositions.size() - 1;
					while ((npos >= 0) && (minimizedpositions.get(npos) >= x))
						npos--;

					int npos2 = npos + 1;

					if (npos2 < 1)
						npos2 = 1;
					int npos1 = npos2 - 1;

					// y0 holds the predecessor's x and y1 holds its y.
					double y0 = minimizedpositions.get(npos1);
					double y1 = minimizedvalues.get(npos1);

					// Example: with tolerance 0.15 and predecessor (1.0, 2.0), the point (1.1,
					// 2.05) lies 0.112 away and is skipped, while (1.2, 2.0) lies 0.2 away and is
					// kept. A point with the same x as its predecessor is never kept.
					double dy = y - y1;
					double dx = x - y0;

					// keep the point only if it is far enough from its predecessor
					if ((Math.hypot(dx, dy) > this.tolerance) && (dx != 0)) {
						this.minimizedvalues.add(npos2, Double.valueOf(y));
						ArrayList<Double> listX = this.minpositions;
						listX.add(npos2, Double.valueOf(x));
					}
				}

				if ((this.minX > x)) {
					this.minX = x;
				}
				return true;
			}
		}

        /**
         * Builds a new buffer with one value per shared position. Each x is found by exact
         * equality in localPositions. A missing x repeats the previous result value, or this
         * channel's first value if nothing has been added to the result yet. For example,
         * positions [0, 1, 2] with this channel holding only (1, 5) give [5, 5, 5]. A channel with
         * no values yields an empty result. The cost is a linear indexOf for every position.
         */
        public DoubleArrayListWithAverageAndPositions getValueArrayLeveledOut(){
            synchronized(this){
                DoubleArrayListWithAverageAndPositions values = new DoubleArrayListWithAverageAndPositions();
                int scalePosition = 0;
                int scaleArrayListSize = MainApplication.this.positions.size();
                int valuesSize = this.size();
                int localpositionsSize = this.localPositions.size();

                for ( int position = 0; position < scaleArrayListSize; position++ ) {
                    scalePosition = this.localPositions.indexOf(MainApplication.this.positions.get( position ));

                    if (scalePosition != -1) {
                        values.add(this.get(scalePosition));
                    } else {
                        if(values.size() != 0){

                            values.add(values.get(values.size()-1));
                        } else {
                            if (this.size() > 0)
                                values.add(this.get(0));
                        }
                    }
                }
                return values;
            }
        }

		public double getMinX() {
			synchronized (this) {
				return this.minX;
			}
		}

		/**
		 * Clamps the index into the thinned series, so indices past the end return the last x. The
		 * series must hold at least one point, because get(0) throws on an empty list.
		 */
		public double getMinimizedX(int toPos) {
			synchronized (this) {
				int pos = toPos;

				if (toPos >= this.minpositions.size()) pos = this.minpositions.size() - 1;
				if (pos < 0) pos = 0;
				return this.minpositions.get( pos ).doubleValue();
			}
		}
		
		/**
		 * In SINGLE mode the clamped index itself is the x; for example, 10 kept points and toPos
		 * 12 give 9.0. Otherwise the stored x is returned.
		 */
		public double getMinimizedX(int toPos, AbstractFragment.ChartType chartType) {
			synchronized (this) {
                double minx = 0;
				if (MainApplication.this.getMeasureKindOf() == MeasureKindOf.SINGLE) {
					minx = toPos;
					if (minx >= this.minpositions.size()) minx = this.minpositions.size() - 1;
					if (minx < 0) minx = 0;
				} else minx = getMinimizedX(toPos);
				return minx;
			}
		}

		/**
		 * Same clamping as getMinimizedX, applied to the thinned y values.
		 */
		public double getMinimizedY(int toPos) {
			synchronized (this) {
				int pos = toPos;
				if (toPos >= this.minimizedvalues.size()) pos = this.minimizedvalues.size() - 1;
				if (pos < 0) pos = 0;
				return this.minimizedvalues.get( pos ).doubleValue();
			}
		}

		/**
		 * Returns -1 when the thinned series is empty.
		 */
		public double getLastMinimizedX() {
			synchronized (this) {
				return (this.minpositions.size() > 0) ? this.minpositions.get( this.minpositions.size() - 1).doubleValue() : -1;
			}
		}

		public double getLastMinimizedY() {
			synchronized (this) {
				return (this.minimizedvalues.size() > 0) ? this.minimizedvalues.get( this.minimizedvalues.size() - 1).doubleValue() : -1;
			}
		}

		/**
		 * Returns the live internal list, not a copy; the lock only covers fetching the reference,
		 * so later inserts show through.
		 */
		public ArrayList<Double> getMinimizedData() {
			synchronized (this) {
				return this.minimizedvalues;
			}
		}

		public ArrayList<Double> getMinimizedPositions() {
			synchronized (this) {
				return this.minpositions;
			}
		}

		public int getMinimizedLength() {
			synchronized (this) {
				return this.minpositions.size();
			}
		}

		/**
		 * Sets the thinning threshold. dt cancels out, so it equals 15 * range / widgetWidth; for
		 * example, range 30 on 600 pixels gives 0.75. An infinite n is replaced by 1, which gives
		 * 15 / dt.
		 */
		public void setRange(double range, float dt, int widgetWidth) {
			synchronized (this) {
				double n = range * dt / widgetWidth;
				if (Double.isInfinite(n))
					n = 1;

				this.tolerance = (1000.0 / dt  * n / 1000.0);
				this.tolerance *= 15;

			}
		}

		public double getAverage() {
			synchronized (this) {
				return this.average;
			}
		}

		public double getPeriod() {
			synchronized (this) {
				return this.period;
			}
		}

		/**
		 * Only the first call takes effect; it returns this so calls can be chained.
		 */
		public DoubleArrayListWithAverageAndPositions setPeriod(double periodTime) {
			synchronized (this) {
				if (this.period == Double.MAX_VALUE) this.period = periodTime;
				return this;
			}
		}
		
		public ArrayList<Double> getLocalPositions() {
			synchronized (this) {
                return this.localPositions;
			}
		}

	}

	/** values */
	private ArrayList<DoubleArrayListWithAverageAndPositions> valuesArray;

	/**
	 * Android creates the Application object once per process, and getMainApplication returns that
	 * instance.
	 */
	public MainApplication(){
		that = this;
	}

	/**
	 * replaceAll takes a regular expression, and a comma there matches only itself.
	 */
	public String kommaPunktReplacer(String in){
		if (kommaPunktReplace)
			return in.replaceAll(",", ".");
		else return in;
	}

	/**
	 * The precision comes from Settings; for example, 2 decimals turn 3.14159 into 3.14, with the
	 * locale's separator, which becomes a dot when kommaPunktReplace is set.
	 */
	public String getDecimalValue(double value){
		int decimals = getSettings().getDecimals();
        resetValue = resetValues[decimals];
		return kommaPunktReplacer(dfs[decimals].format(value));
	}

	public String getDecimalValue(int decimals, double value){
        resetValue = resetValues[decimals];
		return kommaPunktReplacer(dfs[decimals].format(value));
	}

	public double[] getSensordata() {
		return sensordata;
	}
	
	/**
	 * Reads through the static mainActivity, so setMainActivity must have been called first.
	 */
	public int[] getSensorRawData() {
		return mainActivity.getSensorRawData();
	}

	public void setSensordata(double[] sensordata) {
		this.sensordata = sensordata;
	}

	/**
	 * Every adapter and channel-mapping call below is forwarded to this wrapper, which owns the
	 * registered adapters.
	 */
	private ApplVirtChannelWrapper applVirtChannelsWrapper = new ApplVirtChannelWrapper();
	
	/**
	 * Lowest minY over channels that are selected, are not the chosen x axis and are not hidden.
	 * selected_channels is indexed by channel, so this relies on getChannelCount() being at most
	 * 5. If no channel contributes, the fixed lower bound of channel 0 is used.
	 */
	public double minY() {
		ArrayList<DoubleArrayListWithAverageAndPositions> values = getValuesArray();
		double min = java.lang.Double.MAX_VALUE;
		for (int i = 0; i < getChannelCount(); i++) {
            if (selected_channels[i])
            if (i != selectedXAxis)
                if (!isGlobalAppChannelHidden(i)) {
                    min = Math.min(min, values.get(i).minY);
                }
        }
		return (min == java.lang.Double.MAX_VALUE) ? getMin(0) : min;
	}

	/**
	 * Mirror of minY, falling back to getMax(0) when no channel contributes.
	 */
	public double maxY() {
		ArrayList<DoubleArrayListWithAverageAndPositions> values = getValuesArray();

		double max = java.lang.Double.MIN_VALUE;
		for (int i = 0; i < getChannelCount(); i++)
			if (selected_channels[i])
				if (i != selectedXAxis)
					if (!isGlobalAppChannelHidden(i))
					 max = Math.max(max, values.get(i).maxY);
		return (max == java.lang.Double.MIN_VALUE) ? getMax(0) : max;
	}
	
	/**
	 * The largest value stored in the buffer of the selected x axis; for the default axis that
	 * buffer holds the x values, so this is the largest x. An empty buffer returns the starting
	 * sentinel.
	 */
	public double maxX() {
		if (selectedXAxis == DEFAULTXAXIS){
			getDefaultXAxisRange();
		}


		DoubleArrayListWithAverageAndPositions daa = getValuesArray().get(selectedXAxis);

		int valueArraySize = daa.size();

		double maxX = java.lang.Double.MIN_VALUE;

		if (valueArraySize != 0){
			maxX = Math.max(java.lang.Double.MIN_VALUE, daa.maxY);
		}

		return maxX;
    }

    /**
     * Smallest value stored in the buffer of the selected x axis, or Double.MAX_VALUE when that
     * buffer is empty.
     */
    public double minX() {

		DoubleArrayListWithAverageAndPositions daa = getValuesArray().get(selectedXAxis);

        int valueArraySize = daa.size();

		int selectedXAxis = this.selectedXAxis;
		
		double minX = java.lang.Double.MAX_VALUE;


        if (valueArraySize != 0){
			minX = Math.min(java.lang.Double.MAX_VALUE, daa.minY);
        }

		return minX;
	}

	public SensorInfo getSensorInfo() {
		return sensorInfo;
	}

    /**
     * sensorInfo starts null, so setSensorInfo must run before this.
     */
    public ArrayList<ChannelInfo> getChannelInfo(){
        return getSensorInfo().channelInfo;
    }

    class SensorInfo {
            
            protected ArrayList<ChannelInfo> channelInfo;
            int maxChannels;
    }
	
	public class ChannelInfo {
		String channelUnitName;
		String channelUnitUnit;
		public int xpCalibration;
	}

	private SensorInfo sensorInfo = null;


	/**
	 * Rebuilds the snapshot with one ChannelInfo per current channel, using the name, unit and
	 * calibration lookups below; each call replaces the previous snapshot.
	 */
	public MainApplication setSensorInfo() {
		this.sensorInfo = new SensorInfo();
		this.sensorInfo.maxChannels = getChannelCount();
		sensorInfo.channelInfo = new ArrayList<>();

		for(int i = 0; i < sensorInfo.maxChannels; i++){
			ChannelInfo channelInfo = new ChannelInfo();
			channelInfo.channelUnitName = getChannelName(i);
			channelInfo.channelUnitUnit = getSensorUnit(i);
			channelInfo.xpCalibration = getChannelCalibration(i);
			sensorInfo.channelInfo.add(channelInfo);
		}
		return this;
	}
	
	/**
	 * Returns versionCode, versionName and a fixed string, in that order.
	 */
	public ArrayList<Object> getApplicationNameCode(){
		//variable for storing versionName and versionCode
		ArrayList<Object> ret = new ArrayList<Object>();
		String versionName;
		int versionCode;
		//storing a reference to the package manager
		PackageManager mPackage = getPackageManager();
		//now specifying the package information
		PackageInfo mPackageInfo = null;

		try {
			mPackageInfo = mPackage.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//getting the version code and version name from the packageInfo
		versionCode = mPackageInfo.versionCode;
		versionName = mPackageInfo.versionName;
		ret.add(versionCode);
		ret.add(versionName);
		ret.add("7b08c34d");
		return ret;
	}
    
    /**
     * The methods down to getGlobalAppChannelFromVirtualChannel only forward to
     * applVirtChannelsWrapper; the mapping rules live there.
     */
    public HashMap<String, AbstractSensorAdapter> getSensorAdapterArrayList() {
		return applVirtChannelsWrapper.getSensorAdapterArrayList();
	}
	public AbstractSensorAdapter getSensorAdapter(String deviceMAC) {
		return applVirtChannelsWrapper.getSensorAdapter(deviceMAC);
	}
	public void safeAbstractAdapterData(AbstractSensorAdapter swrAdapter, boolean onlyVirtualData) {
		applVirtChannelsWrapper.safeAbstractAdapterData(swrAdapter, onlyVirtualData);
	}
	/**
	 * first stop collecting data, then disconnect the given devices and remove their channels
	 */
	public void clearAllSWRData(ArrayList<String> backlogMACs, final MainActivity mainActivity){
		try{
			boolean swrExist = false;

			for ( AbstractSensorAdapter sensorAdapter: getSensorAdapterArrayList().values() ) {
				if (sensorAdapter.getDevice().getKindOf() == 2 ) {
					swrExist = true;
				}
			}
			if ( ! swrExist )((MainApplication)mainActivity.getApplication()).getBleActivity().setSwrConnectionStatus( SWRBluetoothActivity.SWRConnectionStatus.DISCONNECTED );
			if (applVirtChannelsWrapper.size() > 0) {
				mainActivity.setProgressBarWait(View.VISIBLE);
				Thread stopPollThread = new Thread(){
					public void run() {
						super.run();
						bleActivity.stopCollect();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				};
				Thread stopBleConnection = new Thread(){
					public void run() {
						super.run();
						for (AbstractSensorAdapter abstractSensorAdapter : getSensorAdapterArrayList().values()) {
							// A null list selects every adapter for disconnection.
							boolean macFound = (backlogMACs == null);
							if (backlogMACs != null) for (String macForDisconnect : backlogMACs) {
								if (abstractSensorAdapter.getDeviceMAC().equals(macForDisconnect))
									macFound = true;
							}
							if (macFound)
								bleActivity.prepareDisconnectDevice(abstractSensorAdapter);
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				};
				// Each thread is joined before the next starts, so collection has stopped before
				// any device is disconnected.
				stopPollThread.start();
				stopPollThread.join();

				stopBleConnection.start();
				stopBleConnection.join();

				if ( backlogMACs == null ) applVirtChannelsWrapper.clear();
				else clearSomeSWRData( backlogMACs );
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			mainActivity.setProgressBarWait(View.GONE);
		}
	}
	/**
	 * 
	 * @param macs list of macs to remove from application
	 */
	public void clearSomeSWRData(ArrayList<String> macs) {
		for (String mac : macs) {
			clearOneSWRData(mac);
		}
	}
	
	private void clearOneSWRData(String deviceMAC) {
		remFromapplVirtChannels(deviceMAC);
	}
	
	private void remFromapplVirtChannels(String str) {
		applVirtChannelsWrapper.remFromapplVirtChannels(str);
	}
	
	public void remFromapplVirtChannels(int pos) {
		applVirtChannelsWrapper.remFromapplVirtChannels(pos);
	}	

    public void addVirtualChannel(int deviceNum, AbstractSensorAdapter abstractSensorAdapter, int sensorChannel) {
		applVirtChannelsWrapper.addVirtualChannel(deviceNum, abstractSensorAdapter, sensorChannel);
	}
	public AbstractSensorAdapter getAdapter4VirtualChannel(int virtualChannel) {
		return applVirtChannelsWrapper.getAdapter4VirtualChannel(virtualChannel);
	}
	public AbstractSensorAdapter getAdapter4GlobalChannel(int globalChannel) {
		return applVirtChannelsWrapper.getAdapter4GlobalChannel(globalChannel);
	}
	public int getLocalSensorChannelFromGlobalApplChannel(int globalAppChannel) {
		return applVirtChannelsWrapper.getLocalSensorChannelFromGlobalApplChannel(globalAppChannel);
	}
    public int getGlobalAppChannelFromLocalSensorChannel(com.aldelix.sensors.Sensor sensor, int sensorChannel) {
        return applVirtChannelsWrapper.getGlobalAppChannelFromLocalSensorChannel(sensor, sensorChannel);
    }
    public int getVirtualSWRSensorChannelFromGlobalApplChannel(int globalApplChannel) {
        return applVirtChannelsWrapper.getVirtualSWRSensorChannelFromGlobalApplChannel(globalApplChannel);
    }
    public AbstractSensorAdapter getSensorAdapterFromGlobalApplChannel(int appChannel) {
		return  applVirtChannelsWrapper.getLocalSensorAdapterFromGlobalApplChannel(appChannel);
	}
	/**
	 * select the sensor channel, which is the right channel for the swr color sensor as virtual sensor
	 * @param virtualChannel
	 * @return
	 */
	public int getLocalSensorChannelFromvirtualSWRChannel(int virtualChannel) {
		return applVirtChannelsWrapper.getLocalSensorChannelFromvirtualSWRChannel(virtualChannel);
	}
    public int getGlobalAppChannelFromVirtualChannel(int virtualChannel) {
        return applVirtChannelsWrapper.getGlobalAppChannelFromVirtualChannel(virtualChannel);
    }
	
	/** whether the sensor hides this application channel */
	public boolean isGlobalAppChannelHidden(int globalAppChannel) {
		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(globalAppChannel);
		com.aldelix.sensors.Sensor sensor = (abstractSensorAdapter != null) ? abstractSensorAdapter.getSensor() : null;
		if (sensor == null) return false;
		getLocalSensorChannelFromGlobalApplChannel(globalAppChannel);
		return sensor.isGlobalAppChannelHidden(getLocalSensorChannelFromGlobalApplChannel(globalAppChannel));
	}

	/**
	 * Intersects the frequency-position ranges of all adapters, keeping the highest minimum and
	 * the lowest maximum; for example, ranges 2..8 and 4..10 give {4, 8}. A colorimeter
	 * contributes a single position. An adapter with an empty frequency list spans from the
	 * position for the maximum sample rate to the position for 1. With no adapters the result is
	 * {Integer.MIN_VALUE, Integer.MAX_VALUE}.
	 */
	public int[] getMinMaxOfPossibleSWRFrequencies() {
		int highestMin = Integer.MIN_VALUE, lowestMax = Integer.MAX_VALUE;
		for (AbstractSensorAdapter ada : getSensorAdapterArrayList().values()){
			boolean iscolrsensor = new HashSet<> ( Arrays.asList(SWRColorimeter.COLORIMETERsensorID)).contains( (ada.getSensorid()-SWRAdapter.SWRSENSORS) );
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			if (iscolrsensor) {
				min = SWRAdapter.getFreqVal2Pos( SWRAdapter.getFreq2Val( 1 ));
				max = min;
			}
			else {
				ArrayList<String> frei = ada.getFrequencyList();
				max = Integer.MIN_VALUE;
				min = Integer.MAX_VALUE;
				for(String s: frei){
					SWRAdapter swrAdapter = (SWRAdapter) ada;
					int pos = SWRAdapter.getFreqVal2Pos( s );
					if (pos > max) max = pos;
					if (pos < min) min = pos;
				}
				if (frei.size()==0){
					min = SWRAdapter.getFreqVal2Pos(SWRAdapter.getFreq2ValEquivalentWiLi( getMaxSampleRateInHz() ));
					max = SWRAdapter.getFreqVal2Pos(SWRAdapter.getFreq2Val(1));
				}
			}
			if (highestMin < min) highestMin = min;
			if (lowestMax > max) lowestMax = max;
		}
		return new int[]{highestMin, lowestMax};
	}


	/**
	 * Longest period in milliseconds over the current frequencies of all adapters, or
	 * Long.MIN_VALUE when none is registered.
	 */
	public Long getMaxSWRPeriodicTime() {
		Long maxL = java.lang.Long.MIN_VALUE;
		for (AbstractSensorAdapter ada : getSensorAdapterArrayList().values()){
			Long l = SWRAdapter.getFreqVal2ms(ada.getCurentFrequency());
			if (l > maxL) maxL = l;
		} return maxL;
	}

    /**
     * Created on first use with the application context and reused afterwards.
     */
    public AvahiArrayAdapter getDiscoveredServices(){

        if (discoveredServices==null) {

            discoveredServices = new AvahiArrayAdapter(getApplicationContext());
        }
        return this.discoveredServices;

    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Stores the activity in a static field, so all instances share it; returns this for chaining.
     */
    public MainApplication setMainActivity(MainActivity mainActivity) {
        MainApplication.mainActivity = mainActivity;
        return this;
    }

    public SWRBluetoothActivity getBleActivity() {
        return bleActivity;
    }

    /**
     * Only the first activity is kept; later calls leave the field unchanged.
     */
    public MainApplication setBleActivity(SWRBluetoothActivity bleActivity) {
    	if (this.bleActivity==null) this.bleActivity = bleActivity;
        return this;
    }

    private SWRBluetoothActivity bleActivity = null;

    /**
     * One selection flag per channel, all selected at start.
     */
    private boolean[] selected_channels = {true, true, true, true, true};


	/**
	 * Channel 0's sensor supplies the range when it exists; otherwise RANGE_X is used.
	 */
	public double getDefaultXAxisRange() {
		double maxY = RANGE_X;

		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(0);
			com.aldelix.sensors.Sensor sensor = (abstractSensorAdapter != null) ? abstractSensorAdapter.getSensor() : null;
		if (sensor != null) maxY = abstractSensorAdapter.getSensor().getDefaultXAxisRange();

		return maxY;
	}

    public void setAllSelected_channels(){
    	for (int i = 0; i<selected_channels.length; i++)selected_channels[i] = true;
    }

    public boolean[] getSelected_channels(){
        return this.selected_channels;
    }
    
    
    /** selects the first channel, if none of the visible channels is selected **/
    public boolean ensureOneChannelSelected(){
    	int count = 0;
    	for (int i = 0; i < getChannelCount(); i++) {
    		if (!isGlobalAppChannelHidden(i)) count++;
    	}

    	int i = 0;
    	while (i < count){
    		if (selected_channels[i++]) return true;
    	}
    	selected_channels[0] = true;
    	return false;
    }
    
	/**
	 * Needs at least one flag to be set, which ensureOneChannelSelected guarantees; with no flag
	 * set the scan runs past the array and throws.
	 */
	public int getFirstSelectedChannel() {
		int first = 0;
		while (!selected_channels[first])first++;
		return first;
	}

	/**
	 * 100 Hz for the accelerometer and 4 Hz for pressure. Otherwise the lowest maximum among
	 * adapters with a sensor, so the slowest sensor limits all of them; for example, 50 and 10
	 * give 10. With no adapters it returns Integer.MAX_VALUE.
	 */
	public int getMaxSampleRateInHz() {
        if (accelerometerOn) return 100;
        else if (pressureOn) return 4;
        else {
			int minSample = Integer.MAX_VALUE;
            for (AbstractSensorAdapter abstractSensorAdapter : getSensorAdapterArrayList().values()) {
				if ( abstractSensorAdapter != null)
					if ( abstractSensorAdapter.getSensor() != null) {
						int curSampl = abstractSensorAdapter.getSensor().getMaxSampleRateInHz();
						if ( curSampl < minSample)
							minSample = curSampl;
					}
            }
            return minSample;
        }
    }

	/**
	 * Four accelerometer channels: magnitude plus three axes.
	 */
	public int getChannelCount() {
		return accelerometerOn ? 4 : applVirtChannelsWrapper.size();
	}

	/**
	 *
	 * @param channelNumber
	 * @return string of sensor unit
	 */
	public String getChannelName(int channelNumber) {
		
		if (accelerometerOn) return isChromeBook() ? ""
				: channelNumber < MAXCHANNELS ? accelerationVariables[channelNumber] : "";
		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(channelNumber);
		if (abstractSensorAdapter == null || abstractSensorAdapter.getSensor() == null) return getString(R.string.configChannelString)+" "+(channelNumber+1);
		if (channelNumber < getChannelCount()) {
			int localChannel = ((MainApplication)mainActivity.getApplication()).getLocalSensorChannelFromGlobalApplChannel(channelNumber);
			int channel_mmode = (localChannel>=0) ? localChannel : channelNumber;
			return abstractSensorAdapter.getSensor().getChannelUnit( channel_mmode );
		} else {
			return "";
		}
	}

	/**
	 * 0 for the accelerometer, -1 without an adapter or sensor or for a channel beyond the count,
	 * otherwise the sensor's calibration for the local channel.
	 */
	public int getChannelCalibration(int channelNumber) {
		if (accelerometerOn) return 0;
		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(channelNumber);
		int localSensorChannel = getLocalSensorChannelFromGlobalApplChannel(channelNumber);
		if (abstractSensorAdapter == null || abstractSensorAdapter.getSensor() == null) return -1;
		if (channelNumber < getChannelCount()) {
			return abstractSensorAdapter.getSensor().getChannelCalibration(localSensorChannel);
		} else {
            return -1;
		}
	}

	/**
	 * Like getChannelName but falls back to "ch" plus the 1-based number, for example "ch1" for
	 * channel 0. It has no range check, so accelerometer channels must be 0 to 4.
	 */
	public String getChannelVariable(int channelNumber) {
		if (accelerometerOn) return isChromeBook() ? "" 
				: accelerationVariables[channelNumber];
		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(channelNumber);
		if (abstractSensorAdapter == null || abstractSensorAdapter.getSensor() == null) return "ch"+(channelNumber+1);
		int localChannel = ((MainApplication)mainActivity.getApplication()).getLocalSensorChannelFromGlobalApplChannel(channelNumber);
		int channel_mmode = (localChannel>=0) ? localChannel : channelNumber;

		return abstractSensorAdapter.getSensor().getChannelUnit( channel_mmode );
	}

	/**
	 * The default label triple is {"Time", "s", "t"}; channel 0's sensor replaces it when present.
	 */
	public  String[] getXaxisLabel(){
		String[] retlabel = {"Time", "s", "t"};
		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(0);
		if (abstractSensorAdapter == null || abstractSensorAdapter.getSensor() == null) return retlabel;
		else retlabel = abstractSensorAdapter.getSensor().getXaxisLabel();
		return retlabel;
	}

	/**
	 * Checked in order: the accelerometer unit, sensor id 1020 (empty), then a non-empty unit from
	 * the current measure range. A local channel outside that range array returns empty. After
	 * that the switch picks a unit by sensor id, local channel and sensor mode, and meters per
	 * second is the default.
	 */
	public String getSensorUnit(int channelNumber) {
        if (accelerometerOn) return getString(R.string.UNIT_METER_PER_SECOND);
		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(channelNumber);
		int localSensorChannelNumber = getLocalSensorChannelFromGlobalApplChannel(channelNumber);
		if (abstractSensorAdapter != null && abstractSensorAdapter.getSensor() != null) {
			if ( abstractSensorAdapter.getSensorid() == 1020 )
				return "";

			MeasureRange[] unitDevides = abstractSensorAdapter.getSensor().getCurrentMeasureRange();
			if (unitDevides != null){
				if ( !(localSensorChannelNumber >= 0) || !(localSensorChannelNumber < unitDevides.length) )
					return "";
				int channel_mmode = unitDevides[localSensorChannelNumber].getMrmode().ordinal();
				String unitFromMrCh = unitDevides[localSensorChannelNumber].getUnit();
				if (! unitFromMrCh.equals("")) return unitFromMrCh;
			}
		}
		if (abstractSensorAdapter == null) return "";

		com.aldelix.sensors.Sensor sensor;
		// Cases test the local channel number of the sensor, not the application channel.
		switch ( abstractSensorAdapter.getSensorid() ) {
			case 1:
				if (localSensorChannelNumber == 0 || localSensorChannelNumber == 1) return getString(R.string.UNIT_DEGREES);
				if (localSensorChannelNumber == 2) {
					sensor = abstractSensorAdapter.getSensor();
					if (sensor != null && sensor.getMode() == 1)
						return "mV";
					return getString(R.string.UNIT_PH);
				}
				return getString(R.string.UNIT_VOLTAGE);
			case 2: return getString(R.string.UNIT_VOLTAGE);
			case 3: return getString(R.string.UNIT_DEGREES);
			case 4:
			case 38: return getString(R.string.UNIT_METER_PER_SECOND);
			case 5: if (localSensorChannelNumber == 0) return getString(R.string.UNIT_VOLTAGE);
				else return getString(R.string.UNIT_CURRENT);
			case 6: {
				switch (localSensorChannelNumber) {
					case 0: return getString(R.string.UNIT_PRESSURE_HPA);
					case 1: return getString(R.string.UNIT_DEGREES);
					case 2: return getString(R.string.UNIT_HUMIDITY);
					case 3: return getString(R.string.UNIT_BRIGHTNESS);
					default: return getString(R.string.UNIT_ALTITUDE);
				}
			}
			case 7:
			case 37: return getString(R.string.UNIT_FORCE);
			case 8: return getString(R.string.UNIT_FORCE);
			case 9: if (localSensorChannelNumber == 0) return getString(R.string.UNIT_DEGREES);
				else return getString(R.string.UNIT_MILLISIEMENS_PER_CM);
			case 10: if (localSensorChannelNumber == 0) return getString(R.string.UNIT_DEGREES);
				else return getString(R.string.UNIT_MILLISIEMENS_PER_CM);
			case 11: return getString(R.string.UNIT_PH);
			case 12: return getString(R.string.UNIT_DEGREES);
			case 13: if (localSensorChannelNumber == 2) return getString(R.string.UNIT_PRESSURE_PA);
				else return getString(R.string.UNIT_DEGREES);
			case 14: if (localSensorChannelNumber == 0) return "#/min";
				else return "S";
			case 15:
			case 39: return getString(R.string.UNIT_PARTSPERMILLION);
			case 16: return "mT";
			case 17:
				sensor = abstractSensorAdapter.getSensor();
				if (sensor != null && sensor.getMode() == 3) return "#";
				return getString(R.string.UNIT_MILLIVOLT);
			case 18:
				sensor = abstractSensorAdapter.getSensor();
				if (sensor != null) {
					int mode = sensor.getMode();
					if (mode == 3) return "#";
					if (mode == 4) return "Hz";
				}
				return getString(R.string.UNIT_TIME_MILLISECONDS);
			case 19: return "#";
			case 20: {
				sensor = abstractSensorAdapter.getSensor();
				if (sensor != null) {
					int mode = sensor.getMode();
					if (mode == 0 || mode == 1) {
						if (localSensorChannelNumber==0) return "V";
						else if (localSensorChannelNumber==1) return "A";
						else if (localSensorChannelNumber==2) return "W";
						else if (localSensorChannelNumber==3) return "Ws";
						else if (localSensorChannelNumber==4) return "Hz";
					} else if (mode == 2) {
						if (localSensorChannelNumber==1) return "A";
					}
				}
				return "V";
			}
			// Channel 0 is volume, channels 1 and 2 are flow, and any other channel is velocity.
			case 23: switch (localSensorChannelNumber) {
				case 0: return getString(R.string.UNIT_VOLUME_LITER);
				case 1: return getString(R.string.UNIT_LITER_PER_SECOND);
				case 2: return getString(R.string.UNIT_LITER_PER_SECOND);
				default: return getString(R.string.UNIT_VELOCITY);
			}
			// The count unit depends on the RadioActivitySensor frequencyMode: 0 per second, 1 per
			// 10 seconds, 2 per minute. Mode 2 of the sensor gives a plain count.
			case 24:
				if (localSensorChannelNumber == 0) {
					sensor = abstractSensorAdapter.getSensor();
					if (sensor != null && sensor.getMode() == 2) return "#";
					if (sensor != null) {
						int frequencyMode = ((RadioActivitySensor) sensor).frequencyMode;
						if (frequencyMode == 0) return "#/s";
						if (frequencyMode == 1) return "#/10s";
						if (frequencyMode == 2) return "#/min";
					}
					return "#/s";
				}
				return "V";
			case 25: switch (localSensorChannelNumber) {
				case 0: return getString(R.string.UNIT_METER);
				case 1: return getString(R.string.UNIT_VELOCITY);
				default: return getString(R.string.UNIT_METER_PER_SECOND);
			}
			case 26: return getString(R.string.UNIT_PRESSURE_HPA);
			case 29: return "dB";
			case 30: return getString(R.string.UNIT_MICROSIEMENS);
			case 31: return getString(R.string.UNIT_FORCE);
			case 32:
				if (localSensorChannelNumber == 0) {
					sensor = abstractSensorAdapter.getSensor();
					if (sensor == null) return "";
					if (sensor.getMode() == 0) return getString(R.string.UNIT_VOL_IN_PERCENT);
					return getString(R.string.UNIT_PERCENT);
				}
				if (localSensorChannelNumber == 1) return getString(R.string.UNIT_DEGREES);
				// falls through
			case 35: {
				int mode = abstractSensorAdapter.getSensor().getMode();
				if (mode == 0) return getString(R.string.UNIT_ABSORBANCE);
				if (mode == 1) return getString(R.string.UNIT_TRANSMISSION);
				return getString(R.string.UNIT_METER_PER_SECOND);
			}
			default: return getString(R.string.UNIT_METER_PER_SECOND);
		}
	}

	public AbstractSensorAdapter getWsAdapter() {
		return this.wsAdapter;
	}

	/**
	 * Builds a websocket adapter and keeps it as wsAdapter, but does not register it with the
	 * channel wrapper.
	 */
	public AbstractSensorAdapter setWsAdapter(String host, int port, int timeout, com.aldelix.measure.area.measure.StatusUpdate listener) {
        AbstractSensorAdapter abstractSensorAdapter = new WebsocketAdapter(host, port, timeout);
        abstractSensorAdapter.setStatusUpdateFunction(listener);
        this.wsAdapter = abstractSensorAdapter;
		return abstractSensorAdapter;
	}

	/**
	 * Also attaches the device entry and registers the adapter with the wrapper, including its
	 * channels.
	 */
	public AbstractSensorAdapter setWsAdapter(String host, int port, int timeout,
			com.aldelix.measure.area.measure.StatusUpdate listener, DeviceEntry deviceEntry) {
		AbstractSensorAdapter ret = setWsAdapter(host, port, timeout, listener);
		ret.setDevice(deviceEntry);
		safeAbstractAdapterData(ret, false);
		return ret;
	}

	/**
	 * Registers the new adapter with the wrapper without storing it in wsAdapter.
	 */
	public AbstractSensorAdapter setSWRAdapter(DeviceEntry deviceEntry, com.aldelix.measure.area.measure.StatusUpdate listener, MainActivity mainActivity) {
		AbstractSensorAdapter abstractSensorAdapter = new SWRAdapter(deviceEntry, mainActivity);
		abstractSensorAdapter.setStatusUpdateFunction(listener);
		safeAbstractAdapterData(abstractSensorAdapter, false);
		return abstractSensorAdapter;
	}

	/**
	 * The connection methods below ignore a null adapter and otherwise forward to the matching
	 * adapter callback.
	 */
	public void connectToSensor(AbstractSensorAdapter abstractSensorAdapter, ConnectionStatusListener connectionStatusListener){
		if (abstractSensorAdapter != null) abstractSensorAdapter.onConnectClicked(connectionStatusListener);
	}

	public void disconnectToSensor(AbstractSensorAdapter abstractSensorAdapter, ConnectionStatusListener connectionStatusListener){
		if (abstractSensorAdapter != null) abstractSensorAdapter.onDisconnectClicked(connectionStatusListener);
	}

	/** 
	 * starts the recording of the sensor with the current sample rate
	 */
	public void startSensorRecord(AbstractSensorAdapter abstractSensorAdapter, ConnectionStatusListener connectionStatusListener){
		// Uses the cached sampleRateInHz field as last set by getSampleRateInHz or
		// setSampleRateInHz.
		if (abstractSensorAdapter != null) abstractSensorAdapter.onStartClicked(sampleRateInHz, connectionStatusListener);
	}
	public void stopSensorRecord(AbstractSensorAdapter abstractSensorAdapter, ConnectionStatusListener connectionStatusListener){
		if (abstractSensorAdapter != null) abstractSensorAdapter.onStopClicked(connectionStatusListener);
	}

	public void startSensorIdle(AbstractSensorAdapter abstractSensorAdapter, ConnectionStatusListener connectionStatusListener){
		if (abstractSensorAdapter != null) abstractSensorAdapter.onStartIdleClicked(connectionStatusListener);
	}

	/**
	 * First clamps the rate to the maximum. The delay passed to registerListener is in
	 * microseconds: 1,000,000 / 100 Hz gives 10,000 µs. Setting refreshAt to now makes the first
	 * event due at once.
	 */
	public void startAccelerometerSensor(com.aldelix.measure.area.measure.StatusUpdate listener) {
		if (sampleRateInHz > getMaxSampleRateInHz()) setSampleRateInHz(getMaxSampleRateInHz());
		this.listener = listener;
		mSensorManager.registerListener(this, mAccelerometer, 1000000 / getMaxSampleRateInHz());
		refreshAt = SystemClock.uptimeMillis();
	}

	/**
	 * unregisterListener with only the listener detaches it from every sensor, pressure included.
	 */
	public void stopAccelerometerSensor() {
		listener = null;
		mSensorManager.unregisterListener(this);
	}

	/**
	 * At the 4 Hz pressure maximum the delay is 250,000 µs.
	 */
	public void startPressureSensor(StatusUpdate listener) {
		if (sampleRateInHz > getMaxSampleRateInHz()) setSampleRateInHz(getMaxSampleRateInHz());
		this.listener = listener;
		mSensorManager.registerListener(this, mPressure, 1000000 / getMaxSampleRateInHz());
		refreshAt = SystemClock.uptimeMillis();
	}

	public void stopPressureSensor() {
		listener = null;
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Channel 0's adapter determines the rate. Below SWRSENSORS the adapter reports it directly;
	 * otherwise it is 1000 divided by the period in ms, as an integer, so 250 ms gives 4 Hz and a
	 * period over 1000 ms gives 0.
	 */
	public int getSampleRateInHz() {
		AbstractSensorAdapter abstractSensorAdapter = getSensorAdapterFromGlobalApplChannel(0);
		if (abstractSensorAdapter != null) {
			if (abstractSensorAdapter.getSensorid() < SWRAdapter.SWRSENSORS) {
				sampleRateInHz = (int) abstractSensorAdapter.getSampleRateInHz();
			} else {
				sampleRateInHz = (int) (1000L / SWRAdapter.getFreqVal2ms(((SWRAdapter)abstractSensorAdapter).getCurentFrequency()));
			}
		}
		return sampleRateInHz;
	}
	/**
	 * Pushes the rate to every adapter and restarts the accelerometer listener for an adapter with
	 * id 0, keeping the current listener. Then it sets the tick values; for example, 20 Hz gives
	 * nextBy 0.05 s and refreshEvery 50 ms.
	 */
	public void setSampleRateInHz(int sampleRateInHz) {
		this.sampleRateInHz = sampleRateInHz;
		for ( AbstractSensorAdapter abstractSensorAdapter : getSensorAdapterArrayList().values() ) {
			if ( abstractSensorAdapter != null)
				abstractSensorAdapter.setMeasuringRateInHz(sampleRateInHz, null);
			if ( abstractSensorAdapter.getSensorid() == 0) {
				StatusUpdate listener = this.listener;
				MainApplication.this.stopAccelerometerSensor();
				MainApplication.this.startAccelerometerSensor(listener);
			}
		}
		this.nextBy = (1.0/sampleRateInHz);
		this.refreshEvery = (1000.0 / sampleRateInHz);
	}

	public int getSensorid() {
		return sensorid;
	}

	/**
	 * The accelerometer and pressure flags take precedence over the sensor id.
	 */
	public String getSensorName(){
		return accelerometerOn ? getString(R.string.measureSensorString) 
				: pressureOn ? "Pressure (Internal)"
				: com.aldelix.sensors.Sensor.getSensorName(getSensorid());
	}

	/**
	 * Clamps the current rate to the new sensor's maximum.
	 */
	public void setSensorid(int sensorid) {
		this.sensorid = sensorid;
		if (sampleRateInHz > getMaxSampleRateInHz()) setSampleRateInHz(getMaxSampleRateInHz());
	}
	
	/**
	 * Lower chart bound for an application channel. The cases compare that channel number
	 * directly; for example, id 6 gives 900 on channel 0. The accelerometer or a missing adapter
	 * gives -25. Ids not listed give -10, unless they are SWR ids whose local channel maps to a
	 * sorted virtual channel, which supplies its own minimum.
	 */
	public double getMin(int axis){
        AbstractSensorAdapter ada = getSensorAdapterFromGlobalApplChannel(axis);
        if (accelerometerOn || ada == null) return -25;
        else {
            com.aldelix.sensors.Sensor sensor;
            switch (ada.getSensorid()) {
                case 1:
                    if (axis != 2) return 10;
                    sensor = ada.getSensor();
                    return (sensor != null && sensor.getMode() == 1) ? -2000 : 0;
                case 3: return 10;
                case 4:
                    sensor = ada.getSensor();
                    if (sensor != null && sensor.getMode() == 1) return -2;
                    else if (sensor != null && sensor.getMode() == 2) ;
                    return -6;
                case 5: return (axis == 0) ? -30 : -6;
                case 6:
                    if (axis == 0) return 900;
                    if (axis == 1) return 10;
                    return 0;
                case 7:
                case 37: return -5;
                case 8: return -50;
                case 9: return (axis == 0) ? -20 : 0;
                case 10: return 0;
                case 11:
                case 12: return 0;
                case 13: return (axis == 2) ? 50000 : 0;
                case 14:
                case 15:
                case 39: return 0;
                case 16: return -100;
                case 17: return -2000;
                case 18:
                case 19: return 0;
                case 20: switch (axis) {
                    case 0: return -30;
                    case 1: return -6;
                    case 2: return -1;
                    default: return 0;
                }
                case 23: switch (axis) {
                    case 0: return -15;
                    case 1: case 2: return -10;
                    default: return 0;
                }
                case 24: return (axis == 0) ? 0 : 400;
                case 25: switch (axis) {
                    case 0: return 0;
                    case 1: return -10;
                    default: return -100;
                }
                case 26: return 0;
                case 29:
                    sensor = ada.getSensor();
                    return (sensor != null && sensor.getMode() % 2 == 1) ? 35 : 75;
                case 30: return 0;
                case 31: return -2000;
                case 32:
                    if (axis == 0) return 0;
                    if (axis == 1) return -10;
                    return 0;
                case 35: return 0;
                case 38:
                    sensor = ada.getSensor();
                    if (sensor != null && sensor.getMode() == 0) return -2;
                    else if (sensor != null && sensor.getMode() == 1) return -4;
                    else if (sensor != null && sensor.getMode() == 2) ;
                    return -8;
                default:
                    double minData = -10;
                    if (ada.getSensorid() >= SWRAdapter.SWRSENSORS){
                        SWRAdapter swrAdapter = (SWRAdapter) ada;
                        Integer indexes[] = swrAdapter.getSortedChannels();
                        int localChannel = getLocalSensorChannelFromGlobalApplChannel(axis);
                        if (localChannel >= 0 && localChannel < indexes.length)
                            minData = swrAdapter.getVirtChannelInfo().get(indexes[localChannel]).getMinValue();
                    }
                    return minData;
            }
        }
	}

	/**
	 * Upper bound, built like getMin: 25 for the accelerometer or a missing adapter. For ids 32
	 * and 35, modes other than 0 and 1 break out to the generic code, as do unlisted ids, which
	 * give 10 or the SWR virtual channel's maximum.
	 */
	public double getMax(int axis){
        AbstractSensorAdapter ada = getSensorAdapterFromGlobalApplChannel(axis);
        if (accelerometerOn ||ada == null) return 25;

        com.aldelix.sensors.Sensor sensor;
    	switch (ada.getSensorid()) {
        case 1:
            if (axis != 2) return 40;
            sensor = ada.getSensor();
            return (sensor != null && sensor.getMode() == 1) ? 2000 : 14;
        case 3: return 40;
        case 4:
            sensor = ada.getSensor();
            if (sensor != null && sensor.getMode() == 1) return 2;
            else if (sensor != null && sensor.getMode() == 2) ;
            return 6;
        case 5: return (axis == 0) ? 30 : 6;
        case 6: switch (axis) {
            case 0: return 1100;
            case 1: return 40;
            case 2: return 100;
            case 3:case 4: return 1100;
            default: return 0;
        }
        case 7:
        case 37: return 5;
        case 8: return 50;
        case 9: return (axis == 0) ? 150 : 1000;
        case 10: return (axis == 0) ? 100 : 200;
        case 11: return 14;
        case 12: return 100;
        case 13: return (axis == 2) ? 2000 : 100;
        case 14: return (axis == 0) ? 240 : 256;
        case 15:
        case 39: return 6000;
        case 16: return 100;
        case 17: return 2000;
        case 18: return 10000;
        case 19: return 100;
        case 20: switch (axis) {
            case 0: return 30;
            case 1: return 6;
            case 2: return 1;
            case 3:case 4: return 6000;
            default: return 0;
        }
        case 23: switch (axis) {
            case 0: return 15;
            case 1: case 2: return 10;
            default: return 20;
        }
        case 24: return (axis == 0) ? 100 : 600;
        case 25:
            if (axis == 0) {
                sensor = ada.getSensor();
                return (sensor != null && sensor.getMode() == 0) ? 2 : 10;
            }
            if (axis == 1) return 10;
            return 100;
        case 26:
            sensor = ada.getSensor();
            return (sensor != null && sensor.getMode() == 1) ? 2000 : 7000;
        case 29:
            sensor = ada.getSensor();
            return (sensor != null && sensor.getMode() % 2 == 1) ? 95 : 135;
        case 30: return 12;
        case 31: return 5000;
        case 32:
            if (axis == 0) return (ada.getSensor().getMode() == 0) ? 30 : 200;
            if (axis == 1) return 100;
            // falls through
        case 35: {
            int mode = ada.getSensor().getMode();
            if (mode == 0) return 1;
            if (mode == 1) return 100;
            break;
        }
        case 38:
            sensor = ada.getSensor();
            if (sensor != null && sensor.getMode() == 0) return 2;
            else if (sensor != null && sensor.getMode() == 1) return 4;
            else if (sensor != null && sensor.getMode() == 2) return 8; 
            return 8;
        default: 
            break;
    	}
        double maxData = 10;
        if (ada.getSensorid() >= SWRAdapter.SWRSENSORS){
            SWRAdapter swrAdapter = (SWRAdapter) ada;
            Integer indexes[] = swrAdapter.getSortedChannels();
            int localChannel = getLocalSensorChannelFromGlobalApplChannel(axis);
            if (localChannel >= 0 && localChannel < indexes.length)
                maxData = swrAdapter.getVirtChannelInfo().get(indexes[localChannel]).getMaxValue();
        }
        return maxData;
    }
    
    /** return number of ticks */
    public int getMinorTicks(int axis){
        if (accelerometerOn) return 5;
        AbstractSensorAdapter ada = getSensorAdapterFromGlobalApplChannel(axis);
        if (ada == null) return 1;
        com.aldelix.sensors.Sensor sensor;
        switch (ada.getSensorid()) {
            case 1:
                if (axis != 2) return 0;
                sensor = ada.getSensor();
                return (sensor != null && sensor.getMode() == 1) ? 3 : 4;
            case 3: return 0;
            case 4:
            case 38:
                sensor = ada.getSensor();
                return (sensor != null && sensor.getMode() != 1) ? 3 : 4;
            case 5: return (axis == 0) ? 4 : 1;
			case 6: 
				switch (axis) {
					case 2: case 4: return 4;
					default: return 0;
				}
            case 7:
            case 8:
            case 37: return 3;
            case 9: return (axis != 0) ? 3 : 0;
            case 10: return (axis != 0) ? 3 : 0;
            case 11:
            case 12: return 4;
            case 13: return (axis != 2) ? 4 : 0;
            case 14: return 1;
            case 15:
            case 39: return 3;
            case 16: return 0;
            case 17:
            case 18: return 3;
            case 19: return 5;
            case 20: 
                switch (axis) {
                    case 0: case 1: return 4;
                    case 2: return 9;
                    case 3: case 4: return 4;
                    default: return 0;
                }
            case 21:
            case 23: return 3;
            case 24: return (axis == 0) ? 4 : 0;
            case 25: return (axis != 0) ? 0 : 3;
            case 26: return 4;
            case 29: return 0;
            case 30: return 3;
            case 31:
            case 32: return 0;
            case 35: return 3;
            default: 
                Integer indexes[] = (ada.getSensorid() >= SWRAdapter.SWRSENSORS) ? ((SWRAdapter) ada).getSortedChannels() : new Integer[0];
                if (ada.getSensorid() >= SWRAdapter.SWRSENSORS && indexes.length > axis)
                    return 10;
                return 1;
        }
    }

    /** return in percent */
    public int getIncrement(int axis){
        if (accelerometerOn) return 10;
    	AbstractSensorAdapter ada = getSensorAdapterFromGlobalApplChannel(axis);
        if (ada == null) return 2;
        com.aldelix.sensors.Sensor sen;
        switch (ada.getSensorid()) {
        case 1:
            if (axis != 2) return 5;
            sen = ada.getSensor();
            return (sen != null && sen.getMode() == 1) ? 100 : 1;
        case 3: return 5;
        case 4:
        case 38:
            sen = ada.getSensor();
            return (sen != null && sen.getMode() != 1) ? 12 : 5;
        case 5: return (axis == 0) ? 5 : 1;
        case 6:
            switch (axis) {
                case 0: return 20;
                case 1: return 5;
                case 2: return 10;
                default: return 100;
            }
        case 7:
        case 37: return 1;
        case 8: return 10;
        case 9: return (axis != 0) ? 100 : 10;
        case 10: return (axis != 0) ? 20 : 10;
        case 11: return 1;
        case 12: return 10;
        case 13: return (axis == 2) ? 10000 : 10;
        case 14: return 20;
        case 15:
        case 39: return 1000;
        case 16: return 20;
        case 17: return 400;
        case 18: return 1000;
        case 19: return 10;
        case 20:
            switch (axis) {
                case 0: return 5;
                case 1: case 2: return 1;
                case 3: case 4: return 500;
                default: return 10;
            }
        case 23: return (axis != 0) ? 2 : 3;
        case 24: return (axis == 0) ? 10 : 25;
        // Channel 0 picks by mode (0 or 1), a channel beyond 1 gives 20, and channel 1 or channel
        // 0 in another mode gives 2.
        case 25:
            if (axis == 0) {
                sen = ada.getSensor();
                if (sen == null) return 0;
                int mode = sen.getMode();
                if (mode == 0) return 0;
                if (mode == 1) return 1;
            } else if (axis != 1) {
                return 20;
            }
            return 2;
        case 26: return 100000;
        case 29: return 15;
        case 30: return 1;
        case 31: return 1000;
        case 32:
            if (axis == 0) {
                sen = ada.getSensor();
                if (sen == null) return 0;
                if (sen.getMode() == 0) return 5;
                return 40;
            }
            if (axis == 1) return 10;
            // falls through
        case 35: {
			sen = ada.getSensor();
			if (sen == null) return 0;
			int mode = sen.getMode();
			if (mode == 0) return 0;
			if (mode == 1) return 10;
			break;
        }
        default: 
            break;
        }
        SWRAdapter swrAdapter = (ada.getSensorid() >= SWRAdapter.SWRSENSORS) ? (SWRAdapter) ada : null;
        Integer indexes[] = (swrAdapter != null) ? swrAdapter.getSortedChannels() : new Integer[0];
		if (ada.getSensorid() >= SWRAdapter.SWRSENSORS && indexes.length > axis){
			double maxYInverted = swrAdapter.getVirtChannelInfo().get(indexes[axis]).getMaxValue();
			double minYInverted = swrAdapter.getVirtChannelInfo().get(indexes[axis]).getMinValue();
			// make the range symmetric around zero
			if (minYInverted < 0 && maxYInverted > 0 
					&& Math.abs(minYInverted) != Math.abs(maxYInverted)) {
					minYInverted = Math.signum(minYInverted) * Math.max(Math.abs(minYInverted),Math.abs(maxYInverted));
					maxYInverted = Math.signum(maxYInverted) * Math.max(Math.abs(minYInverted),Math.abs(maxYInverted));
			}
			
			double minY = minYInverted;
			double maxY = maxYInverted;
			swrAdapter.getVirtChannelInfo().get(indexes[axis]).getMaxValue();
			swrAdapter.getVirtChannelInfo().get(indexes[axis]).getMinValue();
			
			// The cast applies before the division, so the division is on integers: a span of 10.0
			// gives 1, and a span of 25.0 gives 2.
			return (int)(maxY - minY)/10;	
		}        	
    	else return  2;
    }

	public static boolean isChromeBook() {
		return chromeBook;
	}

	/**
	 * Evaluated once in onCreate; all three Build properties must match for chromeBook to be true.
	 */
	private static void setChromeBook() {
		chromeBook = Build.VERSION.BASE_OS.equals("") 
				&& Build.DEVICE.endsWith("_cheets")
				&& Build.BRAND.startsWith("google");		
	}
	private double dropVolume = 0.05;

	public double getDropVolume() {
		return dropVolume;
	}

	public MainApplication setDropVolume(double dropVolume) {
		this.dropVolume = dropVolume;
		return this;
	}

	/**
	 * Does nothing before the first getValuesArray call. Clearing buffer 0 also resets the x clock
	 * and the shared positions.
	 */
	public void cleanValuesArray() {
		if (valuesArray == null) return;
		for (int i =0; i< valuesArray.size(); i++)
			valuesArray.get(i).clear();
	}

	/**
	 * Builds six buffers on first use. Buffer 0 overrides clear so that it also zeroes right and
	 * nextRight and empties the shared positions, which restarts the accelerometer x at 0.
	 */
	public ArrayList<DoubleArrayListWithAverageAndPositions> getValuesArray() {
		if (valuesArray == null) {
			valuesArray = new ArrayList<DoubleArrayListWithAverageAndPositions>();
			for (int i = 0; i <= DEFAULTXAXIS; i++)
				valuesArray.add( (i==0) ?
                new DoubleArrayListWithAverageAndPositions(){
                    @Override public void clear(){
                        MainApplication.this.right = 0.0;MainApplication.this.nextRight = 0.0;
                        MainApplication.this.positions.clear();
                        super.clear();
                    }
                } : new DoubleArrayListWithAverageAndPositions());
		}
		return valuesArray;
	}

	/**
	 * Only the first period given to each buffer sticks, because setPeriod ignores later values.
	 */
	public ArrayList<DoubleArrayListWithAverageAndPositions> getValuesArray(double period) {
		ArrayList<DoubleArrayListWithAverageAndPositions> values = getValuesArray();
		for (DoubleArrayListWithAverageAndPositions da : values) da.setPeriod(period);
		return values;
	}

    public ArrayList<Double> getPositions() { return positions; }
	
	@Override
    public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			double now = SystemClock.uptimeMillis();
			if (now < refreshAt){
				return;
			}
			else if (!isRecording && (now - refreshAt) < SENSOR_TIMEOUT / 20 ) return; // 250 ms
			missedTicks = (int)((now - refreshAt) / refreshEvery );
			refreshAt += (1 + missedTicks) * refreshEvery;
			
			// Remaps the device axes to the current screen rotation, so x and y follow the
			// display; z is always negated.
			switch (mDisplay.getRotation()) {
		    case Surface.ROTATION_0:
				mSensorX = -event.values[0];
		        mSensorY = -event.values[1];
		        break;
		    case Surface.ROTATION_90:
				mSensorX = event.values[1];
				mSensorY = -event.values[0];
		        break;
		    case Surface.ROTATION_180:
				mSensorX = event.values[0];
				mSensorY = event.values[1];
		        break;
		    case Surface.ROTATION_270:
				mSensorX = -event.values[1];
				mSensorY = event.values[0];
		        break;
		    default:
				mSensorX = -event.values[0];
				mSensorY = -event.values[1];
			}
			
			mSensorZ = -event.values[2];
			// Vector length; a device at rest reads about 9.81.
			mSensor = Math.sqrt(Math.pow(mSensorX, 2) + Math.pow(mSensorY, 2) + Math.pow(mSensorZ, 2));

			// while recording, report one value for each missed tick
			if ( (missedTicks > 0) && isRecording )
			while (true) {
				if (listener != null) {
					listener.updateChart(nextRight,null,false, mSensor, mSensorX, mSensorY, mSensorZ);
				
					right = nextRight; 
					nextRight += nextBy;
				}
				if (--missedTicks < 0) break ;
			} else if (listener != null) {
				// During a single recording the x is elapsed wall time in seconds instead of the
				// tick count.
				if (mainActivity.isSingleRecording() )
					nextRight = (System.currentTimeMillis() - startRecordTime) / 1000.0;
				listener.updateChart(nextRight,null,false, mSensor, mSensorX, mSensorY, mSensorZ);
				right = nextRight; 
				nextRight += nextBy;
			}
		} else if (event.sensor.getType() == Sensor.TYPE_PRESSURE){
            Log.i("pressure", "data from pressure.."+event.values[0]+" hPa");
        }
	}
    	
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
	
    }

	@Override
    public void onCreate() {
        mDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        setChromeBook();
        super.onCreate();
    }

    /**
     * Each area object below is created on first request and reused for the rest of the process.
     */
    public SettingsArea getSettingsArea(){
    	if (settingsArea==null){
    		settingsArea = new SettingsArea();
    	}
    	return settingsArea;

    }

	public DatasharingServer getDatasharingServer(){
		if (datasharingServer==null){
			datasharingServer = new DatasharingServer();
		}
		return datasharingServer;

	}
    public AldelixArea getAldelixArea(){
    	if (aldelixArea==null){
    		aldelixArea = new AldelixArea();
    	}
		return aldelixArea;

    }

	public Settings getSettings(){
		if (settings==null){
			this.settings = new Settings(this);
		}

		return this.settings;
	}

    public ManageArea getManageArea(){
    	if (manageArea==null){
    		manageArea = new ManageArea();
    	}
		return manageArea;

    }

    public MeasureArea getMeasureArea(){
    	if (measureArea==null){
    		measureArea = new MeasureArea(this);
    	}
		return this.measureArea;

    }
    public StopwatchArea getStopwatchArea(){

        //Initialize StopwatchArea if not already
        if (stopwatchArea==null) {
            stopwatchArea = new StopwatchArea(this);
        }
        return this.stopwatchArea;

    }

	public int getSelectedXAxis() {
		return selectedXAxis;
	}

	public void setSelectedXAxis(int selectedXAxis) {
		this.selectedXAxis = selectedXAxis;
	}
	
	public MeasureKindOf getMeasureKindOf() {
		return measureKindOf;
	}

	public MainApplication setMeasureKindOf(MeasureKindOf measureKindOf) {
		this.measureKindOf = measureKindOf;
		return this;
   }

	public DisplayKindOf getDisplayKindOf() {
		return displayKindOf;
	}

	public MainApplication setDisplayKindOf(DisplayKindOf displayKindOf) {
		this.displayKindOf = displayKindOf;
		return this;
	}

    /**
     * @param listener the listener to set
     */
    public MainApplication setListener(StatusUpdate listener) {
        this.listener = listener;
        return this;

    }

	public interface ModeWasSetListener{
		public void modeWasSet(AbstractSensorAdapter sensorAdapter);
	}

	private String selectedGateTime = "ff";

	public String getSelectedGateTime() {
		return selectedGateTime;
	}

	/**
	 * Also sets SWRBluetoothActivity.ignoreNextSWRData to 1.
	 */
	public MainApplication setSelectedGateTime(String selectedGateTime) {
		this.selectedGateTime = selectedGateTime;
		SWRBluetoothActivity.ignoreNextSWRData = 1;
		return this;
	}

	public static MainApplication getMainApplication(){
		return that;
	}

	/**
	 * Returns null when no status has been stored for this wrapper class.
	 */
	public FragmentWrapper.FragmentStatusBase getFragmentStatus(FragmentWrapper fw) {
		return this.fragmentStatusBaseHashMap.get(fw.getClass().getName());
	}
	public void setFragmentStatus(FragmentWrapper fw) {
		this.fragmentStatusBaseHashMap.put(fw.getClass().getName(), fw.getFragmentStatus());
	}

	/**
	 * True as soon as any buffer, including the x-axis buffer, holds a value.
	 */
	public boolean isExistRecordings(){
		int tosum = 0;
		for (DoubleArrayListWithAverageAndPositions value : getValuesArray()){
			tosum += value.size();
		}
		return tosum == 0 ? false : true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Utils.setCurrentOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
}
