/*
 * Holds one measurement channel's id, point count, name, unit, per-point payload strings, sensor
 * id and color, and can be passed between Android components as a Parcelable. writeToParcel and
 * the private Parcel constructor handle the fields in the same order, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.aldelix.measure.area.measure;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
    // Constructor
    public Channel() {
    }

    private String channel_id;
    private String qtMeasuringPoints;
    private String Name;
    private String MUnit;
    private String ID;
    private String[] Payload;
    private String SensorID;
    /**
     * A color value that stays 0 unless it is set.
     */
    private int color;

    // Constructor
    public Channel(String channel_id, String qtMeasuringPoints, String name, String MUnit, String ID, String[] payload, String sensorID, int color) {
        this.channel_id = channel_id;
        this.qtMeasuringPoints = qtMeasuringPoints;
        this.Name = name;
        this.MUnit = MUnit;
        this.ID = ID;
        this.Payload = payload;
        this.SensorID = sensorID;
        this.color = color;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    private Channel(Parcel p_in) {
        this.channel_id = p_in.readString();
        this.qtMeasuringPoints = p_in.readString();
        this.Name = p_in.readString();
        this.MUnit = p_in.readString();
        this.ID = p_in.readString();
        this.Payload = p_in.createStringArray();
        this.SensorID = p_in.readString();
        this.color = p_in.readInt();
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getQtMeasuringPoints() {
        return qtMeasuringPoints;
    }

    public void setQtMeasuringPoints(String qtMeasuringPoints) {
        this.qtMeasuringPoints = qtMeasuringPoints;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getMUnit() {
        return MUnit;
    }

    public void setMUnit(String MUnit) {
        this.MUnit = MUnit;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String[] getPayload() {
        return Payload;
    }

    public void setPayload(String[] payload) {
        // Stores the given array reference itself.
        this.Payload = payload;
    }

    public String getSensorID() {
        return SensorID;
    }

    public void setSensorID(String sensorID) {
        this.SensorID = sensorID;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel_id);
        dest.writeString(qtMeasuringPoints);
        dest.writeString(Name);
        dest.writeString(MUnit);
        dest.writeString(ID);
        dest.writeStringArray(Payload);
        dest.writeString(SensorID);
        dest.writeInt(color);
    }


    /**
     * Android looks up this static field by name to rebuild Channel objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Channel> CREATOR
            = new Parcelable.Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
