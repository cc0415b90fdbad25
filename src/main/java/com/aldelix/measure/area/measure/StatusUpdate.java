/*
 * Callback interface through which measurement code pushes status text, sensor ids, connection
 * events, button state and chart points to the UI. Chart updates take time, sensor ids and varargs
 * readings.
 */
package com.aldelix.measure.area.measure;

import com.aldelix.measure.SWRBluetoothActivity;

public interface StatusUpdate
{
    void updateNumberOfVisibleChannels(int position);
    void setStatus(String status);
    void onSensorConnectionClosed();
    void onSensorAttached(int uniqueId);
    void setSensorId(int id);
    void refreshButtons();
    void updateChart(double time, Integer[] sensorId, boolean blank, double... data);
    void updateChart(double time, Integer[] sensorId, SWRBluetoothActivity.SWRConnectionStatus status, boolean scale, double... data);
    void onCheckmarkButtonGreen();
    void onCheckmarkButtonPressed();
}
