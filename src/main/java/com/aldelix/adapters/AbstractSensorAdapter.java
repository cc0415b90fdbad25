package com.aldelix.adapters;

import android.util.Pair;
import android.util.SparseArray;

import com.aldelix.measure.C4Protocol;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.measure.area.measure.StatusUpdate;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;

/**
 * Base class connecting a sensor device with the user interface and the
 * commands sent to the sensor. Implementations provide the actual
 * connection and protocol handling.
 */

public abstract class AbstractSensorAdapter {


	//////////////////////////////////////////////////////////////////////////////////////////
	// Generic List stuff
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * The embedded device
	 */
	protected DeviceEntry device=null;
	/**
	 * getter for the embedded device
	 */
	public DeviceEntry getDevice() {
		// Null until setDevice is called.
		return device;
	}
	/**
	 * The id of the sensor handled by this adapter
	 */
	protected int sensorid;
	/**
	 * The current sample rate to measure.
	 */
	public float sampleRateMeasure=0.0f;
	/**
	 * The Function which was notified if the UI interface of this sensor was changed.
	 */
	protected StatusUpdate interfaceupdate;
	/**
	 * Getter for the embedded UI interface
	 */
	public StatusUpdate getInterfaceupdate() {
		return interfaceupdate;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Other variables
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * The current sample rate in Idle mode.
	 */
	public int sampleRateIdle=0;
	/**
	 * A boolean value signaling connection status
	 */
	private boolean connected=false;
	/**
	 * The host, set as connected
	 */
	protected String host = null;
	/**
	 * The current key to use for the current protocol-sensor combination
	 */
	protected Integer currentkey=254;
	/**
	 * The Port of this device
	 */
	protected int port = -1;
	/**
	 * The client connection, if applicable created
	 */
	protected WebSocketClient client;
	/**
	 * The sensor interface
	 */
	protected Sensor sensor = null;
	/**
	 * The current logtag
	 */
	String TAG = "wilitest-WSA";
	/**
	 * Whether the system is recording data
	 */
	protected boolean recording = false;

	public AbstractSensorAdapter() {}

	/**
	 * Only stores the target; no connection is made here.
	 */
	public AbstractSensorAdapter(String host, int port, int sensorid) {
		this();
		this.host = host;
		this.port = port;
		this.sensorid = sensorid;
	}


	/**
	 * Interface for registering a listener which is to be called when a reply is received from the device.
	 */
	public interface DataListener {
		/**
		 * Called when data is received from the device
		 * @param len The size of the received message in bytes
		 * @param buffer The data received from the device.
		 *               It is the implementing classes responsibility to decode this.
		 */
		void dataReceived (int len, byte[] buffer);
	}


	/**
	 * Listeners waiting for replies, keyed by the id passed to createMessage.
	 */
	protected SparseArray<DataListener> requests = new SparseArray<DataListener> ();




	/**
	 * Listener receiving the reply already parsed into a list
	 */
	interface  DataListenerVariation1 {
		/**
		 * Gets the raw ArrayList that the sensor unit parameter parser returns.
		 */
		void dataReceived(ArrayList<?> parsedResults);
	}

	public interface DataListenerVariation2 {
		void dataReceived(ArrayList<Pair<Integer, Float>> parsedResults);
	}

	public interface ConnectionStatusListener {
		void onStatusChanged(String text);
	}

	/**
	 * Create a connection with the given host and port.
	 * Status changes are reported to the notifier.
	 */
	public abstract void createClientConnection(ConnectionStatusListener notifier)  ;

	/**
	 * Rate the adapter is sampling at, in hertz.
	 */
	public abstract double getSampleRateInHz();

	/**
	 * Setter for convenience
	 * @param segment
	 * @return itself
	 */
	public AbstractSensorAdapter setDevice(DeviceEntry segment)
	{
		this.device=segment;
		return this;
	}
	/**
	 * Getter for convenience
	 * @return The sensor id
	 */
	public int getSensorid() {
		return sensorid;
	}
	/**
	 * Setter for convenience
	 * @param sensorid
	 * @return itself
	 */
	public AbstractSensorAdapter setSensorid(int sensorid)
	{
		this.sensorid=sensorid;
		return this;
	}
	/**
	 * Return a browsable list of possible sampling frequencies.
	 */
	public ArrayList<String> getFrequencyList()
	{
		return new ArrayList<String>();
	}
	/**
	 * Sets the function notified about status changes
	 */
	public abstract void setStatusUpdateFunction(StatusUpdate statusupdate );
	/**
	 * Returns a modified list of sampling frequencies
	 * @return null if not supported
	 */
	public ArrayList<String> modifyFrequencyList() { return null ;}
	/**
	 * Return the current Frequency
	 * @return null if not supported currently
	 */
	public String getCurentFrequency()
	{
		return null;
	}
	/**
	 * Getter for the currently sampling sensor of this device.
	 * @return The abstract sensor interface
	 */
	public abstract Sensor getSensor();
	/**
	 * Getter for convenience
	 * @return The next free id
	 */
	public abstract Integer getUnusedId();
	/**
	 * Returns the stored connection status
	 * @return
	 */
	public boolean getConnected()
	{
		return connected;
	}
	/**
	 * Getter for the embedded MainAcivity.
	 * @return
	 */
	public MainActivity getMainActivity(){
		// The base class has no activity and always returns null.
		return null;
	}

	/**
	 * Sets the connection status
	 * @param param
	 * @return
	 */
	public AbstractSensorAdapter setConnected(boolean param)
	{
		// The device must be set first; with a null device this throws after the flag has already
		// changed.
		connected=param;
		// Register this adapter at the device while connected
		if(connected)
			device.setSensorAdapter(this);
		else
			device.setSensorAdapter(null);
		return this;

	}
	/**
	 * Removes the current sensor
	 */
	public abstract void removeSensor();
	/**
	 * Asks the adapter if it is connected or not.
	 * @return if it is connected or not
	 */
	public abstract boolean isConnected();
	/**
	 * Creates the message sent to the device
	 * @param command
	 * @param l The listener called with the reply
	 * @param key The id used to pass the reply to the corresponding caller
	 * @param len The expected data length in bytes
	 * @return
	 */
	public abstract byte[] createMessage(byte[] command, DataListener l, int key, int len);
	/**
	 * writes a  buffer to the device
	 * @param parts
	 * @return
	 */
	public abstract boolean writeBuffer(byte[] parts);


	public abstract StatusUpdate getUIInterface();
	/**
	 * Identifies the current sensor!
	 */
	public abstract void onIdentifyClicked(ConnectionStatusListener notifier) ;

	/**
	 * Starts the measurement
	 * @param timespan
	 * @param notifier The status listener
	 */
	public abstract void onStartClicked ( int timespan, ConnectionStatusListener notifier ) ;
	/**
	 * Starts the idle mode
	 * @param notifier The status listener
	 */
	public abstract void onStartIdleClicked ( ConnectionStatusListener notifier ) ;
	/**
	 * Connects the adapter
	 * @param notifier The status listener
	 */
    public abstract void onConnectClicked (ConnectionStatusListener notifier ) ;
	/**
	 * Disconnects the adapter
	 * @param notifier The status listener
	 */
    public abstract void onDisconnectClicked(ConnectionStatusListener notifier ) ;
	/**
	 * Stops the measurement
	 * @param notifier The status listener
	 */
	public abstract void onStopClicked ( ConnectionStatusListener notifier ) ;
	/**
	 * Stops the idle mode
	 * @param notifier The status listener
	 */
	public abstract void onStopIdleClicked ( ConnectionStatusListener notifier );

	/**
	 * Gets the info for the wireless link.
	 */
	public abstract void getWirelessLinkVersionInfo(DataListener listener);
	/**
	 * Gets the virtual channel info
	 */
	public HashMap<Integer,ChannelInfo> getVirtChannelInfo() {
		// Null means the adapter has no virtual channel info.
		return null;
	}

	/**
	 * Gets the calibration parameters of the sensor
	 * @param address the address to send query
	 */
    public abstract void getSensorCalibrationParameters(int address, final DataListenerVariation2 listener);

	/**
	 * Requests the given sensor unit parameters and passes the parsed reply to the listener
	 * @param params
	 * @param listener
	 */
	private  void getSensorUnitParamsSetF (
		final ArrayList<Pair<Integer,Integer>> params ,
		final DataListenerVariation1 listener)   {
		// The request is built in a 255-byte scratch buffer, so it must fit in 255 bytes. Only the
		// first len bytes are sent.
		byte[] data = new byte[255];
		int len=C4Protocol.createMessageGetSensorUnitParamsSet(data,params);
		byte[] data2=new byte[len];
		for (int i=0;i<len;i++)
			data2[i]=data[i];
		// Number of values expected in the reply
		int length=0;
		for (Pair<Integer,Integer> pair:params
			 ) {
			length+=pair.second;
		}
		final int returnParamsCount=length;
		// The expected reply length passed on is the request length plus that sum.
		writeBuffer(createMessage(data2, new DataListener() {
			@Override
			public void dataReceived(int len, byte[] buffer) {
				// The reply is decoded against the same params list used to build the request.
				ArrayList<Pair<Integer,Float>> params2=C4Protocol.parseMessageGetSensorUnitParamsSetF(buffer,params,returnParamsCount);
				listener.dataReceived(params2);
			}
		}, this.getUnusedId(), data2.length + length));
	}



	/**
	 * Sets the operation mode of the sensor
	 * @param param
	 * @param l
	 */
    public abstract void setSensorOperationMode(int param, DataListener l) ;

	/**
	 * Sets the operation mode of the sensor
	 * @param burst
	 * @param param
	 * @param listener the interface implementer which is called if the data is received
	 */
    public abstract void setSensorOperationMode(int burst, int param, DataListener listener);
	/**
	 * Sets the channel mask of the sensor
	 */
    public abstract void setSensorChannelMask(int mask, DataListener l) ;
	/**
	 * Sets the range of the energy sensor
	 */
	public abstract void setEnergySensorRange(byte[] address, DataListener l);

	/**
	 * Sets the range of the sensor
	 * @param address
	 * @param arg
	 * @param l
	 */
    public abstract void setSensorRange(int address, int arg, DataListener l);
	/**
	 * Sets the measuring rate
	 * @param updated The rate in Hz
	 * @param notifier Run after the change
	 */
	public abstract void setMeasuringRateInHz(float updated, Runnable notifier);

	/**
	 * Command the sensor to execute the given command.
	 * @param command
	 * @param reply
	 */
	public abstract void setSensorCommand(int command, int reply);
	/**
	 *  How many channels of this adapter should be displayed?
     */
	public abstract int getNumberOfChannelsToDisplay();
	/**
	 * Updates the number of visible channels
 	 */
	public abstract void updateNumberOfVisibleChannels(int len);

	/**
	 * The key routes the reply to the listener, as in createMessage.
	 */
	public abstract void setDeviceParam(int[] buffer, int key,
			DataListener l);

	public abstract String getDeviceMAC();
	public abstract Sensor createBareSensor(int sensoryType,AbstractSensorAdapter adapter);
	public abstract void setSensor(int sensorType);
	public abstract String getHost();


	/**
	 * Class outlining the possible values for the interval attribute.
	 */
	class ESampleRateTimeBase {
		/**
		 * Interval is in ns
		 */
	    public static final int srt_ns = 0;
        /**
         * Interval is in us
         */
        public static final int srt_us = 1;
        /**
         * Interval is in ms
         */
        public static final int srt_ms = 2;
        /**
         * Interval is in s
         */
        public static final int srt_s = 3;
  
	}
}
