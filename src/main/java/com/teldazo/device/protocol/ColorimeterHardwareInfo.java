/*
 * Collects colorimeter items as three parallel lists (color ID, value and AD reading), tagged
 * DATA_TYPE_COLORIMETER_TEST. addItemInfo appends to all three together, so one index addresses
 * the same item in each list.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 比色计传感器的硬件特性信息
 */

public class ColorimeterHardwareInfo extends AbstractSensor implements Serializable {
    private ArrayList<Integer> colorIDList = null;//颜色ID列表
    private ArrayList<Integer> valueList = null;//值列表
    private ArrayList<Integer> adList = null;//AD列表

    public ColorimeterHardwareInfo() {
        super(DATA_TYPE_COLORIMETER_TEST);
        colorIDList = new ArrayList<Integer>();
        valueList = new ArrayList<Integer>();
        adList = new ArrayList<Integer>();
    }

    public void addItemInfo(int colorID, int value, int ad) {
        colorIDList.add(colorID);
        valueList.add(value);
        adList.add(ad);
    }

    /**
     * Returns the live ID list. Adding to it directly would make it longer than the other two
     * lists.
     */
    public ArrayList<Integer> getColorIDList() {
        return colorIDList;
    }

    /**
     * The index getters throw IndexOutOfBoundsException outside 0 to n-1, where n is the number of
     * addItemInfo calls.
     */
    public int getValueByIndex(int index) {
        return valueList.get(index);
    }

    public int getADByIndex(int index) {
        return adList.get(index);
    }

    public int getColorIDByIndex(int index) {
        return colorIDList.get(index);
    }

}
