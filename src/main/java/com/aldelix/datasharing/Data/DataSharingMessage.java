/*
 * Converts measurement channels to and from a flat binary stream, one message per channel laid end
 * to end. Each message is a 44-byte little-endian header of lengths and a remaining-message count,
 * then the seven text fields whose lengths the header gives, a small XML block of five tags, and a
 * payload of little-endian floats. One public constructor builds ChannelData from an
 * AppMeasurementData for write2BAS to serialize; the other parses such a stream back into
 * ChannelData, returned by getChannelDataArray. Failures are printed and swallowed, leaving the
 * channels completed so far.
 */
package com.aldelix.datasharing.Data;

import android.util.Log;
import android.util.Xml;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.sensors.Sensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class DataSharingMessage {

    /**
     * Set only by the parsing constructor, and it must be assigned before the first putByteBuffer
     * call, which reads from it.
     */
    private byte[] streamBytes = null;
    /**
     * Filled in channel or stream order; write2BAS emits it in that order, so messagesLeft counts
     * stay descending.
     */
    private ArrayList<ChannelData> channelDataArray = new ArrayList<>();
    private final String TAG = "DataSharingMessage ";


    //XML
    private static final String nameSpace = null;
    private static final String XMLsensorID = "sensor";
    private static final String XMLcolor = "color";
    private static final String XMLRateInHz = "RateInHz";
    private static final String XMLTitle = "Title";
    private static final String XMLDevice = "Device";


    private static final String XMLencoding = "UTF-8";
    /**
     * Names of currently open XML elements, innermost last; recreated per channel so tags left
     * open in one block do not carry into the next.
     */
    private ArrayList<String> xmlStack = null;
    private XmlPullParser parser = null;

    /**
     * Channel i gets messagesLeft = size - 1 - i, so the last gets 0 and a reader stops there.
     * Each text field is stored with its encoded byte count, the XML is serialized once to measure
     * it, and the payload text is parsed into floats. Any exception, such as a non-numeric sensor
     * ID in Integer.parseInt, ends the loop; channels already added stay.
     */
    public DataSharingMessage(AppMeasurementData data){
        this();
        try {
            for (int i = 0; i < data.getChannels().size(); i++) {
                ChannelData channelData = new ChannelData();
                channelData.setMessagesLeft(data.getChannels().size() -1 - i);

                //QuasiMetaData
                byte[] tmparr = new String(data.getChannels().get(i).getMUnit().getBytes(), "UTF-8").getBytes();
                channelData.setUnit(new String(tmparr));
                channelData.setLengthUnit(tmparr.length);

                tmparr = new String(data.getChannels().get(i).getName().getBytes(), "UTF-8").getBytes();
                channelData.setSymbol(new String(tmparr));
                channelData.setLengthSymbol(tmparr.length);

                // The display name is looked up by the sensor ID, which must parse as an int.
                tmparr = new String(Sensor.getSensorName(Integer.parseInt(data.getChannels().get(i).getSensorID())).getBytes(), "UTF-8").getBytes();
                channelData.setName(new String(tmparr));
                channelData.setLengthName(tmparr.length);

                // A date that parses as a long is taken as epoch milliseconds and formatted with a
                // two-digit year; anything else is copied as given.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                try {
                    tmparr = new String(simpleDateFormat.format(new Date(Long.parseLong(data.getDate()))).getBytes(), "UTF-8").getBytes();
                }catch (NumberFormatException e){
                    tmparr = new String(data.getDate().getBytes(), "UTF-8").getBytes();
                }
                channelData.setTime(new String(tmparr));
                channelData.setLengthTime(tmparr.length);

                // Kind and time base are the same fixed text for every channel built here.
                tmparr = new String(new String("measurement").getBytes(), "UTF-8").getBytes();
                channelData.setKind(new String(tmparr));
                channelData.setLengthKind(tmparr.length);

                tmparr = new String(data.getAuthor().getBytes(), "UTF-8").getBytes();
                channelData.setUserName(new String(tmparr));
                channelData.setLengthUserName(tmparr.length);

                tmparr = new String(new String("ms").getBytes(), "UTF-8").getBytes();
                channelData.setTimeBase(new String(tmparr));
                channelData.setLengthTimebase(tmparr.length);

                //MetaData
                tmparr = new String(data.getChannels().get(i).getSensorID().getBytes(), "UTF-8").getBytes();
                // When devID2Nam returns something other than "XXXX", the sensor ID becomes "1"
                // followed by that name; otherwise the numeric ID is kept.
                if(!SWRAdapter.devID2Nam(Integer.parseInt(new String(tmparr))).equals("XXXX")){
                    tmparr = new String(("1" + SWRAdapter.devID2Nam(Integer.parseInt(new String(tmparr)))).getBytes(), "utf-8").getBytes();
                }
                channelData.setSensorID(new String(tmparr));

                // Series i supplies channel i's colour, so the series list must be at least as
                // long as the channel list.
                tmparr = new String(data.getSeries().get(i).getLineColor().getBytes(), "UTF-8").getBytes();
                channelData.setColor(new String(tmparr));

                tmparr = new String(data.getRateInHz().getBytes(), "UTF-8").getBytes();
                channelData.setRateInHz(new String(tmparr));

                tmparr = new String(data.getTitle().getBytes(), "UTF-8").getBytes();
                channelData.setTitle(new String(tmparr));

                tmparr = new String(data.getDevice().getBytes(), "UTF-8").getBytes();
                channelData.setDevice(new String(tmparr));

                // Serialized here only to learn its length; write2BAS serializes the same fields
                // again.
                ByteArrayOutputStream byteArrayMetaData = writeMetaData(channelData);
                channelData.setLenghtMetaData(byteArrayMetaData.toByteArray().length);

                //Payload
                String Payload = data.getChannels().get(i).getPayload().substring(1).replace("]", "");
                // After dropping the first character and every "]", the text is split on "[" and
                // each piece on ";", field 1 being the timestamp and field 2 the value:
                // "[x;12.5;0.3][x;13.0;0.4]" becomes "x;12.5;0.3[x;13.0;0.4", giving timestamps
                // 12.5, 13.0 and values 0.3, 0.4.
                String[] sublements = Payload.split("\\[");
                ArrayList<Float> timestamps = new ArrayList<>();
                ArrayList<Float> values = new ArrayList<>();
                for(int j = 0; j < sublements.length; j++){
                    String[] submultiplesub = sublements[j].split(";");
                    timestamps.add(Float.parseFloat(submultiplesub[1]));
                    values.add(Float.parseFloat(submultiplesub[2]));
                }
                channelData.setTimeStamps(timestamps);
                channelData.setValues(values);
                ByteArrayOutputStream byteArrayPayload = writePayload(channelData);
                // Counts payload bytes (8 per sample), the XML block and the seven text fields,
                // not the header; two samples, 60 XML bytes and 40 text bytes give 16 + 60 + 40 =
                // 116.
                channelData.setLengthBody(byteArrayPayload.toByteArray().length + channelData.getLenghtMetaData() +
                        channelData.getLengthKind() +
                        channelData.getLengthName() +
                        channelData.getLengthSymbol() +
                        channelData.getLengthTime() +
                        channelData.getLengthTimebase() +
                        channelData.getLengthUnit() +
                        channelData.getLengthUserName()
                );

                channelDataArray.add(channelData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chained from both public constructors, so each instance has one parser that readMetaDataXML
     * reuses for every channel.
     */
    private DataSharingMessage(){
        parser = Xml.newPullParser();
    }

    /**
     * Reads messages from offset 0 until one whose messagesLeft is 0, the only end marker; a
     * stream that ends early trips the bounds check in putByteBuffer, and that exception is caught
     * here with the finished channels already added.
     */
    public DataSharingMessage(ByteArrayOutputStream byteArrayOutputStream){
        this();
        try {
            long messagesLeft;
            long bodyLength;
            long lengthUnit;
            long lengthSymbol;
            long lengthName;
            long lengthTime;
            long lengthKind;
            long lengthUserName;
            long lengthTimebase;
            long lenghtMetaData;

            streamBytes = byteArrayOutputStream.toByteArray();

            //3.1 Header

            long pos = 0;
            do{
                //bodyLength
                ChannelData channelData = new ChannelData();
                // Header integers are little-endian; reversing the bytes lets ByteBuffer's default
                // big-endian getLong and getInt read them, e.g. 2C 00 00 00 becomes 00 00 00 2C,
                // read as 44.
                bodyLength = putByteBuffer(pos, 8, true).getLong();
                pos += 8;
                channelData.setLengthBody(bodyLength);

                //lengthUnit
                lengthUnit = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLengthUnit(lengthUnit);

                //lengthSymbol
                lengthSymbol = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLengthSymbol(lengthSymbol);

                //lengthName
                lengthName = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLengthName(lengthName);

                //lengthTime
                lengthTime = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLengthTime(lengthTime);

                //lengthKind
                lengthKind = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLengthKind(lengthKind);

                //lengthUserName
                lengthUserName = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLengthUserName(lengthUserName);

                //lengthTimebase
                lengthTimebase = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLengthTimebase(lengthTimebase);

                //lenghtMetaData
                lenghtMetaData = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setLenghtMetaData(lenghtMetaData);

                messagesLeft = putByteBuffer(pos, 4, true).getInt();
                pos += 4;
                channelData.setMessagesLeft(messagesLeft);

                // After the ten header fields pos is 8 + 9 * 4 = 44 bytes past the message start,
                // stored as an absolute offset.
                channelData.setHeaderSize(pos);


                //3.2 QuasiMetaData

                //Unit
                channelData.setUnit(new String(putByteBuffer(pos,channelData.getLengthUnit() ).array(), "UTF-8"));
                // Text fields sit back to back with no separators, so each is cut by its header
                // length alone and read without byte reversal.
                pos += channelData.getLengthUnit();

                //Symbol
                channelData.setSymbol(new String(putByteBuffer(pos,channelData.getLengthSymbol() ).array(), "UTF-8"));
                pos += channelData.getLengthSymbol();

                //Name
                channelData.setName(new String(putByteBuffer(pos,channelData.getLengthName() ).array(), "UTF-8"));
                pos += channelData.getLengthName();

                //Time
                channelData.setTime(new String(putByteBuffer(pos,channelData.getLengthTime() ).array(), "UTF-8"));
                pos += channelData.getLengthTime();

                //Kind
                channelData.setKind(new String(putByteBuffer(pos,channelData.getLengthKind() ).array(), "UTF-8"));
                pos += channelData.getLengthKind();

                //UserName
                channelData.setUserName(new String(putByteBuffer(pos,channelData.getLengthUserName() ).array(), "UTF-8"));
                pos += channelData.getLengthUserName();

                //TimeBase
                channelData.setTimeBase(new String(putByteBuffer(pos,channelData.getLengthTimebase() ).array(), "UTF-8"));
                pos += channelData.getLengthTimebase();

                //3.3 MetaData
                channelData.setMetaData(putByteBuffer(pos,channelData.getLenghtMetaData() ).array());
                String tmp = new String(channelData.getMetaData(), "UTF-8");
                pos += channelData.getLenghtMetaData();
                // Text plus XML bytes, e.g. 40 + 60 = 100.
                channelData.setAllMeta(pos - channelData.getHeaderSize() );

                // The rest of the body is payload: with a body of 116 and AllMeta 100, the next 16
                // bytes.
                channelData.setPayload(putByteBuffer(pos,channelData.getLengthBody() - channelData.getAllMeta() ).array());

                // Jumps from the header end rather than from pos, so the body length alone decides
                // where the next header begins.
                pos = channelData.getHeaderSize() + channelData.getLengthBody();

                // Fills the XML-derived fields and the sample lists from the raw bytes just cut.
                readMetaDataXML(channelData);
                readPayload(channelData);

                channelDataArray.add(channelData);

            }while(messagesLeft != 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks parse events, pushing a tag name on start, storing text under the innermost open tag,
     * and popping on a matching end tag. Namespaces are off, so names compare as written. The
     * stream is closed in finally even if parsing fails, and fields set before an error keep their
     * values.
     */
    private void readMetaDataXML(ChannelData channelData){

        xmlStack = new ArrayList<>();
        InputStream inputStream = new ByteArrayInputStream(channelData.getMetaData());

        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, XMLencoding);
            int type = 0;
            while((type = parser.next()) != XmlPullParser.END_DOCUMENT){
                switch(parser.getEventType()){
                    case XmlPullParser.START_TAG:{
                        openXMLTag();
                        break;
                    }
                    // Title is written as CDATA; listing CDSECT with TEXT handles it whether the
                    // parser reports it as text or as its own event.
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:{
                        setData(channelData);
                        break;
                    }
                    case XmlPullParser.END_TAG:{
                        closeXMLTag();
                        break;
                    }
                    default:{

                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                inputStream.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * First half of the bytes holds timestamps, second half values, four bytes per little-endian
     * float; 24 bytes give three of each from bytes 0-11 and 12-23. Trailing bytes beyond a
     * multiple of 8 are skipped: 10 bytes give one float from 0-3 and one from 4-7.
     */
    private void readPayload(ChannelData channelData){
        byte payloadbytes[] = channelData.getPayload();
        int lengthTimeStamp = payloadbytes.length/2;
        ArrayList<Float> timeStamps = new ArrayList<>();
        ArrayList<Float> values = new ArrayList<>();
        int i = 0;
        int payloadIncremetor = 0;
        for(i = 0; i < lengthTimeStamp/4; i++){
            // The top byte needs no mask since shifting by 24 drops its sign-extension bits; the
            // lower three are masked with 0xFF so a negative byte does not set higher bits.
            float value = Float.intBitsToFloat(
                    (payloadbytes[payloadIncremetor + 3] << 24) |
                            ((payloadbytes[payloadIncremetor + 2] & 0xFF) << 16 )|
                            ((payloadbytes[payloadIncremetor + 1] & 0xFF) << 8) |
                            ((payloadbytes[payloadIncremetor + 0] & 0xFF) << 0));
            payloadIncremetor = payloadIncremetor + 4;
            timeStamps.add(value);
        }

        // payloadIncremetor continues where the timestamps ended.
        for(i = 0; i < lengthTimeStamp/4; i++){
            float value = Float.intBitsToFloat(
                    (payloadbytes[payloadIncremetor + 3] << 24) |
                            ((payloadbytes[payloadIncremetor + 2] & 0xFF) << 16 )|
                            ((payloadbytes[payloadIncremetor + 1] & 0xFF) << 8) |
                            ((payloadbytes[payloadIncremetor + 0] & 0xFF) << 0));

            payloadIncremetor = payloadIncremetor + 4;
            values.add(value);
        }

        channelData.setTimeStamps(timeStamps);
        channelData.setValues(values);
    }

    /**
     * Assigns the current text to the field named by the innermost open tag. Text outside any
     * element makes the stack lookup throw, which the catch swallows; an unknown tag is only
     * logged.
     */
    private void setData(ChannelData channelData){
        try{
            // One ">" per nesting level, e.g. ">sensor" at depth 1: new char[n] holds n NUL
            // characters that replace turns into ">".
            Log.d("XMLParseData.", new String(new char[xmlStack.size()]).replace("\0", ">") + xmlStack.get(xmlStack.size() -1) );
            String text = parser.getText();
            if (text == null) {
                text = "";
            }
            switch(xmlStack.get(xmlStack.size() -1)){
                case XMLsensorID:
                    channelData.setSensorID(text);
                    break;
                case XMLcolor:
                    channelData.setColor(text);
                    break;
                case XMLRateInHz:
                    channelData.setRateInHz(text);
                    break;
                case XMLTitle:
                    channelData.setTitle(text);
                    break;
                case XMLDevice:
                    channelData.setDevice(text);
                    break;
                default:
                    Log.e("XMLParseError", parser.getName());
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void openXMLTag(){
        xmlStack.add(parser.getName());
    }

    /**
     * Pops only when the end tag matches the innermost open tag; a mismatch is logged and the
     * stack left unchanged.
     */
    private void closeXMLTag(){
        if(xmlStack.get(xmlStack.size() - 1).equals(parser.getName())){
            xmlStack.remove(xmlStack.size() -1);
        }else{
            Log.e("XMLParseError", parser.getName());

        }
    }

    /**
     * Copies length bytes from location into a new buffer, reversed when asked, and flips it so
     * reads start at index 0. The bounds test compares length against the bytes left rather than
     * adding location + length: a 50-byte stream with location 44 and length 8 fails since 8 > 6.
     * The buffer is allocated to exactly length bytes, so array() is just the copied range.
     */
    private ByteBuffer putByteBuffer(long location, long length, boolean reverse){
        if (location < 0 || length < 0 || location > streamBytes.length
                || length > streamBytes.length - location) {
            throw new IndexOutOfBoundsException("location " + location + ", length " + length
                    + " exceeds stream size " + streamBytes.length);
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate((int)length);
        byte[] byteArr = new byte[(int)length];
        if(reverse){
            for (int i = 0; i < length; i++){
                byteArr[(int) (length - 1 - i)] = streamBytes[(int)(i + location)];
            }
        }else {
            for (int i = 0; i < length; i++){
                byteArr[i] = streamBytes[(int)(i + location)];
            }
        }
        byteBuffer.put(byteArr);
        ((Buffer) byteBuffer).flip();
        return  byteBuffer;
    }

    private ByteBuffer putByteBuffer(long location, long length){
        return putByteBuffer(location, length, false);
    }

    /**
     * Emits header, text fields, XML and payload per channel in list order, the order the parsing
     * constructor reads; an exception stops the loop and the bytes written so far are returned.
     */
    public ByteArrayOutputStream write2BAS(){

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (ChannelData channelData : channelDataArray) {
                ByteArrayOutputStream byteArrayOutputStreamHeader = writeHeader(channelData);
                ByteArrayOutputStream byteArrayOutputStreamQuasiMetaData = writeQuasiMetaData(channelData);
                ByteArrayOutputStream byteArrayOutputStreamMetaData = writeMetaData(channelData);
                ByteArrayOutputStream byteArrayOutputStreamPayload = writePayload(channelData);

                outputStream.write(byteArrayOutputStreamHeader.toByteArray());
                outputStream.write(byteArrayOutputStreamQuasiMetaData.toByteArray());
                outputStream.write(byteArrayOutputStreamMetaData.toByteArray());
                outputStream.write(byteArrayOutputStreamPayload.toByteArray());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return outputStream;
    }

    /**
     * Body length takes 8 bytes and the other nine counts 4 each, 44 bytes in the order the reader
     * expects.
     */
    private ByteArrayOutputStream writeHeader(ChannelData channelData){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            output.write(val2byteArr(channelData.getLengthBody(), 8));
            output.write(val2byteArr((int)channelData.getLengthUnit(), 4));
            output.write(val2byteArr((int)channelData.getLengthSymbol(), 4));
            output.write(val2byteArr((int)channelData.getLengthName(), 4));
            output.write(val2byteArr((int)channelData.getLengthTime(), 4));
            output.write(val2byteArr((int)channelData.getLengthKind(), 4));
            output.write(val2byteArr((int)channelData.getLengthUserName(), 4));
            output.write(val2byteArr((int)channelData.getLengthTimebase(), 4));
            output.write(val2byteArr((int)channelData.getLenghtMetaData(), 4));
            output.write(val2byteArr((int)channelData.getMessagesLeft(), 4));

        }catch(Exception e){
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Little-endian: byte i holds bits 8i to 8i+7 of val, so 300 with length 4 gives 2C 01 00 00;
     * bits beyond length bytes are dropped.
     */
    private byte[] val2byteArr(long val, int length){
        byte byteArray[] = new byte[length];
        for(int i = 0; i < byteArray.length; i++){
            byteArray[i] = (byte)(val >> i*8);
        }
        return byteArray;
    }

    /**
     * Nothing separates the seven fields; only the header lengths let a reader split them again.
     */
    private ByteArrayOutputStream writeQuasiMetaData(ChannelData channelData){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            output.write(channelData.getUnit().getBytes("UTF-8"));
            output.write(channelData.getSymbol().getBytes("UTF-8"));
            output.write(channelData.getName().getBytes("UTF-8"));
            output.write(channelData.getTime().getBytes("UTF-8"));
            output.write(channelData.getKind().getBytes("UTF-8"));
            output.write(channelData.getUserName().getBytes("UTF-8"));
            output.write(channelData.getTimeBase().getBytes("UTF-8"));

        }catch (IOException e){
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Produces five sibling elements with no root and no XML declaration, as startDocument is not
     * called; Title goes into CDATA, the others as escaped text.
     */
    private ByteArrayOutputStream writeMetaData(ChannelData channelData){
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startTag(nameSpace, XMLsensorID);
            serializer.text(channelData.getSensorID());
            serializer.endTag(nameSpace, XMLsensorID);
            serializer.startTag(nameSpace, XMLcolor);
            serializer.text(channelData.getColor());
            serializer.endTag(nameSpace, XMLcolor);
            serializer.startTag(nameSpace, XMLRateInHz);
            serializer.text(channelData.getRateInHz());
            serializer.endTag(nameSpace, XMLRateInHz);
            serializer.startTag(nameSpace, XMLTitle);
            serializer.cdsect(channelData.getTitle());
            serializer.endTag(nameSpace, XMLTitle);
            serializer.startTag(nameSpace, XMLDevice);
            serializer.text(channelData.getDevice());
            serializer.endTag(nameSpace, XMLDevice);
            serializer.endDocument();

            output.write(writer.toString().getBytes());
        }catch (IOException e){
            e.printStackTrace();
        }

        return output;
    }
    /**
     * All timestamps first, then all values, each float's bits in little-endian order, so the
     * reader can split the bytes in half; that split lines up only if both lists have the same
     * length.
     */
    private ByteArrayOutputStream writePayload(ChannelData channelData){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            for (Float f : channelData.getTimeStamps()){
                int bits = Float.floatToIntBits(f);
                output.write(new byte[]{
                        (byte)(bits >> 0),
                        (byte)(bits >> 8),
                        (byte)(bits >> 16),
                        (byte)(bits >> 24)});
            }
            for (Float f : channelData.getValues()){
                int bits = Float.floatToIntBits(f);
                output.write(new byte[]{
                        (byte)(bits >> 0),
                        (byte)(bits >> 8),
                        (byte)(bits >> 16),
                        (byte)(bits >> 24)});
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ChannelData> getChannelDataArray() {
        return channelDataArray;
    }
}
