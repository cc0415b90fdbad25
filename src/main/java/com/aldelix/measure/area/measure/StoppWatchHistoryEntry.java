/*
 * Pairs a double value with an integer index; the one-argument constructor stores
 * Integer.MAX_VALUE as the index.
 */
package com.aldelix.measure.area.measure;

public class StoppWatchHistoryEntry
{
	Double value;
	Integer index;
	
	public Integer getIndex() { return index; }
	public Double getValue() { return value; }

	public StoppWatchHistoryEntry(int index, double value)
	{
		this.index = index;
		this.value = value;
	}

	public StoppWatchHistoryEntry(double value)
	{
		this(Integer.MAX_VALUE, value);
	}
};
