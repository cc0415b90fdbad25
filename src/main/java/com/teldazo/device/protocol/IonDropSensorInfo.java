/*
 * Reports ion-sensor state for one device under a caller-chosen tag such as DATA_TYPE_DROP_STATE
 * or DATA_TYPE_DEMARCATED_ION_LIST. The three constructors fill either nothing extra, a drop state
 * or a list of ion entries. All fields are read-only after construction.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;
import java.util.ArrayList;

public class IonDropSensorInfo extends AbstractSensor implements Serializable {
    private int dropState = 0;
    private ArrayList<Integer> demarcatedIonList = null;
    private String deviceID = "";

    /**
     * The drop state stays 0 and the list stays empty.
     */
    public IonDropSensorInfo(int dataType, String deviceID) {
        super(dataType);
        this.demarcatedIonList = new ArrayList<Integer>();
        this.deviceID = deviceID;
    }

    public IonDropSensorInfo(int dataType, String deviceID, int dropState) {
        super(dataType);
        this.demarcatedIonList = new ArrayList<Integer>();
        this.deviceID = deviceID;
        this.dropState = dropState;
    }

    /**
     * The list is stored by reference and is null if the caller passes null. The other two
     * constructors always create an empty list.
     */
    public IonDropSensorInfo(int dataType, String deviceID, ArrayList<Integer> demarcatedIonList) {
        super(dataType);
        this.demarcatedIonList = demarcatedIonList;
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public ArrayList<Integer> getDemarcatedIonList() {
        return demarcatedIonList;
    }

    public int getDropState() {
        return dropState;
    }
}
