package com.aldelix.measure.area.measure;

/**
 * specific class for the ChannelListAdapter, when a header between channels from
 * different sensors is needed
 */
public class ChannelsInfo {
	/**
	 * Sensor name plus channel number. A channel of -1 marks a header row.
	 */
	private String sensorName = "";

	private Integer globalChannel = -1;

	@SuppressWarnings("UnusedDeclaration")
	private ChannelsInfo() {
	}

	public ChannelsInfo(String sensorName, Integer globalChannel) {
		this.sensorName = sensorName;
		this.globalChannel = globalChannel;
	}

	/**
	 * Builds a header row: the channel keeps its default of -1.
	 */
	public ChannelsInfo(String sensorName) {
		this();
		this.sensorName = sensorName;
	}

	public String getSensorName() {
		return sensorName;
	}

	public Integer getGlobalChannel() {
		return globalChannel;
	}
}
