/*
 * Wires SensorPropertiesDB to SQLite. createOpenHelper builds a RoomOpenHelper whose delegate
 * creates, drops and checks the swr_sensors table and forwards create and open events to
 * registered callbacks. The identity hash recorded in room_master_table lets the helper tell
 * whether an existing file matches this schema. The DAO is created lazily, once per database, and
 * clearAllTables empties the table off the main thread.
 */
package com.aldelix.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SensorPropertiesDB_Impl extends SensorPropertiesDB {
    private volatile SensorPropertiesDAO _sensorPropertiesDAO;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 matches the version declared on SensorPropertiesDB.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // cnt is the primary key; columns backed by Java primitives are NOT NULL, while
                // String columns may hold null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `swr_sensors` (`cnt` INTEGER NOT NULL, `id` INTEGER NOT NULL, `ble_name` TEXT, `name` TEXT, `unit` TEXT, `varname` TEXT, `channel` INTEGER NOT NULL, `channel_name` TEXT, `display_min` REAL NOT NULL, `display_max` REAL NOT NULL, `decimal_num` INTEGER NOT NULL, `calc_type` INTEGER NOT NULL, PRIMARY KEY(`cnt`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity hash as a single fixed row, replacing any earlier
                // one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60963b4a888b86e9cad649176785bc55\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `swr_sensors`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // SensorProperties registers no callbacks on its builder, so for that database
                // these loops do nothing.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and invalidation tracker are set up before callbacks run,
                // so callbacks see a usable database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected shape of swr_sensors; the last Column argument is the primary-key
                // position, 1 for cnt and 0 for every other column.
                final HashMap<String, TableInfo.Column> _columnsSwrSensors = new HashMap<String, TableInfo.Column>(12);
                _columnsSwrSensors.put("cnt", new TableInfo.Column("cnt", "INTEGER", true, 1));
                _columnsSwrSensors.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
                _columnsSwrSensors.put("ble_name", new TableInfo.Column("ble_name", "TEXT", false, 0));
                _columnsSwrSensors.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsSwrSensors.put("unit", new TableInfo.Column("unit", "TEXT", false, 0));
                _columnsSwrSensors.put("varname", new TableInfo.Column("varname", "TEXT", false, 0));
                _columnsSwrSensors.put("channel", new TableInfo.Column("channel", "INTEGER", true, 0));
                _columnsSwrSensors.put("channel_name", new TableInfo.Column("channel_name", "TEXT", false, 0));
                _columnsSwrSensors.put("display_min", new TableInfo.Column("display_min", "REAL", true, 0));
                _columnsSwrSensors.put("display_max", new TableInfo.Column("display_max", "REAL", true, 0));
                _columnsSwrSensors.put("decimal_num", new TableInfo.Column("decimal_num", "INTEGER", true, 0));
                _columnsSwrSensors.put("calc_type", new TableInfo.Column("calc_type", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSwrSensors = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSwrSensors = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSwrSensors = new TableInfo("swr_sensors", _columnsSwrSensors, _foreignKeysSwrSensors, _indicesSwrSensors);
                final TableInfo _existingSwrSensors = TableInfo.read(_db, "swr_sensors");
                // Any difference from the table actually in the file, such as a missing column,
                // another type or other nullability, throws with both descriptions.
                if (! _infoSwrSensors.equals(_existingSwrSensors)) {
                    throw new IllegalStateException("Migration didn't properly handle swr_sensors(com.aldelix.database.SensorPropertiesEntity).\n"
                            + " Expected:\n" + _infoSwrSensors + "\n"
                            + " Found:\n" + _existingSwrSensors);
                }
            }
        }, "60963b4a888b86e9cad649176785bc55", "bdf00c6f942cb325c35dc82bf3c0effd");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
        // configuration.name is the path passed to Room.databaseBuilder, so the helper opens the
        // copied asset file.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only swr_sensors is watched for changes.
        return new InvalidationTracker(this, "swr_sensors");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `swr_sensors`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing and VACUUM run after the transaction ends, because SQLite cannot
            // VACUUM inside a transaction; the inTransaction check skips VACUUM when an outer
            // transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SensorPropertiesDAO sensorsProperties() {
        // Double-checked locking on a volatile field: the first check avoids locking once the DAO
        // exists, and the second stops two threads from both creating one.
        if (_sensorPropertiesDAO != null) {
            return _sensorPropertiesDAO;
        } else {
            synchronized(this) {
                if(_sensorPropertiesDAO == null) {
                    _sensorPropertiesDAO = new SensorPropertiesDAO_Impl(this);
                }
                return _sensorPropertiesDAO;
            }
        }
    }
}
