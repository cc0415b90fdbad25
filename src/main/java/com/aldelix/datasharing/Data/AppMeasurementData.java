/*
 * Holds one measurement as plain strings: header fields, one x-axis, a list of series and a list
 * of channels. The data is filled either from a DataSharingMessage or by parsing a measurement XML
 * file with DOM, and writeXML serializes it back to XML. The write helpers openTag, writeTag and
 * closeTag share the serializer field and xmlStack, so every openTag must be matched by exactly
 * one closeTag in nesting order. Series and channels are paired by list position: the i-th serie
 * and the i-th channel describe the same data column.
 */
package com.aldelix.datasharing.Data;

import android.util.Pair;
import android.util.Xml;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.sensors.Sensor;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class AppMeasurementData {
	private static final String CP = "";
	/**
	 * A null namespace makes the serializer write plain tag and attribute names with no namespace
	 * prefix.
	 */
	private static final String nameSpace = null;
	private static final String outputEncoding = "UTF-8";
	/**
	 * Created anew by every writeXML call; the private write helpers dereference it, so they only
	 * work while writeXML is running.
	 */
	private XmlSerializer serializer = null;
	private String Author = null;
	private String Title = null;
	private String Device = null;
	private String Date = null;
	private String RateInHz = null;
	private String DecimalSeparator = null;
	ArrayList<iXAxis> iXAxes = null;
	private String LinesOrPoints = null;
	ArrayList<Serie> Series = null;
	private ArrayList<Channel> Channels = null;
	private String ChannelsQtChannels = null;
	/**
	 * Names of the elements that are currently open; openTag pushes a name and closeTag pops it to
	 * know which end tag to emit.
	 */
	private Stack<String> xmlStack = new Stack<String>();
	public static final String XMeasurement = "Measurement";
	public static final String XAuthor = "Author";
	public static final String XTitle = "Title";
	public static final String XDevice = "Device";
	public static final String XDate = "Date";
	public static final String XRateInHz = "RateInHz";
	public static final String XDecimalSeparator = "DecimalSeparator";
	public static final String XiXAxes = "XAxes";
	public static final String XiAxis = "XAxis";
	public static final String XiXAxisSelectedXAxisChannelId = "selectedXAxisChannelId";
	public static final String XiXAxisPosition = "position";
	public static final String XiXAxisId = "id";
	public static final String XiXAxisChannelId = "channelId";
	public static final String XiXAxisName = "Name";
	public static final String XiXAxisMUnit = "MUnit";
	public static final String XiXAxisID = "ID";
	public static final String XLinesOrPoints = "LinesOrPoints";
	public static final String XSeries = "Series";
	public static final String XSerie = "Serie";
	public static final String XSerieId = "id";
	public static final String XSerieChannelId = "channelId";
	public static final String XSerieXAxisID = "xAxisID";
	public static final String XSerieYAxisID = "yAxisID";
	public static final String XSerieLineColor = "LineColor";
	public static final String XChannels = "Channels";
	public static final String XChannelsQtChannels = "qtChannels";
	public static final String XChannel = "Channel";
	public static final String XChannelId = "id"; 
	public static final String XChannelQtMeasuringPoints = "qtMeasuringPoints";
	public static final String XChannelName = "Name";
	public static final String XChannelMUnit = "MUnit";
	public static final String XChannelID = "ID";
	public static final String XChannelPayload = "Payload"; 
	public static final String XChannelSensorID = "SensorID";
	
	public AppMeasurementData () {
		
	}
	
	public String getAuthor() {
		return Author;
	}

	public AppMeasurementData setAuthor(String author) {
		Author = author;
		return this;
	}

	public String getTitle() {
		return Title;
	}

	public AppMeasurementData setTitle(String title) {
		Title = title;
		return this;
	}

	public String getDevice() {
		return Device;
	}

	public AppMeasurementData setDevice(String device) {
		Device = device;
		return this;
	}

	public String getDate() {
		return Date;
	}

	public AppMeasurementData setDate(String date) {
		Date = date;
		return this;
	}

	public String getRateInHz() {
		return RateInHz;
	}

	public AppMeasurementData setRateInHz(String rateInHz) {
		RateInHz = rateInHz;
		return this;
	}

	public String getDecimalSeparator() {
		return DecimalSeparator;
	}

	public AppMeasurementData setDecimalSeparator(String decimalSeparator) {
		DecimalSeparator = decimalSeparator;
		return this;
	}

	public ArrayList<iXAxis> getiXAxes() {
		return iXAxes;
	}

	public AppMeasurementData setiXAxes(ArrayList<iXAxis> iXAxes) {
		this.iXAxes = iXAxes;
		return this;
	}

	public String getLinesOrPoints() {
		return LinesOrPoints;
	}

	public AppMeasurementData setLinesOrPoints(String linesOrPoints) {
		LinesOrPoints = linesOrPoints;
		return this;
	}

	public ArrayList<Serie> getSeries() {
		return Series;
	}

	public AppMeasurementData setSeries(ArrayList<Serie> series) {
		Series = series;
		return this;
	}

	public ArrayList<Channel> getChannels() {
		return Channels;
	}

	public AppMeasurementData setChannels(ArrayList<Channel> channels) {
		Channels = channels;
		return this;
	}

	public String getChannelsQtChannels() {
		return ChannelsQtChannels;
	}

	public AppMeasurementData setChannelsQtChannels(String channelsQtChannels) {
		ChannelsQtChannels = channelsQtChannels;
		return this;
	}

	/**
	 * The iXAxes, Series and Channels lists must be non-null, or the for-each loops throw
	 * NullPointerException. On IOException the stack trace is printed and the same writer is
	 * returned holding only what was written so far.
	 */
	public StringWriter writeXML () {
		StringWriter writer = null;
		try {
			serializer = Xml.newSerializer();
			writer= new StringWriter();
			serializer.setOutput(writer);
			// The second argument writes standalone="yes" in the XML declaration.
			serializer.startDocument(outputEncoding, true);
			openTag(XMeasurement);
				writeTag(XAuthor, Author);
				writeTag(XTitle,Title);
				writeTag(XDevice,Device);
				writeTag(XDate,Date);
				writeTag(XRateInHz,RateInHz);
				writeTag(XDecimalSeparator,DecimalSeparator);
				writeTag(XLinesOrPoints, LinesOrPoints);
				openTag(XiXAxes);
					for (AppMeasurementData.iXAxis src : iXAxes) {
						// Attributes are written in the order channelId, id, position,
						// selectedXAxisChannelId; the reader looks them up by name, so order does
						// not matter when reading.
						openTag(XiAxis, new ATTRS().ad(new ATTR(XiXAxisChannelId,src.channelId)).ad(new ATTR(XiXAxisId, src.id)).ad(new ATTR(XiXAxisPosition, src.position)).ad(new ATTR(XiXAxisSelectedXAxisChannelId, src.selectedXAxisChannelId)));
							writeTag (XiXAxisName, src.Name);
							writeTag (XiXAxisMUnit, src.MUnit);
							writeTag (XiXAxisID, src.ID);
						closeTag();
					}
				closeTag();
				openTag(XSeries);
					for (AppMeasurementData.Serie src : Series) {
						openTag(XSerie, new ATTRS().ad(new ATTR(XSerieChannelId,src.channelId)).ad(new ATTR(XSerieId, src.id)).ad(new ATTR(XSerieXAxisID, src.xAxisID)).ad(new ATTR(XSerieYAxisID, src.yAxisID)));
							writeTag(XSerieLineColor, src.LineColor);
						closeTag();
					}
				closeTag();
				// qtChannels is written from the stored string as it is, not recomputed from the
				// size of Channels.
				openTag(XChannels, new ATTRS().ad(new ATTR(XChannelsQtChannels, ChannelsQtChannels)));					
					for (AppMeasurementData.Channel src : Channels) {
						openTag(XChannel,new ATTRS().ad(new ATTR(XChannelId, src.id)).ad(new ATTR(XChannelQtMeasuringPoints, src.qtMeasuringPoints)));
							writeTag(XChannelName, src.Name);
							writeTag(XChannelMUnit, src.MUnit);
							writeTag(XChannelID, src.ID);
							writeTag(XChannelPayload, src.Payload);
							writeTag(XChannelSensorID, src.SensorID);
						closeTag();
					}
				closeTag();
			closeTag();
			serializer.endDocument();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer;
		
	}
	
	/**
	 * The channel array must be non-empty, because the header fields are all taken from element 0.
	 */
	public AppMeasurementData (DataSharingMessage dataSharingMsg) {
		this();
		setAuthor(dataSharingMsg.getChannelDataArray().get(0).getUserName());
		setTitle(dataSharingMsg.getChannelDataArray().get(0).getTitle());
		setDevice(dataSharingMsg.getChannelDataArray().get(0).getDevice());
		try {
			String timeStr = dataSharingMsg.getChannelDataArray().get(0).getTime();
			// The time string is parsed as "yy-MM-dd HH:mm:ss" in the device's default time zone
			// and stored as epoch milliseconds in decimal. If parsing fails, the trace is printed
			// and Date stays null.
			setDate(String.valueOf(new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse(timeStr).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setRateInHz(dataSharingMsg.getChannelDataArray().get(0).getRateInHz());
		setLinesOrPoints("Lines");
		setDecimalSeparator(".");
		setiXAxes(new ArrayList<iXAxis>());
		// Exactly one x-axis is built, with id "1"; every serie built below points to it through
		// xAxisID "1".
		getiXAxes().add(new iXAxis());
			getiXAxes().get(0).setChannelId("0");
			getiXAxes().get(0).setId("1");;
			getiXAxes().get(0).setPosition("bottom");
			getiXAxes().get(0).setName("Time");;
			getiXAxes().get(0).setMUnit("s");
			getiXAxes().get(0).setID("t");
			// The fixed value "5" is the same default the file constructor applies when the
			// attribute is missing.
			getiXAxes().get(0).setSelectedXAxisChannelId(String.valueOf(5));
		setSeries(new ArrayList<Serie>());
		// Ids are 1-based: index 0 gets channelId "1", id "1" and yAxisID "1", so each serie gets
		// its own y-axis id matching its channel id.
		for (int index = 0; index < dataSharingMsg.getChannelDataArray().size(); index++) {
			getSeries().add(new Serie());
			getSeries().get(index).setChannelId(String.valueOf(index + 1));
			getSeries().get(index).setId(String.valueOf(index + 1));
			getSeries().get(index).setxAxisID("1");
			getSeries().get(index).setyAxisID(String.valueOf(index + 1));
			getSeries().get(index).setLineColor(dataSharingMsg.getChannelDataArray().get(index).getColor());
		}
		setChannels(new ArrayList<Channel>());
		// Set to the channel count, for example "3" for three channel entries.
		setChannelsQtChannels(String.valueOf(dataSharingMsg.getChannelDataArray().size()));
		for (int index = 0; index < dataSharingMsg.getChannelDataArray().size(); index++) {
			getChannels().add(new Channel());
			getChannels().get(index).setId(String.valueOf(index + 1));
			// Counts timestamps, while the payload holds only as many points as the shorter of the
			// timestamp and value lists.
			getChannels().get(index).setQtMeasuringPoints(String.valueOf(dataSharingMsg.getChannelDataArray().get(index).getTimeStamps().size()));
			getChannels().get(index).setName(dataSharingMsg.getChannelDataArray().get(index).getSymbol());
			getChannels().get(index).setMUnit(dataSharingMsg.getChannelDataArray().get(index).getUnit());
			getChannels().get(index).setID(dataSharingMsg.getChannelDataArray().get(index).getSymbol());
			getChannels().get(index).setPayload(createPayloadString(dataSharingMsg.getChannelDataArray().get(index)));
			String sensorID = dataSharingMsg.getChannelDataArray().get(index).getSensorID();
			// devNam2ID returns -1 when it does not recognize the name; otherwise the sensor name
			// is replaced by its numeric id in decimal form.
			if (SWRAdapter.devNam2ID(sensorID) != -1) sensorID = String.valueOf(SWRAdapter.devNam2ID(sensorID));
			getChannels().get(index).setSensorID(sensorID);
			// The sensor id must be numeric at this point, or Integer.parseInt throws
			// NumberFormatException out of the constructor. SensorName is set only here; writeXML
			// does not write it and the file constructor does not read it.
			getChannels().get(index).setSensorName(Sensor.getSensorName(Integer.parseInt(sensorID)));
		}
	}
	
	/**
	 * Concatenates one "[index;time;value]" group per point with no separator between groups. For
	 * example, timestamps [0.0, 0.5] and values [1.2, 3.4] give "[0;0.0;1.2][1;0.5;3.4]". The loop
	 * is bounded by the value count, and values with no matching timestamp are skipped.
	 * Float.toString always uses '.', which agrees with the "." decimal separator set by the
	 * message constructor.
	 */
	private String createPayloadString (ChannelData chData) {
		StringBuffer buffer = new StringBuffer();
		ArrayList<Float> timeStamps = chData.getTimeStamps();
		ArrayList<Float> values = chData.getValues();
		for (int index = 0; index < values.size() ; index++) {
			if (index < timeStamps.size()) {
				buffer.append("[" +index + ";"+timeStamps.get(index) + ";" + values.get(index) + "]");
			}
		}
		return buffer.toString();
	}

	/**
	 * Any failure, whether I/O, malformed XML or a required element missing (which surfaces as a
	 * NullPointerException), is rethrown as an IllegalArgumentException that names the file.
	 */
	public AppMeasurementData (File file) {
		this();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(file);
			// Only the first Measurement element is used; if there is none, item(0) is null and
			// the next line fails.
			Element measurement = (Element) doc.getElementsByTagName(XMeasurement).item(0);		
			setAuthor(get(measurement, XAuthor));
		 	setTitle(get(measurement, XTitle));
			setDevice(get(measurement, XDevice));
			setDate(get(measurement, XDate));
			setRateInHz(get(measurement, XRateInHz));
			// Files without a LinesOrPoints element default to "Lines", the same value the message
			// constructor uses.
			setLinesOrPoints((measurement.getElementsByTagName(XLinesOrPoints).getLength() > 0) ? get(measurement, XLinesOrPoints) : "Lines");
			setDecimalSeparator(get(measurement, XDecimalSeparator));
			setSeries(new ArrayList<Serie>());
			setChannels(new ArrayList<Channel>());
			// getElementsByTagName matches descendants at any depth, so all Serie elements under
			// the first Series element are collected.
			NodeList serieNodes = ((Element) measurement.getElementsByTagName(XSeries).item(0)).getElementsByTagName(XSerie);
			NodeList channelNodes = ((Element) measurement.getElementsByTagName(XChannels).item(0)).getElementsByTagName(XChannel);
			setChannelsQtChannels(((Element) measurement.getElementsByTagName(XChannels).item(0)).getAttribute(XChannelsQtChannels));
			// The channel count drives the loop. The file needs at least as many Serie elements as
			// Channel elements, or serieNodes.item returns null and getAttribute throws; extra
			// Serie elements are ignored. Series and channels are matched by position, not by
			// their channelId attributes.
			int numOfChannels = channelNodes.getLength();
			for (int index = 0; index < numOfChannels; index++) {
				Serie s = new Serie();
				AppMeasurementData.Channel channel = new AppMeasurementData.Channel();
				Element serieElement = (Element) serieNodes.item(index);
				Element channelElement = (Element) channelNodes.item(index);
				new com.aldelix.measure.area.measure.Channel();
				channel.setId(channelElement.getAttribute(XChannelId));
				channel.setQtMeasuringPoints(channelElement.getAttribute(XChannelQtMeasuringPoints));
				channel.setName(get(channelElement, XChannelName));
				channel.setMUnit(get(channelElement, XChannelMUnit));
				channel.setID(get(channelElement, XChannelID));
				channel.setPayload(get(channelElement, XChannelPayload));
				channel.setSensorID(get(channelElement, XChannelSensorID));
				s.setLineColor(get(serieElement, XSerieLineColor));
				s.setChannelId(serieElement.getAttribute(XSerieChannelId));
				s.setId(serieElement.getAttribute(XSerieId));
				s.setxAxisID(serieElement.getAttribute(XSerieXAxisID));
				s.setyAxisID(serieElement.getAttribute(XSerieYAxisID));

				getChannels().add(channel);
				getSeries().add(s);
			}
			setiXAxes(new ArrayList<iXAxis>());
			AppMeasurementData.iXAxis ixa = new AppMeasurementData.iXAxis();
			// Only the first XAxis element is read; any further ones are dropped.
			Element ixaElement = (Element) ((Element) measurement.getElementsByTagName(XiXAxes).item(0)).getElementsByTagName(XiAxis).item(0);
			ixa.setID(get(ixaElement, XiXAxisID));
			ixa.setMUnit(get(ixaElement, XiXAxisMUnit));
			ixa.setName(get(ixaElement, XiXAxisName));
			ixa.setChannelId(ixaElement.getAttribute(XiXAxisChannelId));
			ixa.setId(ixaElement.getAttribute(XiXAxisId));
			ixa.setPosition(ixaElement.getAttribute(XiXAxisPosition));
			// Older files without selectedXAxisChannelId get "5", the same value the message
			// constructor writes.
			ixa.setSelectedXAxisChannelId((ixaElement.hasAttribute(XiXAxisSelectedXAxisChannelId)) ? ixaElement.getAttribute(XiXAxisSelectedXAxisChannelId) : String.valueOf(5));
			getiXAxes().add(ixa);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Cannot read measurement file: " + file, ex);
		}
	}
	
	/**
	 * One data column: numeric-looking id, point count, display name, unit, symbol, payload string
	 * and sensor id, all kept as strings.
	 */
	public static class Channel {
		private String id = null;
		private String qtMeasuringPoints = null;
		private String Name = null;
		private String MUnit = null;
		private String ID = null;
		private String Payload = null;
		private String SensorID = null;
		private String SensorName = null;
		public String getId() {
			return id;
		}
		public Channel setId(String id) {
			this.id = id;
			return this;
		}
		public String getQtMeasuringPoints() {
			return qtMeasuringPoints;
		}
		public Channel setQtMeasuringPoints(String qtMeasuringPoints) {
			this.qtMeasuringPoints = qtMeasuringPoints;
			return this;
		}
		public String getName() {
			return Name;
		}
		public Channel setName(String name) {
			Name = name;
			return this;
		}
		public String getMUnit() {
			return MUnit;
		}
		public Channel setMUnit(String mUnit) {
			MUnit = mUnit;
			return this;
		}
		public String getID() {
			return ID;
		}
		public Channel setID(String iD) {
			ID = iD;
			return this;
		}
		public String getPayload() {
			return Payload;
		}
		public Channel setPayload(String payload) {
			Payload = payload;
			return this;
		}
		public String getSensorID() {
			return SensorID;
		}
		public Channel setSensorID(String sensorID) {
			SensorID = sensorID;
			return this;
		}
		public String getSensorName() {
			return SensorName;
		}
		public Channel setSensorName(String sensorName) {
			SensorName = sensorName;
			return this;
		}
		
	}

	/**
	 * Plot settings for one channel; channelId and yAxisID refer to Channel ids, and xAxisID
	 * refers to an iXAxis id.
	 */
	public static class Serie {
		private String channelId = null;
		private String id = null;
		private String xAxisID = null;
		private String yAxisID = null;
		private String LineColor = null;
		public String getChannelId() {
			return channelId;
		}
		public Serie setChannelId(String channelId) {
			this.channelId = channelId;
			return this;
		}
		public String getId() {
			return id;
		}
		public Serie setId(String id) {
			this.id = id;
			return this;
		}
		public String getxAxisID() {
			return xAxisID;
		}
		public Serie setxAxisID(String xAxisID) {
			this.xAxisID = xAxisID;
			return this;
		}
		public String getyAxisID() {
			return yAxisID;
		}
		public Serie setyAxisID(String yAxisID) {
			this.yAxisID = yAxisID;
			return this;
		}
		public String getLineColor() {
			return LineColor;
		}
		public Serie setLineColor(String lineColor) {
			LineColor = lineColor;
			return this;
		}
		
	}

	/**
	 * X-axis description; id is the value that each Serie's xAxisID refers to.
	 */
	public static class iXAxis {
        private String channelId = null;
        private String id = null;
        private String position = null;
        private String Name = null;
        private String MUnit = null;
        private String ID = null;
        private String selectedXAxisChannelId = null;
		public String getChannelId() {
			return channelId;
		}
		public iXAxis setChannelId(String channelId) {
			this.channelId = channelId;
			return this;
		}
		public String getId() {
			return id;
		}
		public iXAxis setId(String id) {
			this.id = id;
			return this;
		}
		public String getPosition() {
			return position;
		}
		public iXAxis setPosition(String position) {
			this.position = position;
			return this;
		}
		public String getName() {
			return Name;
		}
		public iXAxis setName(String name) {
			Name = name;
			return this;
		}
		public String getMUnit() {
			return MUnit;
		}
		public iXAxis setMUnit(String mUnit) {
			MUnit = mUnit;
			return this;
		}
		public String getID() {
			return ID;
		}
		public iXAxis setID(String iD) {
			ID = iD;
			return this;
		}
		public String getSelectedXAxisChannelId() {
			return selectedXAxisChannelId;
		}
		public iXAxis setSelectedXAxisChannelId(String selectedXAxisChannelId) {
			this.selectedXAxisChannelId = selectedXAxisChannelId;
			return this;
		}
        
    }
	
	/**
	 * Write methods
	 */
	private void writeTag (String tag, String text, ATTRS attributes) {
		// Writes a complete element: a start tag with optional attributes (null means none), the
		// text, then the matching end tag taken from xmlStack.
		try {
			openTag(tag, attributes);
			serializer.text(text);
			closeTag();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void writeTag (String tag, String text) {
		writeTag(tag, text,null);
	}

	/**
	 * first is written as the attribute name and second as its value.
	 */
	private class ATTR extends Pair<String,String> {

		public ATTR(String first, String second) {
			super(first, second);
		}
		
	}
	private class ATTRS extends ArrayList<ATTR> {
		/**
		 * Returns this so several attributes can be chained in one expression.
		 */
		public ATTRS ad (ATTR attr) {
			add(attr);
			return this;
		}
	}
	private void openTag(String tag, ATTRS attributes) {
		try {
			// The name is pushed before the start tag is written, so closeTag can later emit the
			// matching end tag without being told the name.
			xmlStack.push(tag);
			serializer.startTag(nameSpace,tag);
			if (attributes != null) for (ATTR attr:attributes) {
				serializer.attribute(nameSpace, attr.first, attr.second);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void openTag(String tag) {
		openTag(tag, null);	
	}
	
	private void closeTag() {
		try {
			// Pops the innermost open element; calling this more times than openTag throws
			// EmptyStackException, which is not caught here.
			String tag = xmlStack.pop();
			serializer.endTag(nameSpace, tag);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the first child element with the given tag, or null.
	 */
	private String get(Element parent, String tag)  {
		// A null parent gives null instead of throwing.
		if (parent == null) return null;
		// Matches descendants at any depth in document order, not only direct children, and
		// getTextContent joins all the text beneath that element.
		Node n = parent.getElementsByTagName(tag).item(0);
		if (n instanceof Element) return ((Element) n).getTextContent();
		return null;
	}
	
	/**
	 * Extracts the date part after the last '_' and before ".xml", without dashes.
	 */
	private String getCSVTitleDate(String title) {
		// For example, "run_1-2-3.xml" yields "1-2-3" and then "123". If there is no ".xml",
		// indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		String date = title.substring(title.lastIndexOf("_")+1, title.indexOf(".xml"));
		return date.replace("-", "");
	}
}
