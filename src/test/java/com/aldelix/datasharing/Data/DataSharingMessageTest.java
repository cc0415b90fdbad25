/*
 * Tests the binary form of a data-sharing message. A two-channel measurement is saved as XML and
 * written through DataSharingMessage.write2BAS into bytes. The tests then either read fields at
 * fixed little-endian offsets or read the bytes back into an AppMeasurementData. encode and decode
 * are the two halves of that round trip.
 */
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The data-sharing message: its wire layout, and a measurement going through it and back. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataSharingMessageTest {
    /**
     * Local time with a 24-hour HH field, the same pattern the message carries. Parsing it gives
     * the epoch millis that the saved measurement's date holds.
     */
    private static final SimpleDateFormat LOCAL = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    /** Sensor names come through the main screen's assets; it is opened once, as a process does. */
    @Before
    public void mainScreen() throws Exception {
        // getMainActivity is null only while no earlier test of the process has built the screen,
        // so the slow start-up runs once.
        if (MainApplication.getMainActivity() == null)
            DataSharingTest.mainScreen(false);
    }

    private static byte[] encode(String time) throws Exception {
        // The XML goes to a temporary file because AppMeasurementData is built from a file here;
        // the date is the parsed time in epoch millis.
        File file = DataSharingTest.save(File.createTempFile("MEAS_", ".xml"), DataSharingTest.measurement(LOCAL.parse(time).getTime()));
        return new DataSharingMessage(new AppMeasurementData(file)).write2BAS().toByteArray();
    }

    private static AppMeasurementData decode(byte[] bytes) {
        // The bytes are handed over inside a ByteArrayOutputStream, the form the
        // DataSharingMessage constructor takes for reading.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(bytes, 0, bytes.length);
        return new AppMeasurementData(new DataSharingMessage(stream));
    }

    /**
     * Each channel: a 44-byte little-endian header (body length, seven string lengths, metadata
     * length, channels left down to 0), its strings, metadata and payload: all timestamps, then all
     * values, as little-endian floats. The time goes as "yy-MM-dd HH:mm:ss".
     */
    @Test
    public void channelsFollowEachOtherInTheWireLayout() throws Exception {
        byte[] bytes = encode("25-12-08 16:05:27");
        ByteBuffer wire = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

        // Offset 40 holds the number of channels still to follow: the first of two channels says
        // 1.
        assertEquals(1, wire.getInt(40));
        // The first string length, at offset 8, is the byte length of °C in UTF-8, not its
        // character count.
        assertEquals("°C".getBytes("UTF-8").length, wire.getInt(8));
        // The second header starts after the first header's 44 bytes plus its body length, an
        // 8-byte long at offset 0.
        int second = 44 + (int) wire.getLong(0);
        assertEquals(0, wire.getInt(second + 40));
        // The second body runs exactly to the end, so nothing trails the last channel.
        assertEquals(bytes.length, second + 44 + wire.getLong(second));
        // With timestamps first and values after, the last four floats are 0.0, 0.5, 1.5 and 5.25.
        // So 12 bytes from the end sits the second timestamp 0.5, and the last float is the last
        // value 5.25.
        assertEquals(0.5f, wire.getFloat(bytes.length - 12), 0f);
        assertEquals(5.25f, wire.getFloat(bytes.length - 4), 0f);
        // The time is the fourth string. It starts after the header and the first three strings,
        // whose lengths are at offsets 8, 12 and 16, and its own length is at offset 20.
        int time = 44 + wire.getInt(8) + wire.getInt(12) + wire.getInt(16);
        assertEquals("25-12-08 16:05:27", new String(bytes, time, wire.getInt(20), "UTF-8"));
    }

    @Test
    public void measurementComesBackFromTheMessage() throws Exception {
        // at noon and in the afternoon: the hour must not turn on a 12-hour clock
        for (String time : new String[]{"25-12-08 12:05:27", "25-12-08 16:05:27"}) {
            AppMeasurementData back = decode(encode(time));

            // The date comes back as epoch millis in text form, equal to the parsed local time,
            // for both the noon and the afternoon hour.
            assertEquals(String.valueOf(LOCAL.parse(time).getTime()), back.getDate());
            assertEquals("Ben", back.getAuthor());
            // The title's XML escapes from the saved file come back as plain characters.
            assertEquals("Pendel <1> & 2", back.getTitle());
            assertEquals("Robo", back.getDevice());
            assertEquals("2", back.getRateInHz());
            assertEquals("2", back.getChannelsQtChannels());
            assertEquals("U", back.getChannels().get(1).getName());
            assertEquals("°C", back.getChannels().get(0).getMUnit());
            assertEquals("[0;0.0;21.5][1;0.5;22.25]", back.getChannels().get(0).getPayload());
            assertEquals("[0;0.0;1.5][1;0.5;5.25]", back.getChannels().get(1).getPayload());
            // each channel keeps its own sensor
            assertEquals("3", back.getChannels().get(0).getSensorID());
            assertEquals("2", back.getChannels().get(1).getSensorID());
            assertEquals("Voltage", back.getChannels().get(1).getSensorName());
            assertEquals("#0000ff", back.getSeries().get(1).getLineColor());
        }
    }

    /** A message cut short keeps the channels read before the cut. */
    @Test
    public void cutMessageKeepsTheWholeChannels() throws Exception {
        byte[] bytes = encode("25-12-08 09:00:00");
        // Dropping the last 10 bytes cuts into the second channel's float payload, so only the
        // first channel is rebuilt.
        AppMeasurementData back = decode(Arrays.copyOf(bytes, bytes.length - 10));

        assertEquals(1, back.getChannels().size());
        assertEquals("[0;0.0;21.5][1;0.5;22.25]", back.getChannels().get(0).getPayload());
    }
}
