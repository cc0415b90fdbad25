/*
 * Reads one XML measurement file into fixed header fields and an array of Channel objects, all
 * inside the constructor. The constructor reads the first Measurement element and turns its date
 * into a display form and a compact form for CSV names. It pairs each Channel element with the
 * Serie element at the same index to get that channel's color, then reads the first XAxis element.
 * Once parsing succeeds, the same file is also handed to AppMeasurementData. The getters only
 * return stored values, except getSensorId, which joins the distinct sensor names.
 */
package com.aldelix.measure.area.manage;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.aldelix.datasharing.Data.AppMeasurementData;
import com.aldelix.measure.area.measure.Channel;
import com.aldelix.sensors.Sensor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" })
public class Measurement {
	// Matches a whole color string such as "rgb(255, 0, 0)" or "RGBA(1,2,3,0.5)" in any case. Such
	// strings are turned into hex before Color.parseColor, which does not accept this form.
	private static final Pattern rgbRegex = Pattern.compile("rgba?\\([^)]*\\)", Pattern.CASE_INSENSITIVE);
	private final String author;
	private final String title;
	private final String device;
	private final String date;
	private final String csvTitleDate;
	private final String rate;
	private final Channel[] channels;
	private final String xAxisID;
	private final String xAxisChannelID;
	private final String xAxisMUnit;
	private final String xAxisName;
	private final String decimalSeparator;
	private String linesOrPoints;
	private AppMeasurementData measurementData= null;

	public Measurement(File file) throws IOException {

		try {
			// Only the first Measurement element is used. Parser setup and SAX failures are
			// rethrown below as IOException, so callers handle a single exception type.
			Element measurementTag = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(file).getElementsByTagName("Measurement").item(0);
			author = get(measurementTag, "Author");
			title = get(measurementTag, "Title");
			device = get(measurementTag, "Device");
			final String rawDate = get(measurementTag, "Date");
			// Date stored as a timestamp in milliseconds
			if(!rawDate.matches("[0-9]*-[0-9]*-[0-9]*")) {
				// The same millisecond instant is formatted twice: with a two-digit year and the
				// time for display, and as yyyyMMdd_HHmmss for file names.
				date= new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(rawDate)));
				csvTitleDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.parseLong(rawDate)));
			// Date stored as text, time taken from the file name
			} else {
				date = rawDate;
				// The text date loses its dashes and is joined by an underscore to the digits that
				// getCSVTitleDate takes from the file name.
				csvTitleDate=date.replace("-", "")+"_"+getCSVTitleDate(file.getName());

			}
			rate = get(measurementTag, "RateInHz");
			// LinesOrPoints is optional; without it the default is LINES, so the fragment draws
			// lines.
			if(measurementTag.getElementsByTagName("LinesOrPoints").getLength()>0) {
				linesOrPoints = get(measurementTag, "LinesOrPoints");
			}else {
				linesOrPoints = MeasurementFileFragment.LINES;
			}
			decimalSeparator = get(measurementTag, "DecimalSeparator");

			// Channels and Series are matched by index, so each Channel element needs a Serie
			// element at the same position to supply its LineColor.
			NodeList seriesList = ((Element) measurementTag.getElementsByTagName("Series").item(0)).
					getElementsByTagName("Serie");
			NodeList channelList = ((Element) measurementTag.getElementsByTagName("Channels").item(0)).
					getElementsByTagName("Channel");
			int channelCount = channelList.getLength();
			channels = new Channel[channelCount];
			// Fills the array from the last index down to 0; each slot is written exactly once.
			while (--channelCount >= 0) {
				final Element seriesTag = (Element) seriesList.item(channelCount);
				final Element channelTag = (Element) channelList.item(channelCount);
				final Channel channel = new Channel();
				channel.setChannel_id(channelTag.getAttribute("id"));
				channel.setQtMeasuringPoints(channelTag.getAttribute("qtMeasuringPoints"));
				channel.setName(get(channelTag, "Name"));
				channel.setMUnit(get(channelTag, "MUnit"));
				channel.setID(get(channelTag, "ID"));


				// Channel-Payload
				if (get(channelTag, "Payload").length() > 0) {
					// A payload such as "[a][b][c]" loses its first "[" and all "]" and is split
					// on "[", giving {"a","b","c"}. The fragment later splits each entry on ";".
					String[] plSplit1 = get(channelTag, "Payload").substring(1).replace("]", "").split("\\[");
					channel.setPayload(plSplit1);
				} else {
					channel.setPayload(new String[0]);
				}

			    channel.setSensorID(get(channelTag, "SensorID"));
				    
			String colorString = get(seriesTag, "LineColor");
				if(rgbRegex.matcher(colorString).matches()) {
					colorString = getHexfromRGB(colorString);
				}
				channel.setColor(Color.parseColor(colorString));
				channels[channelCount] = channel;
			}

			
			final Element xAxis = (Element) ((Element) measurementTag
					.getElementsByTagName("XAxes").item(0)).getElementsByTagName("XAxis").item(0);
			// Without the attribute the value is "5", which the fragment reads as the slot for
			// x-values that belongs to no channel.
			if (xAxis.hasAttribute("selectedXAxisChannelId")) {
				xAxisChannelID = xAxis.getAttribute("selectedXAxisChannelId");
			} else {
				xAxisChannelID = String.valueOf(5);
			}
			xAxisID = get(xAxis, "ID");
			xAxisMUnit = get(xAxis, "MUnit");
			xAxisName = get(xAxis, "Name");

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new IOException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		measurementData = new AppMeasurementData(file);
	
	}
	
	// Returns the text of the first descendant with that tag at any depth, or null when the
	// element or such a child is missing.
	private static String get(Element element, String name) {
		if (element == null) {
			return null;
		}
		Node node = element.getElementsByTagName(name).item(0);
		if (!(node instanceof Element)) {
			return null;
		}
		return ((Element) node).getTextContent();
	}

	private String getHexfromRGB (String rgb){	
		// Splitting on spaces, commas and parentheses turns "rgb(255, 128, 0)" into
		// {"rgb","255","128","0"}, and the format below gives "#FF8000". An alpha part, if
		// present, is ignored.
		final String[] rgbComp = rgb.split("[\\s,()]+");

		return String.format("#%02X%02X%02X",Integer.parseInt(rgbComp[1]),Integer.parseInt(rgbComp[2]),Integer.parseInt(rgbComp[3]));	
	}
	private String getCSVTitleDate(String fileName) {
		// Takes the text between the last underscore and ".xml" and removes its dashes, so
		// "m_10-20-30.xml" gives "102030".
		return fileName.substring(fileName.lastIndexOf("_")+1,fileName.indexOf(".xml")).replace("-", "");
	}

	public String getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}

	public String getDevice() {
		return device;
	}

	public String getDate() {
		return date;
	}

	public String getCSVTitleDate() {
		return csvTitleDate;
	}

	public String getSampleRate() {
		return rate;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public String getXAxisID() {
		return xAxisID;
	}

	public String getXAxisMUnit() {
		return xAxisMUnit;
	}

	public String getXAxisName() {
		return xAxisName;
	}

	public Channel[] getChannels() {
		return channels;
	}

	public String getxAxisChannelID() {
		return xAxisChannelID;
	}

	String getSensorId() {
		Sensor.getSensorName(
				channels.length!=0 && channels[0].getSensorID()!=null ?
						Integer.parseInt(channels[0].getSensorID()): -1
		);
		// A HashSet keeps each sensor name once, so names do not follow channel order. A channel
		// without a SensorID adds the name returned for -1.
		HashSet<String> sensors = new HashSet<>();
		for (int i = 0; i < channels.length ; ++i) {
				sensors.add(Sensor.getSensorName(
						channels.length!=0 && channels[i].getSensorID()!=null ?
								Integer.parseInt(channels[i].getSensorID()): -1));
		}

		String sensorString = "";
		// Joins the names with ", "; the result is empty when there are no channels.
		for (String sensor: sensors) {
			if(!"".equals(sensorString)) {
				sensorString += ", ";
			}
			sensorString += sensor;
		}
		return sensorString;
	}

	public String getLinesOrPoints() {
		return linesOrPoints;
	}

	public AppMeasurementData getMeasurementData() {
		return measurementData;
	}
}
