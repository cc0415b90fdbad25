/*
 * Runs the swr_sensors query against the RoomDatabase and maps each cursor row to a
 * SensorPropertiesEntity through its setters. Column positions are looked up by name once and
 * reused for every row. The cursor and pooled statement are released in finally, even if mapping
 * throws.
 */
package com.aldelix.database;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SensorPropertiesDAO_Impl implements SensorPropertiesDAO {
    private final RoomDatabase __db;

    public SensorPropertiesDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<SensorPropertiesEntity> getAllProperties() {
        final String _sql = "SELECT * FROM swr_sensors";
        // Takes a pooled query object with zero bind arguments; release() in finally returns it to
        // the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
         try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so a
            // database file lacking any of these twelve columns fails the whole call before any
            // row is read.
            final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
             final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfBleName = _cursor.getColumnIndexOrThrow("ble_name");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
            final int _cursorIndexOfVarname = _cursor.getColumnIndexOrThrow("varname");
            final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
            final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfDisplayMin = _cursor.getColumnIndexOrThrow("display_min");
            final int _cursorIndexOfDisplayMax = _cursor.getColumnIndexOrThrow("display_max");
            final int _cursorIndexOfDecimalNum = _cursor.getColumnIndexOrThrow("decimal_num");
            final int _cursorIndexOfCalcType = _cursor.getColumnIndexOrThrow("calc_type");
            // Presized to the row count; the result is an ArrayList, which the cast in
            // SensorProperties depends on.
            final List<SensorPropertiesEntity> _result = new ArrayList<SensorPropertiesEntity>(_cursor.getCount());
            // Rows come back in whatever order SQLite returns them, as the query has no ORDER BY;
            // an empty table gives an empty list.
            while(_cursor.moveToNext()) {
                final SensorPropertiesEntity _item;
                _item = new SensorPropertiesEntity();
                final int _tmpCnt;
                // Integer and real columns are read as primitives, so a SQL NULL would read as 0,
                // while text columns keep null.
                _tmpCnt = _cursor.getInt(_cursorIndexOfCnt);
                _item.setCnt(_tmpCnt);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpBle_name;
                _tmpBle_name = _cursor.getString(_cursorIndexOfBleName);
                _item.setBle_name(_tmpBle_name);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnit;
                _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
                _item.setUnit(_tmpUnit);
                final String _tmpVarname;
                _tmpVarname = _cursor.getString(_cursorIndexOfVarname);
                _item.setVarname(_tmpVarname);
                final int _tmpChannel;
                _tmpChannel = _cursor.getInt(_cursorIndexOfChannel);
                _item.setChannel(_tmpChannel);
                final String _tmpChannel_name;
                _tmpChannel_name = _cursor.getString(_cursorIndexOfChannelName);
                _item.setChannel_name(_tmpChannel_name);
                final double _tmpDisplay_min;
                _tmpDisplay_min = _cursor.getDouble(_cursorIndexOfDisplayMin);
                _item.setDisplay_min(_tmpDisplay_min);
                final double _tmpDisplay_max;
                _tmpDisplay_max = _cursor.getDouble(_cursorIndexOfDisplayMax);
                _item.setDisplay_max(_tmpDisplay_max);
                final int _tmpDecimal_num;
                _tmpDecimal_num = _cursor.getInt(_cursorIndexOfDecimalNum);
                _item.setDecimal_num(_tmpDecimal_num);
                final int _tmpCalc_type;
                _tmpCalc_type = _cursor.getInt(_cursorIndexOfCalcType);
                _item.setCalc_type(_tmpCalc_type);
                _result.add(_item);
            }
            return _result;
        } finally {
             _cursor.close();
            _statement.release();
        }
    }
}
