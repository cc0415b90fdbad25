package com.aldelix.datasharing.Data;

import com.aldelix.datasharing.Network.DataSharingTest;
import com.aldelix.measure.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The data-sharing message: its wire layout, and a measurement going through it and back. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataSharingMessageTest {
    private static final SimpleDateFormat LOCAL = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    /**
     * The sensor names are looked up through the main screen's assets; the screen is opened once,
     * as the app keeps it in static fields.
     */
    @Before
    public void mainScreen() throws Exception {
        if (MainApplication.getMainActivity() == null)
            DataSharingTest.mainScreen(false);
    }

    /** A measurement as the app saves it: a temperature and a voltage channel of two points. */
    private static AppMeasurementData measurement(long date) throws Exception {
        String channel = "<Channel id=\"%d\" qtMeasuringPoints=\"2\"><Name>%s</Name><MUnit>%s</MUnit><ID>%s</ID>"
                + "<Payload>%s</Payload><SensorID>%s</SensorID></Channel>";
        String xml = "<Measurement><Author>Ben</Author><Title>Pendel &lt;1&gt; &amp; 2</Title><Device>Robo</Device>"
                + "<Date>" + date + "</Date><RateInHz>2</RateInHz><DecimalSeparator>.</DecimalSeparator>"
                + "<XAxes><XAxis channelId=\"0\" id=\"1\" position=\"bottom\"><Name>Time</Name><MUnit>s</MUnit><ID>t</ID></XAxis></XAxes>"
                + "<Series><Serie channelId=\"1\" id=\"1\" xAxisID=\"1\" yAxisID=\"1\"><LineColor>#ff0000</LineColor></Serie>"
                + "<Serie channelId=\"2\" id=\"2\" xAxisID=\"1\" yAxisID=\"2\"><LineColor>#0000ff</LineColor></Serie></Series>"
                + "<Channels qtChannels=\"2\">"
                + String.format(channel, 1, "T", "°C", "T", "[0;0.0;21.5][1;0.5;22.25]", "3")
                + String.format(channel, 2, "U", "V", "U", "[0;0.0;1.5][1;0.5;5.25]", "3")
                + "</Channels></Measurement>";
        File file = File.createTempFile("MEAS_", ".xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes("UTF-8"));
        }
        return new AppMeasurementData(file);
    }

    private static byte[] encode(AppMeasurementData data) {
        return new DataSharingMessage(data).write2BAS().toByteArray();
    }

    private static AppMeasurementData decode(byte[] bytes) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(bytes, 0, bytes.length);
        return new AppMeasurementData(new DataSharingMessage(stream));
    }

    /**
     * Each channel is a 44-byte little-endian header (body length, seven string lengths, metadata
     * length, channels left, counting down to 0), then its strings, metadata and payload: all
     * timestamps, then all values, as little-endian floats. The time goes as "yy-MM-dd HH:mm:ss".
     */
    @Test
    public void channelsFollowEachOtherInTheWireLayout() throws Exception {
        long date = LOCAL.parse("25-12-08 16:05:27").getTime();
        byte[] bytes = encode(measurement(date));
        ByteBuffer wire = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

        long firstBody = wire.getLong(0);
        assertEquals(1, wire.getInt(40));
        assertEquals("°C".getBytes("UTF-8").length, wire.getInt(8));
        int second = 44 + (int) firstBody;
        assertEquals(0, wire.getInt(second + 40));
        assertEquals(bytes.length, second + 44 + wire.getLong(second));
        assertEquals(0.5f, wire.getFloat(bytes.length - 12), 0f);
        assertEquals(5.25f, wire.getFloat(bytes.length - 4), 0f);
        assertEquals("25-12-08 16:05:27", new DataSharingMessage(measurement(date)).getChannelDataArray().get(0).getTime());
    }

    /** Author, title, device, rate, channels with their units, points and colours come back. */
    @Test
    public void measurementComesBackFromTheMessage() throws Exception {
        // around noon and in the afternoon: the hour must not turn on the 12-hour clock
        for (String time : new String[]{"25-12-08 12:05:27", "25-12-08 16:05:27"}) {
            long date = LOCAL.parse(time).getTime();
            AppMeasurementData back = decode(encode(measurement(date)));

            assertEquals(String.valueOf(date), back.getDate());
            assertEquals("Ben", back.getAuthor());
            assertEquals("Pendel <1> & 2", back.getTitle());
            assertEquals("Robo", back.getDevice());
            assertEquals("2", back.getRateInHz());
            assertEquals("2", back.getChannelsQtChannels());
            assertEquals("U", back.getChannels().get(1).getName());
            assertEquals("°C", back.getChannels().get(0).getMUnit());
            assertEquals("[0;0.0;21.5][1;0.5;22.25]", back.getChannels().get(0).getPayload());
            assertEquals("[0;0.0;1.5][1;0.5;5.25]", back.getChannels().get(1).getPayload());
            assertEquals("3", back.getChannels().get(1).getSensorID());
            assertEquals("#0000ff", back.getSeries().get(1).getLineColor());
        }
    }

    /** A message cut short keeps the channels read before the cut. */
    @Test
    public void cutMessageKeepsTheWholeChannels() throws Exception {
        byte[] bytes = encode(measurement(LOCAL.parse("25-12-08 09:00:00").getTime()));
        AppMeasurementData back = decode(Arrays.copyOf(bytes, bytes.length - 10));

        assertEquals(1, back.getChannels().size());
        assertEquals("[0;0.0;21.5][1;0.5;22.25]", back.getChannels().get(0).getPayload());
    }
}
