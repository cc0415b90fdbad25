/*
 * Connects to a measuring device over a WebSocket, turns UI actions into framed protocol commands
 * and routes the device's binary replies back to callers and the chart. createMessage wraps each
 * payload with a numeric tag and an expected reply size, and registers a DataListener under that
 * tag in the inherited requests map; getUnusedId chooses the tag and writeBuffer sends the frame.
 * The anonymous client built in createClientConnection receives frames in onMessage: a tagged
 * reply goes to its waiting listener, and any other frame is treated as a live value, recorded
 * data for parseRecordedPackages, or a device event. Multi-step setup such as setMeasuringRateInHz
 * sends each parameter only after the previous reply arrives. onConnectClicked must open the
 * connection first, because every command method checks for an open client.
 */
package com.aldelix.adapters;

import android.util.Log;
import android.util.Pair;

import com.aldelix.measure.C4Protocol;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.area.measure.MeasureRightFragment;
import com.aldelix.measure.area.measure.StatusUpdate;
import com.aldelix.sensors.Acceleration;
import com.aldelix.sensors.AccelerationNew;
import com.aldelix.sensors.CO2Sensor;
import com.aldelix.sensors.CO2SensorNew;
import com.aldelix.sensors.Chemistry;
import com.aldelix.sensors.ColorimeterSensor;
import com.aldelix.sensors.ConductivityPlusSensor;
import com.aldelix.sensors.ConductivitySensor;
import com.aldelix.sensors.DropCounterSensor;
import com.aldelix.sensors.ElectricitySensor;
import com.aldelix.sensors.ElectrophysiologySensor;
import com.aldelix.sensors.EnergySensor;
import com.aldelix.sensors.Force10nSensor;
import com.aldelix.sensors.Force40nSensor;
import com.aldelix.sensors.Force4nSensor;
import com.aldelix.sensors.ForcePlateSensor;
import com.aldelix.sensors.GSRSensor;
import com.aldelix.sensors.MotionSensor;
import com.aldelix.sensors.OxygenSensor;
import com.aldelix.sensors.PHSensor;
import com.aldelix.sensors.Pressure7bar;
import com.aldelix.sensors.PulseSensor;
import com.aldelix.sensors.RadioActivitySensor;
import com.aldelix.sensors.Sensor;
import com.aldelix.sensors.SoundLevelSensor;
import com.aldelix.sensors.SpirometrySensor;
import com.aldelix.sensors.T2Sensor;
import com.aldelix.sensors.TemperatureSensor;
import com.aldelix.sensors.TeslaSensor;
import com.aldelix.sensors.ThermodynamicsSensor;
import com.aldelix.sensors.TimerCounterSensor;
import com.aldelix.sensors.WeatherSensor;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Keeps only the host, port and client of one connection; the sensor, sensor id, recording flag,
 * rates, UI target and pending-request map are inherited fields that this class reads and writes.
 */
public class WebsocketAdapter extends AbstractSensorAdapter{

    private final String host;
    private final int port;
    /**
     * Holds the fully qualified class name, so log lines carry the package path as their tag.
     */
    private final String TAG = getClass().getName();
    /**
     * getUnusedId keeps its last value between calls instead of moving on, so messages sent
     * without a registered listener all reuse the same tag.
     */
    private Integer currentkey = 254;// message tag used to match responses to requests; counts down from 254 to 100

    @Override
    public StatusUpdate getUIInterface() {
        return interfaceupdate;
    }

    @Override
    public boolean isConnected() {
        // CONNECTING and CLOSING states count as not connected, as does a client that was never
        // created.
        return client!=null && client.getReadyState() == WebSocket.READYSTATE.OPEN;
    }

    @Override
    public void onConnectClicked(ConnectionStatusListener listener) {
        // The counter sets how many fresh clients are built and tried, not how often one client is
        // retried.
        int retries = 3;// try max three times to connect
        // A client that is open, connecting or closing skips the loop entirely and reaches the
        // error report below.
        if(client == null || (client != null && client.getReadyState() == WebSocket.READYSTATE.CLOSED)) {
            while (retries > 0) {
                retries--;
                // Every attempt replaces the client field with a new client, so callbacks from an
                // earlier client object no longer match the field.
                createClientConnection(listener);
                try {
                    // connectBlocking waits for the handshake; on success the listener is not
                    // called here, because onOpen of the new client reports "success".
                    if (client.connectBlocking()) {
                        interfaceupdate.setStatus("Connection succeeded");
                        return;
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting counts as a failed attempt, and the loop goes on
                    // to close this client and try again.
                    e.printStackTrace();
                }
                // The failed client is closed before the next attempt replaces it.
                client.close();
            }
        }
        // Reached after three failed attempts or when a client already exists in a state other
        // than CLOSED.
        if(listener != null)
            listener.onStatusChanged("error");
    }

    @Override
    public void onDisconnectClicked(ConnectionStatusListener listener) {
        // When the connection is not open, nothing happens and the listener is never called.
        if(client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN){
            client.close();
            setConnected( false );
            if(listener != null)
                listener.onStatusChanged("success");
        }
    }

    @Override
    public Sensor getSensor() {
        return sensor;
    }

    @Override
    public void setSensor(int valSensorIdentifier) {
        // An identifier with no matching case leaves sensor null, but the UI still receives the
        // identifier.
        sensor = createBareSensor(valSensorIdentifier,this);
        interfaceupdate.setSensorId(valSensorIdentifier);
    }

    /**
     * Maps a numeric identifier to a new sensor bound to this adapter. Identifiers without a case,
     * for example 2, 21 or 22, return null. rAdapter must really be a WebsocketAdapter, because
     * every case casts it and would throw ClassCastException otherwise.
     */
    public Sensor createBareSensor(int valSensorIdentifier, AbstractSensorAdapter rAdapter){
        Sensor sensor = null;
        switch( valSensorIdentifier ){
            case ( 3 ) : // ( TEMPERATURE_SENSOR_IDENTIFIER )
                sensor = new TemperatureSensor ((WebsocketAdapter)rAdapter);
                break;
            case ( 4 ) : // ( ACCELERATION_SENSOR_IDENTIFIER )
                sensor = new Acceleration ((WebsocketAdapter) rAdapter);
                break;
            case ( 5 ) : // ( ELECTRICITY_SENSOR_IDENTIFIER )
                sensor = new ElectricitySensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 6 ) : // ( WEATHER_SENSOR_IDENTIFIER )
                sensor = new WeatherSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 7 ) : // ( FORCE_SENSOR_4N_IDENTIFIER )
                sensor = new Force4nSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 8 ) : // ( FORCE_SENSOR_40N_IDENTIFIER )
                sensor = new Force40nSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 9 ) : // ( Conductivity_PLUS_SENSOR_IDENTIFIER )
                sensor = new ConductivityPlusSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 10 ) : // ( Conductivity_SENSOR_IDENTIFIER )
                sensor = new ConductivitySensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 11 ) : // ( PH_SENSOR_IDENTIFIER )
                sensor = new PHSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 12 ) : // ( T2_SENSOR_IDENTIFIER )
                sensor = new T2Sensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 13 ) : // ( THERMODYNAMICS_SENSOR_IDENTIFIER )
                sensor = new ThermodynamicsSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 14 ) : // ( PULSE_SENSOR_IDENTIFIER )
                sensor = new PulseSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 15 ) : // ( CO2_SENSOR_IDENTIFIER )
                sensor = new CO2Sensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 16 ) : // ( MAGNETICFIELD_SENSOR_IDENTIFIER )
                sensor = new TeslaSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 17 ) : // ( ELECTROPHYSIOLOGY_SENSOR_IDENTIFIER )
                sensor = new ElectrophysiologySensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 18 ) : // ( TIMERCOUNTER_SENSOR_IDENTIFIER )
                sensor = new TimerCounterSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 19 ) : // ( DROPCOUNTER_SENSOR_IDENTIFIER )
                sensor = new DropCounterSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 20 ) : // ( ENERGY_SENSOR_IDENTIFIER )
                sensor = new EnergySensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 23 ) : // ( SPIROMETRY_SENSOR_IDENTIFIER )
                sensor = new SpirometrySensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 24 ) : // ( RADIOACTIVITY_SENSOR_IDENTIFIER )
                sensor = new RadioActivitySensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 25 ) : // ( MOTION_SENSOR_IDENTIFIER )
                sensor = new MotionSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 26 ) : // ( PRESSURE_7BAR_SENSOR_IDENTIFIER )
                sensor = new Pressure7bar ((WebsocketAdapter) rAdapter);
                break;
            case ( 29 ) : // ( SOUNDLEVEL_SENSOR_IDENTIFIER )
                sensor = new SoundLevelSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 30 ) : // ( GSR_SENSOR_IDENTIFIER )
                sensor = new GSRSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 31 ) : // ( FORCEPLATE_SENSOR_IDENTIFIER )
                sensor = new ForcePlateSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 32 ) : // ( OXYGEN_SENSOR_IDENTIFIER )
                sensor = new OxygenSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 35 ) : // ( COLORIMETER_SENSOR_IDENTIFIER )
                sensor = new ColorimeterSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 37 ) : // ( FORCE_SENSOR_10N_IDENTIFIER )
                sensor = new Force10nSensor ((WebsocketAdapter) rAdapter);
                break;
            case ( 38 ) : // ( ACCELERATION_NEW_SENSOR_IDENTIFIER )
                sensor = new AccelerationNew ((WebsocketAdapter) rAdapter);
                break;
            case ( 39 ) : // ( CO2_NEW_SENSOR_IDENTIFIER )
                sensor = new CO2SensorNew ((WebsocketAdapter) rAdapter);
                break;
            case ( 1 ) : // ( CHEMISTRY_SENSOR_IDENTIFIER )
                sensor = new Chemistry((WebsocketAdapter) rAdapter);
                break;
            default :
                break;
        }
        return sensor;
    }

    @Override
    public void removeSensor() {
        // While sensor is null, start and idle requests report an error and onMessage drops data
        // frames.
        sensor = null;
    }

    @Override
    public void onStartClicked(final int sampleRateInHz, ConnectionStatusListener listener) {
        // A sensor and an open connection are both required; with either missing, only the
        // listener hears about it, as "error".
        if(sensor != null && client!=null && client.getReadyState() == WebSocket.READYSTATE.OPEN){
            interfaceupdate.setStatus("Record pressed");
            // The START command is built now but sent only at the end of the parameter chain,
            // through the Runnable passed below.
            final byte[] startstop = C4Protocol.createCommandMessage(C4Protocol.START_MEASUREMENT);
            // recording is set before the device has confirmed anything, so live type A values are
            // ignored from this moment on.
            recording = true;
            // The rate chain is asynchronous: if PACKAGE_SIZE or SAMPLE_RATE_MEASURE is rejected,
            // the Runnable never runs and START is never sent, but recording stays true.
            setMeasuringRateInHz(sampleRateInHz,new Runnable() {
                @Override
                public void run() {
                    writeBuffer(createMessage(startstop,null,getUnusedId(),0));
                }
            });
            // Runs right away, before the start command goes out, because the command waits for
            // the device replies above.
            sensor.beforeRecordStart();
        }else if(listener != null)
            listener.onStatusChanged("error");
    }

    @Override
    public void onStopClicked(ConnectionStatusListener listener) {
        // STOP is sent without a listener, so no reply is tracked, and the local state is cleared
        // at once.
        if(client!=null && client.getReadyState() == WebSocket.READYSTATE.OPEN){
            interfaceupdate.setStatus("Stop pressed");
            final byte[] startstop = C4Protocol.createCommandMessage(C4Protocol.STOP_MEASUREMENT);
            writeBuffer(createMessage(startstop,null ,getUnusedId(),0));
            recording = false;
            if(sensor != null)
                sensor.afterRecordStopped();
            if(listener != null)
                listener.onStatusChanged("success");
        } else if(listener != null)
            listener.onStatusChanged("error");
    }

    @Override
    public void onIdentifyClicked(ConnectionStatusListener listener) {
        // Identify is sent without a listener, and on success the caller is not notified.
        if(client!=null && client.getReadyState() == WebSocket.READYSTATE.OPEN){
            interfaceupdate.setStatus("Identify pressed");
            final byte[] startstop = C4Protocol.createCommandMessage(C4Protocol.IDENTIFY);
            writeBuffer(createMessage(startstop,null,getUnusedId(),0));
        }else if(listener != null)
            listener.onStatusChanged("error");
    }

    @Override
    public void onStartIdleClicked(ConnectionStatusListener listener) {
        if(client!=null && client.getReadyState() == WebSocket.READYSTATE.OPEN && sensor != null){
            interfaceupdate.setStatus("Idle pressed");
            final byte[] startstop = C4Protocol.createCommandMessage(C4Protocol.STARTIDLE);
            // Integer division gives a period of 1000 divided by the sensor's maximum rate,
            // floored at 500; a maximum of 10 Hz gives 100, which becomes 500. The value is only
            // stored here and is not part of the STARTIDLE message.
            sampleRateIdle = Math.max(500,(1000/(sensor.getMaxSampleRateInHz())));
            if (sensorid == 18 ){
                // timer counter sensor: halve the idle period
                sampleRateIdle = sampleRateIdle / 2;
            }
            // Sent with no listener, so the device's answer to STARTIDLE is not matched to this
            // call.
            writeBuffer(createMessage(startstop,null,getUnusedId(),0));
            sensor.afterStartIdle();
            }else if(listener != null)
            listener.onStatusChanged("error");
    }

    @Override
    public void onStopIdleClicked(ConnectionStatusListener listener) {
        if(client!=null && client.getReadyState() == WebSocket.READYSTATE.OPEN){
            interfaceupdate.setStatus("Stop Idle pressed");
            final byte[] startstop = C4Protocol.createCommandMessage(C4Protocol.STOPIDLE);
            writeBuffer(createMessage(startstop,null,getUnusedId(),0));
            if(listener != null)
                listener.onStatusChanged("success");
        }else if(listener != null)
            listener.onStatusChanged("error");
    }

    /**
     * Opens no connection. setStatusUpdateFunction must be called before connecting, because most
     * methods here and the client callbacks use interfaceupdate without a null check.
     */
    public WebsocketAdapter(String host, int port, int sensorid ) {
        this.host = host;
        this.port = port;
        this.sensorid = sensorid;
    }

    @Override
    public String getHost(){
        return host;
    }

    @Override
    public void setStatusUpdateFunction(StatusUpdate interfaceupdate) {
        this.interfaceupdate = interfaceupdate;
    }

    @Override
    public void setMeasuringRateInHz(float sampleRateInHz, final Runnable runmethod) {
        // This value is kept only when no sensor is set; otherwise it is overwritten below with
        // the adjusted rate.
        this.sampleRateMeasure = sampleRateInHz; // in Hz, if 0, sampling rate is set to zero
        if( sensor == null )
            return;
        float srm = sampleRateInHz ;
        // timer counter sensor has double samplerate
        if ( sensorid == 18 )
            srm *= 2;
        // Channel count 1 is also the count used by onMessage to size sample slices, so package
        // size and parsing agree.
        int channels = sensor.getChannelsCount( 1 );
        // The package holds channels times the number of samples in 40 ms, rounded up. At 100 Hz
        // with 2 channels, ceil(100/25) = 4, so packagesize = 8.
        int packagesize = (int)( channels * Math.ceil( srm / 25.0 ));// 40 ms
        // package size smaller than channel count is not possible
        if( packagesize * channels > 50 ) packagesize = 50 / channels;// 25 = (*,*) and 50 = (**,**)
        // A rate of 0 gives packagesize 0, which this raises to the channel count.
        if( packagesize < channels ){
            packagesize = channels;
        }
        // For identifier 18, srm was doubled above, so this stores the doubled rate and the next
        // line halves it again. A request for 50 Hz sends 100 Hz to the device but keeps 50 as
        // sampleRateMeasure for chart timestamps.
        this.sampleRateMeasure = srm;
        // timer counter sensor: store the real display rate
        if (sensorid==18){
            this.sampleRateMeasure = sampleRateMeasure/2.0f;
        }
        // The device takes the rate as a period in the chosen time base. The default pair
        // (microseconds, 10) is only kept at rate 0, which lands in the seconds branch with the
        // period left at 10.
        int timer = ESampleRateTimeBase.srt_us;// default time base is us
        int mysrm = 10;
        // determine time base and period that best suits the desired rate
        if( srm > 1e6f ){// 1 MHz
            timer = ESampleRateTimeBase.srt_ns;
            mysrm = (int)( 1e9f / srm );
        }else if( srm > 1e3 ){// 1 kHz
            timer = ESampleRateTimeBase.srt_us;
            mysrm = (int)( 1e6f / srm );
        }else if( srm > 1.0 ){// 1 Hz
            timer = ESampleRateTimeBase.srt_ms;
            mysrm = (int)( 1e3f / srm );
        }else{// otherwise in s
            timer = ESampleRateTimeBase.srt_s;
            // 0.2 Hz gives 5 seconds. Rates below 1 Hz that do not divide evenly are truncated, so
            // 0.3 Hz gives 3 seconds.
            if( srm > 0 )
                mysrm = (int)( 1.0 / srm );
        }
        final int sampleRateMeasuretimer = mysrm;
        final int timer1 = timer;
        // Three writes happen in strict order: package size, then period, then time base, each
        // sent from inside the previous reply's listener. A rejected package size or period logs
        // an error and ends the chain there.
        setDeviceParam( C4Protocol.PACKAGE_SIZE, packagesize, new DataListener() {
            @Override
            public void dataReceived(int identifier, byte[] data) {
                boolean success = C4Protocol.parseReturnMessageSetDeviceParam( data );
                if( success ){
                    setDeviceParam( C4Protocol.SAMPLE_RATE_MEASURE, sampleRateMeasuretimer, new DataListener() {

                        @Override
                        public void dataReceived(int identifier, byte[] data) {
                            boolean success = C4Protocol.parseReturnMessageSetDeviceParam( data );
                            if( success ){
                                setDeviceParam( C4Protocol.SAMPLE_RATE_TIME_BASE, timer1, new DataListener() {

                                    @Override
                                    public void dataReceived(int identifier,byte[] data) {
                                        if( !C4Protocol.parseReturnMessageSetDeviceParam( data ) )
                                            Log.e( TAG, "setDeviceParam( SAMPLE_RATE_TIME_BASE ) failed!" );
                                        // A rejected time base is only logged, and the follow-up
                                        // action still runs.
                                        if(runmethod != null)
                                            runmethod.run();

                                    }
                                });

                            }else
                                Log.e( TAG, "setDeviceParam( SAMPLE_RATE_MEASURE ) failed!" );

                        }
                    });

                }else
                    Log.e( TAG, "setDeviceParam( PACKAGE_SIZE ) failed!" );
            }
        });

    }


    @Override
    public void setSensorChannelMask(final int channelmask, final DataListener datalistener) {
        // The caller's listener receives the raw reply to the mask write unchanged.
        setDeviceParam( C4Protocol.CHANNELMASK, channelmask, datalistener);
    }

    @Override
    public void setDeviceParam( int[] param, int value, DataListener datalistener ){

        final int deviceparam[] = param;
        // param[0] is passed as the parameter identifier and param[1] as the third argument; the
        // reply is expected to be 6 bytes.
        byte bufferdata[] = C4Protocol.createMessageSetDeviceParam( deviceparam[0], value, deviceparam[1] );
        writeBuffer(createMessage(bufferdata,datalistener,getUnusedId(),6));
    }

    @Override
    public void setSensorRange(final int gain, final int range, DataListener datalistener ){
        byte[] arr = C4Protocol.createMessageSetSensorRange( gain, range );
        // Like setDeviceParam, this expects a 6-byte reply and tracks it only when a listener is
        // given.
        writeBuffer(createMessage(arr,datalistener,getUnusedId(),6));
    }

    @Override
    public void setSensorCommand(final int targetDevice, final int command){
        byte[] arr = C4Protocol.createMessageSetSensorCommand( targetDevice, command );
        // Sent without a listener, so any reply from the device is left unmatched.
        writeBuffer(createMessage(arr,null,getUnusedId(),0));
    }

    @Override
    public void getSensorCalibrationParameters(int channels, final DataListenerVariation2 datalistener){

        // Five values (A, B, C, trim B, trim MX) are requested for each channel, up to five
        // channels. Channels = 2 requests 10 values, any count above 5 is treated as 5, and 0 or
        // less sends an empty request.
        final ArrayList<Pair<Integer,Integer> > params = new ArrayList<Pair<Integer,Integer> >();
        if( channels > 0 ){
            params.add( C4Protocol.SU_CAL_A_CHANNEL1 );
            params.add( C4Protocol.SU_CAL_B_CHANNEL1 );
            params.add( C4Protocol.SU_CAL_C_CHANNEL1 );
            params.add( C4Protocol.SU_TRIM_B_CHANNEL1 );
            params.add( C4Protocol.SU_TRIM_MX_CHANNEL1 );
        }
        if( channels > 1 ){
            params.add( C4Protocol.SU_CAL_A_CHANNEL2 );
            params.add( C4Protocol.SU_CAL_B_CHANNEL2 );
            params.add( C4Protocol.SU_CAL_C_CHANNEL2 );
            params.add( C4Protocol.SU_TRIM_B_CHANNEL2 );
            params.add( C4Protocol.SU_TRIM_MX_CHANNEL2 );
        }
        if( channels > 2 ){
            params.add( C4Protocol.SU_CAL_A_CHANNEL3 );
            params.add( C4Protocol.SU_CAL_B_CHANNEL3 );
            params.add( C4Protocol.SU_CAL_C_CHANNEL3 );
            params.add( C4Protocol.SU_TRIM_B_CHANNEL3 );
            params.add( C4Protocol.SU_TRIM_MX_CHANNEL3 );
        }
        if( channels > 3 ){
            params.add( C4Protocol.SU_CAL_A_CHANNEL4 );
            params.add( C4Protocol.SU_CAL_B_CHANNEL4 );
            params.add( C4Protocol.SU_CAL_C_CHANNEL4 );
            params.add( C4Protocol.SU_TRIM_B_CHANNEL4 );
            params.add( C4Protocol.SU_TRIM_MX_CHANNEL4 );
        }
        if( channels > 4 ){
            params.add( C4Protocol.SU_CAL_A_CHANNEL5 );
            params.add( C4Protocol.SU_CAL_B_CHANNEL5 );
            params.add( C4Protocol.SU_CAL_C_CHANNEL5 );
            params.add( C4Protocol.SU_TRIM_B_CHANNEL5 );
            params.add( C4Protocol.SU_TRIM_MX_CHANNEL5 );
        }

        getSensorUnitParamsSetF( params, new DataListenerVariation1 (){

            @Override
            public void dataReceived( ArrayList<?>  data ){
                // An empty or null result never reaches datalistener, so the caller gets no
                // callback at all in that case.
                if( data != null && data.size() > 0 )
                    datalistener.dataReceived( (ArrayList<Pair<Integer,Float> >)data );
            }
        });
    }

    @Override
    public void getWirelessLinkVersionInfo(final DataListener datalistener) {
        // The empty payload is sent with an expected reply of 10 bytes.
        byte[] arr  = {};
        writeBuffer(createMessage(arr,datalistener,getUnusedId(),10));
    }

    private void getSensorUnitParamsSetF(final ArrayList<Pair<Integer,Integer> > params, final DataListenerVariation1 listener ){
        // The request is built in a 255-byte scratch array, and only the first size bytes are
        // copied out to be sent.
        final byte[] bytearr = new byte[ 255 ];
        final int size = C4Protocol.createMessageGetSensorUnitParamsSet( bytearr, params  );
        final byte[] data = new byte[ size ];
        for( int i = 0; i < size; i++ )
            data[ i ] = bytearr[ i ];
        int returnparamcount = 0;
        // The reply size is the sum of every pair's second value. Ten parameters whose second
        // values are 4 each give 40.
        for( Pair<Integer,Integer> p0 : params )
            returnparamcount += p0.second;
        final int returnbytecount = returnparamcount;

        writeBuffer(createMessage(data,new DataListener() {
            @Override
            public void dataReceived(int identifier, byte[] data)
            {
                ArrayList<Pair<Integer,Float> > returnvals = C4Protocol.parseMessageGetSensorUnitParamsSetF( data, params, returnbytecount );
                listener.dataReceived( returnvals );
            }},getUnusedId(),size + returnbytecount));
    }


    @Override
    public void setEnergySensorRange(final byte[] data, DataListener datalistener ){

        byte[] arr = C4Protocol.createMessageSetSensorEnergyRange( data );
        // Uses the same 6-byte reply size as the other setters, so the listener is registered only
        // when it is non-null.
        writeBuffer(createMessage(arr,datalistener,getUnusedId(),6));
    }


    @Override
    public void setSensorOperationMode(int sensorOperationMode,DataListener datalistener ) {
        // Uses CHANNEL_INDEPENDENT as the target for the two-argument form.
        setSensorOperationMode( C4Protocol.CHANNEL_INDEPENDENT, sensorOperationMode, datalistener );
    }
    @Override
    public void setSensorOperationMode(int target, int sensorOperationMode,DataListener datalistener) {
        // When the connection is not open, nothing is sent and the listener is never called.
        if(client!=null && client.getReadyState() == WebSocket.READYSTATE.OPEN) {
            final byte[] startstop = {};
            writeBuffer(createMessage(startstop, datalistener, getUnusedId(), 6));
        }
    }

    @Override
    public byte[] createMessage(byte[] content, DataListener dataListener, int identifier,  int responsesize) {
        //identifier: Message tags are simply a 8-bit number which is used to group communications
        //input: identifier & responsesize
        byte[] packet;
        // The listener is registered before the frame is sent, so a fast reply still finds it. A
        // second registration under the same tag replaces the first one.
        if (responsesize > 0 && dataListener != null)
            requests.put(identifier, dataListener);

        StringBuilder sb = new StringBuilder();
        sb.append(identifier).append("</id>").append("<data>");
        String message = sb.toString();

        StringBuilder sb2 = new StringBuilder();
        sb2.append("</data>").append("<expect>").append(responsesize).append("</expect>");
        String epilog = sb2.toString();

        // All three parts are copied into a single array, sized to their combined length.
        packet= ByteBuffer.wrap(new byte[message.length() + content.length+epilog.length()]).put(message.getBytes()).put(content).put(epilog.getBytes()).array();
        final StringBuilder stringBuilder = new StringBuilder(packet.length * 2);


        for (final byte b : content) {
            stringBuilder.append(String.format("", b));
        }

        // Logs the framing text around the payload for every outgoing frame.
        Log.i(">>>>>>>>", "Send :"+message+stringBuilder.toString()+epilog);
        return packet;
    }

    @Override
    public Integer getUnusedId() {
        // Walks down from the last tag, skipping tags still waiting for a reply, and wraps from
        // below 100 back to 254. If 254 and 253 are pending, this returns 252.
        while (requests.indexOfKey(currentkey) != -1) {
            currentkey--;
            if(currentkey <100)
                currentkey =254;
        }
        return currentkey;
    }

    @Override
    public boolean writeBuffer(byte[] content) {
        try {
            // Each send first blocks the calling thread for 250 ms, so a rate change with three
            // chained writes takes at least 750 ms before the follow-up command.
            Thread.sleep(250);
            client.send(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stays null until the first connect attempt and is replaced on every later attempt.
     */
    private WebSocketClient client;

    @Override
     public void createClientConnection(final ConnectionStatusListener listener ) {
         try {

             // Serves as the byte pattern that isStopPacketAtPosition compares against.
             final byte[] startstop = {};

             final URI address = new URI("ws://"+host+":"+port+"/");
             final Draft_17 draft = new Draft_17();
             final Hashtable<String, String> header= new Hashtable<String, String>();
             // Requests the "aldelix-tunnel" subprotocol in the handshake.
             header.put("Sec-WebSocket-Protocol","aldelix-tunnel");

            client = new WebSocketClient(address, draft, header, 0) {

                // Gathers type B data across frames, so a package split over two messages can be
                // parsed once its end arrives. Between frames it stays in write mode after
                // compact; onOpen empties it.
                ByteBuffer buffer = ByteBuffer.allocateDirect(2048*1024);//2 MB buffer for fragmented chunk data

                // Scratch space for one sample of channel values, two bytes per channel, resized
                // on each data frame.
                byte data[];
                double[] values;

                int  sensorchannels =1;
                // Toggled by START_STOP_ACKNOWLEDGE packages in parseRecordedPackages. While a
                // start is confirmed and no stop has followed, every untagged frame goes down the
                // type B path.
                boolean startconfirmed=false;
                boolean stopconfirmed=false;

                @Override
                public void onClose(int i, String s, boolean b) {
                    // Only the UI is notified; nothing here tries to reconnect.
                    interfaceupdate.onSensorConnectionClosed();
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Error with the Websocket Connection: ", e);
                }

                @Override
                public void onMessage(String s) {
                    interfaceupdate.setStatus("Received: " +s);
                }

                @Override
                public void onMessage(ByteBuffer bytes) {

                    // Byte 1 is read as an unsigned tag from 0 to 255, and byte 2 is the packet
                    // type. Absolute gets leave the buffer's position at 0 for the later put.
                    int identifier = bytes.get( 1 ) & 0xff;//the significant bit is skipped
                    byte code = bytes.get(2);

                    if(code!=C4Protocol.READ_PACKAGE_TYPE_A){
                        final StringBuilder stringBuilder = new StringBuilder(bytes.array().length * 2);
                        for (final byte b : bytes.array()) {
                            stringBuilder.append(String.format("", b));
                        }
                        Log.i("<<<<<<<<", "Rece :"+stringBuilder.toString());
                    }


                    // A hit means this frame answers a request registered by createMessage under
                    // the same tag.
                    DataListener datalistener = requests.get(identifier);

                    if(datalistener!=null){ //id packet found
                        byte[] data = bytes.array();
                        // Byte 1 is overwritten with the frame length minus the three header bytes
                        // before the listener sees it; a 10-byte frame gets 7.
                        data[1]=(byte)(bytes.limit()-3);
                        // The tag is still registered during this call, so a listener that sends a
                        // follow-up request, as the rate chain does, gets a different tag from
                        // getUnusedId. Its entry is therefore not the one removed below.
                        datalistener.dataReceived( identifier, data );

                        requests.remove( identifier );
                    }else {//if no id package received
                        // This also reroutes type A and event frames while recording is confirmed.
                        if(startconfirmed&&!stopconfirmed)
                            code=(byte)C4Protocol.READ_PACKAGE_TYPE_B;

                        switch (code){
                            case(byte)C4Protocol.READ_PACKAGE_TYPE_B:
                            case (byte)C4Protocol.START_STOP_ACKNOWLEDGE:
                                if(sensor == null)
                                    return;

                                sensorchannels=sensor.getChannelsCount(1);
                                data = new byte[sensorchannels * 2 ];
                                try{

                                    // Grows the limit so the whole frame fits. Past the 2 MB
                                    // capacity the exception is caught below and the frame is
                                    // lost.
                                    if(buffer.limit()<(buffer.position()+bytes.limit()))
                                        buffer.limit(buffer.position()+bytes.limit());

                                    buffer.put(bytes);

                                    // Consumes every complete package in the buffer and keeps any
                                    // incomplete tail for the next frame.
                                    parseRecordedPackages();

                                }
                                catch(RuntimeException ee){

                                    Log.e( TAG, "Lost package B", ee );

                                }
                                break;

                            case (byte)C4Protocol.READ_PACKAGE_TYPE_A:

                                // Live values are dropped while recording is set.
                                if(sensor == null || recording)
                                    return;


                                sensorchannels = sensor.getChannelsCount(1);
                                data = new byte[sensorchannels * 2 ];
                                // Live values start at offset 5, two bytes per channel; with 3
                                // channels they are bytes 5 to 10.
                                bytes.position(5);
                                bytes.get(data, 0, sensorchannels * 2);
                                try{

                                    values = sensor.setChannelValues(data);
                                    // The chart receives its own copy of the values from each
                                    // frame.
                                    double[] val = new double[values.length];
                                    for(int i=0;i<values.length;i++)
                                        val[i]=values[i];
                                    // The condition reduces to "has a gate time that has not
                                    // passed yet", so gated sensors show nothing until the gate
                                    // time elapses.
                                    if(sensor.getHasGateTime() && (sensor.getHasGateTime()&&!sensor.isGateTimePassed()))
                                        return;
                                    // Live values are plotted with time 0.
                                    interfaceupdate.updateChart(0.0f,null,false, val);
                                }catch(RuntimeException ee){
                                    Log.e( TAG, "Lost package A", ee );
                                }
                                break;

                            case (byte)0x12:

                                if(bytes.get(5)==32){ // sensor event
                                    // The event code is read big-endian from bytes 6 and 7; bytes
                                    // 0x00 0x02 give 2.
                                    switch (((bytes.get(6) & 0xff) << 8) | (bytes.get(7) & 0xff)) {
                                        case (1): // sensor attached

                                            // When the reply to the ID request arrives, byte 6 is
                                            // taken as the new sensor identifier, idle mode is
                                            // stopped, and a matching sensor is created.
                                            DataListener idListener = new DataListener() {
                                                @Override
                                                public void dataReceived(int identifier, byte[] data) {
                                                    sensorid = data[6] & 0xff;
                                                    onStopIdleClicked(null);
                                                    setSensor(sensorid);
                                                    interfaceupdate.onSensorAttached(sensorid);

                                                    // Matches only the exact MeasureRightFragment class,
                                                    // not subclasses.
                                                    if(interfaceupdate.getClass().equals(MeasureRightFragment.class))
                                                        ((MeasureRightFragment) interfaceupdate).setAllSelected_channels();

                                                }
                                            };
                                            byte[] bytearr = new byte[7];
                                            C4Protocol.createMessageGetSensorUnitParam( bytearr, C4Protocol.SU_ID );
                                            // Expects the width of SU_ID plus 7 bytes in reply;
                                            // the sensor is only set up once that reply is routed
                                            // to idListener.
                                            writeBuffer(createMessage(bytearr,idListener,getUnusedId(),C4Protocol.SU_ID.second + 7));
                                            interfaceupdate.setStatus("Sensor was added");
                                            break;
                                        case (0): // sensor removed
                                            // Closes an open connection before clearing the
                                            // sensor, so later frames from this client are not
                                            // processed as data.
                                            onDisconnectClicked( null );
                                            removeSensor();
                                            interfaceupdate.setStatus("Sensor was removed");
                                            interfaceupdate.onCheckmarkButtonPressed();
                                            break;
                                        case (2): // start/stop measurement

                                            // Follows a start or stop started from the device side
                                            // by toggling local state and the UI. No command is
                                            // sent back.
                                            if(recording) {
                                                interfaceupdate.onCheckmarkButtonPressed();
                                                recording = false;
                                                sensor.afterRecordStopped();
                                            } else {
                                                interfaceupdate.onCheckmarkButtonGreen();
                                                recording = true;
                                                sensor.beforeRecordStart();
                                            }
                                            break;
                                    }
                                }
                                break;

                            default:
                                Log.i(TAG, "received packet of type " + code);
                                break;
                        }
                    }
                }

                // Compares the bytes from position onward with the startstop pattern, byte by
                // byte.
                private boolean isStopPacketAtPosition(ByteBuffer buffer, int position){
                    byte data[] = startstop;
                    for(int i =0 ;i<data.length; ++i){
                        if(buffer.get(position+i) != data[i]){
                            return false;
                        }
                    }
                    return true;
                }

                // Scans at most length bytes from firstposition without passing the limit. It
                // returns the first index that holds START_PACKAGE and matches the pattern, or -1
                // if there is none.
                private int foundStopPacketFromPosition(ByteBuffer buffer, int firstposition, int length){
                    for(int i =0; i < length; i++){
                        int checkposition = firstposition + i;
                        if(checkposition >= buffer.limit()){
                            break;
                        }
                        if(buffer.get(checkposition) == C4Protocol.START_PACKAGE && isStopPacketAtPosition(buffer,checkposition)){
                            return checkposition;
                        }
                    }
                    return -1;
                }

                private void parseRecordedPackages() {


                    // Switches to read mode over everything received so far; the loop uses
                    // absolute indexes from 0.
                    buffer.flip();
                    int validPosition = -1;

                    for(int i =0;i<buffer.limit();i++){

                        // Byte i+1 holds the package length minus 3, and byte i+2 the type. A
                        // length byte of 12 at i = 0 gives buffersize 15 and packageend 14.
                        if(buffer.get(i) == C4Protocol.START_PACKAGE && buffer.limit() > (i + 2)){// may be a false positive if the data contains 0x7D
                            int buffersize = buffer.get(i + 1) + 3;
                            byte code = buffer.get(i + 2);
                            int packageend = buffersize -1 + i;

                            // When the end marker is missing, parsing jumps to the next start
                            // marker found. If none exists and the package reaches past the data,
                            // the loop stops so the tail waits for more bytes. If the package fits
                            // but has the wrong end byte, it is still parsed.
                            if(!(packageend < buffer.limit() && buffer.get(packageend) == C4Protocol.STOP_PACKAGE)) {
                                // look for the next start marker behind this one
                                int newi = foundStopPacketFromPosition(buffer,i + 1,buffer.limit()-i-1 );
                                if(newi != -1){
                                    // Set one before newi, because the loop's i++ then lands
                                    // exactly on the new start marker.
                                    i = newi-1;
                                    continue;
                                }
                                if(packageend >= buffer.limit())
                                    break;
                            }

                            switch(code){
                                case (byte)C4Protocol.START_STOP_ACKNOWLEDGE:

                                    // Acknowledgements alternate, so the first one confirms a
                                    // start and the next one a stop.
                                    if(startconfirmed) {
                                        stopconfirmed = true;
                                        startconfirmed = false;
                                    } else {
                                        startconfirmed = true;
                                        stopconfirmed = false;
                                    }

                                    i=packageend;
                                    validPosition = i;
                                    break;

                                case (byte)C4Protocol.READ_PACKAGE_TYPE_B:

                                    // The index of the package's first sample, read little-endian
                                    // from bytes 5 to 8. Bytes 0x10 00 00 00 give 16, which at 100
                                    // Hz makes the first timestamp 0.16 s.
                                    int delta = (( buffer.get( i + 5 ) & 0xff) << 0) |
                                            (( buffer.get( i + 6 ) & 0xff) << 8) |
                                            (( buffer.get( i + 7 ) & 0xff) << 16) |
                                            (( buffer.get( i + 8 ) & 0xff) << 24);
                                    int ii = i + 9;
                                    int numberofsamples = 0;
                                    int myseriescount = sensorchannels;

                                    // Samples start at i+9 and take channels*2 bytes each, read
                                    // only while a whole sample fits before packageend. With
                                    // packageend = i+14 and 2 channels, exactly one sample is
                                    // read.
                                    for(;( ii + myseriescount * 2 ) <= packageend; ii += myseriescount * 2,numberofsamples++ ){

                                        buffer.position(ii);
                                        // The relative get uses the position set just before it
                                        // and advances the position, which is why the position is
                                        // reset on every sample.
                                        buffer.get(data) ;
                                        values = sensor.setChannelValues(data);

                                        if(!sensor.getHasGateTime() || (sensor.getHasGateTime() && sensor.isGateTimePassed())){
                                            double[] val = new double[values.length];
                                            for(int i2=0;i2<values.length;i2++)
                                                val[i2]=values[i2];
                                            // Each sample's time is its running index divided by
                                            // the stored rate in Hz.
                                            interfaceupdate.updateChart((delta + numberofsamples) / sampleRateMeasure, null, false, val);

                                        }
                                    }

                                    // If a start marker sits within the next channel-count bytes,
                                    // scanning resumes just before it; otherwise it continues
                                    // after the last sample.
                                    if(-1!=foundStopPacketFromPosition(buffer,ii,myseriescount)){
                                        ii=foundStopPacketFromPosition(buffer,ii,myseriescount)-1;
                                    }
                                    i = ii;
                                    // Marks the last byte consumed, so compact keeps only what
                                    // follows it.
                                    validPosition = i;
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                    // With nothing consumed, validPosition is -1 and position 0 keeps every byte.
                    // With 100 bytes consumed through index 59, compact moves the remaining 40
                    // bytes to the front and leaves position at 40, ready for the next put.
                    buffer.position(validPosition+1);
                    buffer.compact();

                }

                @Override
                public void onOpen(ServerHandshake serverHandshake) {

                    // Setting the limit to 0 also pulls the position back to 0, which drops any
                    // bytes left from an earlier connection.
                    buffer.limit(0);

                    // The first connection builds the sensor from the identifier given to the
                    // constructor; a reconnection keeps the existing sensor and only tells it
                    // about the new link.
                    if (sensor == null) {
                        setSensor(sensorid);
                    } else if (sensor != null) {
                        sensor.onAdapterConnected();
                    }
                    if(listener != null)
                        listener.onStatusChanged("success");
                }
            };
         } catch (URISyntaxException e) {
             e.printStackTrace();
         }
     }

    @Override
    public void updateNumberOfVisibleChannels(int mask) {
        interfaceupdate.updateNumberOfVisibleChannels(mask);
    }

    @Override
    public int getNumberOfChannelsToDisplay() {
        // Timer counter sensors report their own visible channel count; every other sensor uses
        // getChannelsCount(0) rather than the count of 1 used for parsing.
        int number = 0;
        if( sensor != null ) {
            if (sensorid==18){
                number = ((TimerCounterSensor) sensor).getNumberOfVisibleChannels();
            }
            else {
                number =  sensor.getChannelsCount( 0 );}
        }

        return number;
    }

    @Override
    public double getSampleRateInHz() {
        // A rate of 0 counts as unset, so after a rate of 0 is chosen this returns the sensor's
        // default, or 1 when there is no sensor, and stores that value.
        if(sampleRateMeasure==0){
            if(sensor!=null)
                sampleRateMeasure=(float) sensor.getDefaultSampleRate();
            else
                sampleRateMeasure=1;
        }
        return sampleRateMeasure;
    }

    public  String getDeviceMAC()
    {

        return device.getDeviceMAC();
    }

    @Override
    public String getCurentFrequency() {

        // Converts the app-wide sample rate, not this adapter's sampleRateMeasure, through
        // SWRAdapter's lookup.
        return (SWRAdapter.getFreq2ValEquivalentWiLi(MainApplication.getMainApplication().getSampleRateInHz()));
    }
}
