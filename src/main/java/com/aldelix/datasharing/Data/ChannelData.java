/*
 * Holds one channel of a shared measurement message: header byte counts, the seven short text
 * fields, the fields carried in XML, the raw metadata and payload bytes, and the decoded sample
 * lists. Each setter stores its argument and returns the same instance, so DataSharingMessage
 * fills an object by successive calls and later reads it back through the getters when writing or
 * parsing the binary stream. The class computes and checks nothing, so each length matches its
 * string and the two sample lists match in size only if the code filling the object makes them so.
 */
package com.aldelix.datasharing.Data;

import java.util.ArrayList;

public class ChannelData {


    /**
     * DataSharingMessage writes this as an 8-byte field covering the text fields, the XML block
     * and the payload but not the 44-byte header; the reader adds it to headerSize to find where
     * the next channel starts.
     */
    private long lengthBody; // whole length of the body, inkl. MetaData

    /**
     * These seven counts are byte lengths, not character counts, and travel as 4-byte header
     * fields; the reader cuts the run-together text fields apart by them alone, so a count that
     * disagrees with its string shifts every later field.
     */
    private long lengthUnit; // length of e.g. "m/s^2"
    private long lengthSymbol; // length of e.g. "acc"
    private long lengthName; // length of e.g. "sensor.simulation"
    private long lengthTime; // length of e.g. "2020-10-26 16:05:27.073"
    private long lengthKind; // length of e.g. "measurement"
    private long lengthUserName; //  user name
    private long lengthTimebase; // length of e.g. "ms"
    /**
     * Byte count of the XML block after the text fields; the reader takes exactly this many bytes
     * before the payload.
     */
    private long lenghtMetaData; // length of MetaData (in superordinated Metadata)
    /**
     * Number of channels that follow this one in the same stream; 0 marks the last and ends the
     * read loop, e.g. three channels carry 2, 1 and 0.
     */
    private long messagesLeft;

    /**
     * Set only when reading, as an absolute offset: for the second channel it includes the whole
     * first channel, not just 44 header bytes.
     */
    private long headerSize;  // offset in the stream where the header ends

    /**
     * The reader derives the payload length as lengthBody minus this value.
     */
    private long AllMeta; // length of QuasiMetaData plus MetaData

    private String unit; // m/s^2
    private String symbol; // acc
    private String name; // sensor simulation
    private String time; // timestamp
    private String kind; // measurement
    private String userName;
    private String timeBase; // ms
    /**
     * These five travel as XML elements rather than as counted text, so they have no length
     * fields.
     */
    private String sensorID;
    private String color;
    private String RateInHz;
    private String Title;
    private String Device;


    /**
     * Raw bytes cut from a received stream; the sending side builds its XML from the string fields
     * and leaves this unset.
     */
    private byte []metaData;
    /**
     * Received payload bytes: little-endian floats, all timestamps first, then all values.
     */
    private byte []payload;


    /**
     * Parallel lists, index n of each being one sample. Setters keep the given list and getters
     * hand back that same object, so changes through either reference show in both.
     */
    ArrayList<Float> timeStamps;
    ArrayList<Float> values;

    public long getLengthBody() {
        return lengthBody;
    }

    public ChannelData setLengthBody(long lengthBody) {
        this.lengthBody = lengthBody;
        return this;
    }

    public long getLengthUnit() {
        return lengthUnit;
    }

    public ChannelData setLengthUnit(long lengthUnit) {
        this.lengthUnit = lengthUnit;
        return this;
    }

    public long getLengthSymbol() {
        return lengthSymbol;
    }

    public ChannelData setLengthSymbol(long lengthSymbol) {
        this.lengthSymbol = lengthSymbol;
        return this;
    }

    public long getLengthName() {
        return lengthName;
    }

    public ChannelData setLengthName(long lengthName) {
        this.lengthName = lengthName;
        return this;
    }

    public long getLengthTime() {
        return lengthTime;
    }

    public ChannelData setLengthTime(long lengthTime) {
        this.lengthTime = lengthTime;
        return this;
    }

    public long getLengthKind() {
        return lengthKind;
    }

    public ChannelData setLengthKind(long lengthKind) {
        this.lengthKind = lengthKind;
        return this;
    }

    public long getLengthUserName() {
        return lengthUserName;
    }

    public ChannelData setLengthUserName(long lengthUserName) {
        this.lengthUserName = lengthUserName;
        return this;
    }

    public long getLengthTimebase() {
        return lengthTimebase;
    }

    public ChannelData setLengthTimebase(long lengthTimebase) {
        this.lengthTimebase = lengthTimebase;
        return this;
    }

    public long getLenghtMetaData() {
        return lenghtMetaData;
    }

    public ChannelData setLenghtMetaData(long lenghtMetaData) {
        this.lenghtMetaData = lenghtMetaData;
        return this;
    }

    public long getMessagesLeft() {
        return messagesLeft;
    }

    public ChannelData setMessagesLeft(long messagesLeft) {
        this.messagesLeft = messagesLeft;
        return this;
    }

    public long getHeaderSize() {
        return headerSize;
    }

    public ChannelData setHeaderSize(long headerSize) {
        this.headerSize = headerSize;
        return this;
    }

    public long getAllMeta() {
        return AllMeta;
    }

    public ChannelData setAllMeta(long allMeta) {
        AllMeta = allMeta;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public ChannelData setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public String getSymbol() {
        return symbol;
    }

    public ChannelData setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public String getName() {
        return name;
    }

    public ChannelData setName(String name) {
        this.name = name;
        return this;
    }

    public String getTime() {
        return time;
    }

    public ChannelData setTime(String time) {
        this.time = time;
        return this;
    }

    public String getKind() {
        return kind;
    }

    public ChannelData setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ChannelData setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getTimeBase() {
        return timeBase;
    }

    public ChannelData setTimeBase(String timeBase) {
        this.timeBase = timeBase;
        return this;
    }

    public byte[] getMetaData() {
        return metaData;
    }

    public ChannelData setMetaData(byte[] metaData) {
        this.metaData = metaData;
        return this;
    }

    public byte[] getPayload() {
        return payload;
    }

    public ChannelData setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public String getSensorID() {
        return sensorID;
    }

    public ChannelData setSensorID(String sensorID) {
        this.sensorID = sensorID;
        return this;
    }

    public String getColor() {
        return color;
    }

    public ChannelData setColor(String color) {
        this.color = color;
        return this;
    }

    public String getRateInHz() {
        return RateInHz;
    }

    public ChannelData setRateInHz(String rateInHz) {
        RateInHz = rateInHz;
        return this;
    }

    public String getTitle() {
        return Title;
    }

    public ChannelData setTitle(String title) {
        Title = title;
        return this;
    }

    public String getDevice() {
        return Device;
    }

    public ChannelData setDevice(String device) {
        Device = device;
        return this;
    }

    public ArrayList<Float> getTimeStamps() {
        return timeStamps;
    }

    public ChannelData setTimeStamps(ArrayList<Float> timeStamps) {
        this.timeStamps = timeStamps;
        return this;
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    public ChannelData setValues(ArrayList<Float> values) {
        this.values = values;
        return this;
    }
}
