/*
 * Data holder that Room maps to the swr_sensors table, one field per column under the same name,
 * with cnt as primary key. Room fills instances through the no-arg constructor and setters, as
 * SensorPropertiesDAO_Impl shows, while the full constructor sets every field at once.
 */
package com.aldelix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "swr_sensors")
public class SensorPropertiesEntity {

    @PrimaryKey
    private int cnt;
    private int     id;
    private String  ble_name;
    private String  name;
    private String  unit;
    private String  varname;
    private int     channel;
    private String  channel_name;
    /**
     * display_min and display_max are doubles stored as REAL NOT NULL, so each row always carries
     * both values.
     */
    private double  display_min;
    private double  display_max;
    private int     decimal_num;
    private int     calc_type;

    @Ignore
    public SensorPropertiesEntity(int cnt, int id, String ble_name, String name, String unit, String varname, int channel, String channel_name, double display_min, double display_max, int decimal_num, int calc_type) {
        this.cnt = cnt;
        this.id = id;
        this.ble_name = ble_name;
        this.name = name;
        this.unit = unit;
        this.varname = varname;
        this.channel = channel;
        this.channel_name = channel_name;
        this.display_min = display_min;
        this.display_max = display_max;
        this.decimal_num = decimal_num;
        this.calc_type = calc_type;
    }

    /**
     * Required because Room builds rows with this constructor and then calls each setter once per
     * column.
     */
    public SensorPropertiesEntity() {
    }

    /**
     * Getters and setters only store and return values without checks, so no range, such as
     * display_min below display_max, is enforced here.
     */
    public int    getCnt() { return cnt; }
    public void   setCnt(int cnt) { this.cnt = cnt; }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBle_name() {
        return ble_name;
    }

    public void setBle_name(String ble_name) {
        this.ble_name = ble_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getVarname() {
        return varname;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public double getDisplay_min() {
        return display_min;
    }

    public void setDisplay_min(double display_min) {
        this.display_min = display_min;
    }

    public double getDisplay_max() {
        return display_max;
    }

    public void setDisplay_max(double display_max) {
        this.display_max = display_max;
    }

    public int getDecimal_num() {
        return decimal_num;
    }

    public void setDecimal_num(int decimal_num) {
        this.decimal_num = decimal_num;
    }

    public int getCalc_type() {
        return calc_type;
    }

    public void setCalc_type(int calc_type) {
        this.calc_type = calc_type;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
