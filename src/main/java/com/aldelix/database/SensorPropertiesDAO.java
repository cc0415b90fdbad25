/*
 * Room data-access interface whose one query returns every row of swr_sensors, unordered.
 */
package com.aldelix.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface SensorPropertiesDAO {

    @Query("SELECT * FROM swr_sensors")
    List<SensorPropertiesEntity> getAllProperties();

}
