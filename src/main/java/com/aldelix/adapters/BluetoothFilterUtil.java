/*
 * Turns a scanned Bluetooth device into a BluetoothStateInfo carrying a display name, or returns
 * null when the device name gives no match.
 */
package com.aldelix.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Maps the bluetooth names of sensors to display names.
 */

public class BluetoothFilterUtil {
    public static BluetoothStateInfo filterDevice(Context context, BluetoothDevice result){
        BluetoothStateInfo bsi = null;
        String name = result.getName();
        // A null or empty name leaves bsi null, so the caller gets null for unnamed devices.
        if(name == null || name.isEmpty()){
            // NOP
        } else if ((name.substring(0,1).toUpperCase().equals("xW0") || name.substring(0,1).toUpperCase().equals("C")) && !name.toUpperCase().startsWith("C9")) {
            // Up to five leading characters, uppercased, are mapped through SWRAdapter; a result
            // equal to UNKNOWNSENSOR produces no entry.
            String klartext = SWRAdapter.devNam2Klartext ( name.substring ( 0, Math.min ( 5, name.length() ) ).toUpperCase() );
            if ( !klartext.equals ( SWRAdapter.UNKNOWNSENSOR ) ) {
                bsi = new BluetoothStateInfo ( klartext, result );
            }
        } else if((name.toUpperCase().startsWith("xW9")|| name.toUpperCase().startsWith("C9")) && name.length() > 5){
            // not yet calibrated sensor
            String preName = name.substring ( 0, 5 ).toUpperCase();
            // Example: name "C9000AB" gives preName "C9000" and addName "A", because the end index
            // stops one before the last character, so the display name becomes
            // "ble_not_calibratedA".
            String addName = name.substring (5, name.length() - 1);
            if(preName.equals ( "xW9000" )
                                                           || preName.equals ( "C9000" )) {
                bsi = new BluetoothStateInfo ( "ble_not_calibrated" + addName, result );
            }
        }
        return bsi;
    }
}
