/*
 * Plain holder that pairs a mode number with a description, an icon resource and a selected-state
 * icon resource, plus a sensor ID set through a chained setter; -1 marks an unset number.
 */
package com.aldelix.sensors;

/**
 * holds some information about a certain mode
 */
public class ModeInfo
{
  public int mode;
  public String description;
  public int resource;
  public int selectedresource;

  public ModeInfo()
  {
    mode = -1;
    description = "default";
    resource = -1;
    selectedresource = -1;
  }

  public ModeInfo(int mode, String description)
  {
    this.mode = mode;
    this.description = description;
    this.resource = -1;
    this.selectedresource = -1;
  }

  public ModeInfo(int mode, String description, int iconresource, int selectedresource)
  {
    // Reuses the two-argument constructor, then overwrites its -1 icon defaults.
    this(mode,description);
    this.resource = iconresource;
    this.selectedresource = selectedresource;
  }

  private int sensorID = -1;
  public int getSensorID()
  {
    return sensorID;
  }

  public ModeInfo setSensorID(int sensorID)
  {
    this.sensorID = sensorID;
    return this;
  }
}
