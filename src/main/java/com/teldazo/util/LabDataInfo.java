/*
 * Carries one reading: its virtual and physical channel, the raw AD values, an up-side flag, the
 * converted value and an index, all set once in the constructor.
 */
package com.teldazo.util;

import java.io.Serializable;
import java.util.ArrayList;

public class LabDataInfo implements Serializable{
    private int virtualChannel = 0;
    private int channel = 0;
    private ArrayList<Integer> adValueList = new ArrayList<Integer>();
    private boolean bUpSide = true;
    private double value = 0;
    private int index = 0;
    
    public LabDataInfo(int virtualChannel, int channel,ArrayList<Integer> adValueList, boolean bUpSide, double value,int index){
    	this.virtualChannel = virtualChannel; 
    	this.channel = channel;
    	// Stores the caller's list reference, so later changes to that list show through
    	// getAdValueList.
    	this.adValueList = adValueList;
    	this.bUpSide = bUpSide;
    	this.value = value;
    	this.index = index;
    }
    
	public int getIndex() {
		return index;
	}
	public int getVirtualChannel() {
		return virtualChannel;
	}
	public int getChannel() {
		return channel;
	}
	public double getValue() {
		return value;
	}
	public boolean isbUpSide() {
		return bUpSide;
	}
	public ArrayList<Integer> getAdValueList() {
		return adValueList;
	}
	
	/**
	 * Returns the first AD value; an empty list throws IndexOutOfBoundsException.
	 */
	public Integer getDefaultAdValue() {
		return adValueList.get(0);
		
	}
	
    
}
