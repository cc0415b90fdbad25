/*
 * Declares the Room database holding only the swr_sensors entity at schema version 1, without
 * exporting its schema.
 */
package com.aldelix.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {SensorPropertiesEntity.class}, version = 1, exportSchema = false)
abstract public class SensorPropertiesDB extends RoomDatabase {

    public abstract SensorPropertiesDAO sensorsProperties();

}
