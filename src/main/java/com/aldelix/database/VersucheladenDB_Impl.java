/*
 * Implements the Room database that holds the two tables VersucheladenHierarchy and
 * VersucheladenExperiments. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory; the delegate creates, drops and checks the tables, and forwards create
 * and open events to registered callbacks. The invalidation tracker watches both tables, and
 * clearAllTables empties them in one transaction before compacting the file. Each DAO getter
 * lazily builds one shared instance per database object, using a volatile field with
 * double-checked locking.
 */
package com.aldelix.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class VersucheladenDB_Impl extends VersucheladenDB {
  /**
   * Volatile so the unlocked null check in the getter sees a fully constructed DAO that another
   * thread published.
   */
  private volatile VersucheladenHierarchyDAO _versucheladenHierarchyDAO;

  private volatile VersucheladenExperimentsDAO _versucheladenExperimentsDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; the delegate supplies the SQL and the checks that
    // RoomOpenHelper runs when the file is created, opened or migrated.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // cnt is the INTEGER primary key, and every other column is NOT NULL, so an insert with
        // any null field fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VersucheladenHierarchy` (`cnt` INTEGER NOT NULL, `categorieCode` TEXT NOT NULL, `language` TEXT NOT NULL, `categorie` TEXT NOT NULL, `type` TEXT NOT NULL, `level` INTEGER NOT NULL, `searchFilter` TEXT NOT NULL, `lastDateModified` TEXT NOT NULL, PRIMARY KEY(`cnt`))");
        // status is the only nullable column in either table, matching the false notNull flag
        // given for it in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VersucheladenExperiments` (`cnt` INTEGER NOT NULL, `filename` TEXT NOT NULL, `timeStamp` TEXT NOT NULL, `categorie` TEXT NOT NULL, `fileVersion` TEXT NOT NULL, `productNumber` TEXT NOT NULL, `language` TEXT NOT NULL, `description` TEXT NOT NULL, `title` TEXT NOT NULL, `fileType` TEXT NOT NULL, `fileHash` TEXT NOT NULL, `status` TEXT, PRIMARY KEY(`cnt`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This string must stay equal to the first hash passed to RoomOpenHelper below, because
        // the helper compares it with the stored row when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0bc36a0508172e8bd9ffd9370bdcdf9f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `VersucheladenHierarchy`");
        _db.execSQL("DROP TABLE IF EXISTS `VersucheladenExperiments`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks run in list order, and the loop is skipped when no list is present.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle and sets up the invalidation tracker on it before user callbacks
        // run, so those callbacks already see a ready tracker.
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
        // Builds the expected schema and compares it with what TableInfo.read finds in the file.
        // In Column(name, type, notNull, pk), pk 1 marks the first primary key column and 0 marks
        // a column outside the key. Any mismatch throws with both the expected and the found
        // schema.
        final HashMap<String, TableInfo.Column> _columnsVersucheladenHierarchy = new HashMap<String, TableInfo.Column>(8);
        _columnsVersucheladenHierarchy.put("cnt", new TableInfo.Column("cnt", "INTEGER", true, 1));
        _columnsVersucheladenHierarchy.put("categorieCode", new TableInfo.Column("categorieCode", "TEXT", true, 0));
        _columnsVersucheladenHierarchy.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        _columnsVersucheladenHierarchy.put("categorie", new TableInfo.Column("categorie", "TEXT", true, 0));
        _columnsVersucheladenHierarchy.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsVersucheladenHierarchy.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        _columnsVersucheladenHierarchy.put("searchFilter", new TableInfo.Column("searchFilter", "TEXT", true, 0));
        _columnsVersucheladenHierarchy.put("lastDateModified", new TableInfo.Column("lastDateModified", "TEXT", true, 0));
        // Both sets are empty, so this table is expected to have no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVersucheladenHierarchy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVersucheladenHierarchy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVersucheladenHierarchy = new TableInfo("VersucheladenHierarchy", _columnsVersucheladenHierarchy, _foreignKeysVersucheladenHierarchy, _indicesVersucheladenHierarchy);
        final TableInfo _existingVersucheladenHierarchy = TableInfo.read(_db, "VersucheladenHierarchy");
        if (! _infoVersucheladenHierarchy.equals(_existingVersucheladenHierarchy)) {
          throw new IllegalStateException("Migration didn't properly handle VersucheladenHierarchy(com.aldelix.database.VersucheladenHierarchyEntity).\n"
                  + " Expected:\n" + _infoVersucheladenHierarchy + "\n"
                  + " Found:\n" + _existingVersucheladenHierarchy);
        }
        final HashMap<String, TableInfo.Column> _columnsVersucheladenExperiments = new HashMap<String, TableInfo.Column>(12);
        _columnsVersucheladenExperiments.put("cnt", new TableInfo.Column("cnt", "INTEGER", true, 1));
        _columnsVersucheladenExperiments.put("filename", new TableInfo.Column("filename", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("categorie", new TableInfo.Column("categorie", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("fileVersion", new TableInfo.Column("fileVersion", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("productNumber", new TableInfo.Column("productNumber", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("fileType", new TableInfo.Column("fileType", "TEXT", true, 0));
        _columnsVersucheladenExperiments.put("fileHash", new TableInfo.Column("fileHash", "TEXT", true, 0));
        // false means NULL is allowed here, unlike every other column checked.
        _columnsVersucheladenExperiments.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVersucheladenExperiments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVersucheladenExperiments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVersucheladenExperiments = new TableInfo("VersucheladenExperiments", _columnsVersucheladenExperiments, _foreignKeysVersucheladenExperiments, _indicesVersucheladenExperiments);
        final TableInfo _existingVersucheladenExperiments = TableInfo.read(_db, "VersucheladenExperiments");
        if (! _infoVersucheladenExperiments.equals(_existingVersucheladenExperiments)) {
          throw new IllegalStateException("Migration didn't properly handle VersucheladenExperiments(com.aldelix.database.VersucheladenExperimentsEntity).\n"
                  + " Expected:\n" + _infoVersucheladenExperiments + "\n"
                  + " Found:\n" + _existingVersucheladenExperiments);
        }
      }
    }, "0bc36a0508172e8bd9ffd9370bdcdf9f", "ae2ae3f7da4650c35897c2a0a4694623");
    // Passes the database file name from the configuration; the configured factory then chooses
    // the concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these tables notify observers of changes, so a new table would also have to be listed
    // here.
    return new InvalidationTracker(this, "VersucheladenHierarchy","VersucheladenExperiments");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VersucheladenHierarchy`");
      _db.execSQL("DELETE FROM `VersucheladenExperiments`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it also runs after a failed delete. The checkpoint writes the WAL
      // back into the main file, and VACUUM is skipped while an outer transaction is still open,
      // since it cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  VersucheladenHierarchyDAO getVersucheladenHierarchyDAO() {
    // Fast path without a lock once the DAO exists; the second check inside synchronized stops two
    // racing threads from each creating an instance.
    if (_versucheladenHierarchyDAO != null) {
      return _versucheladenHierarchyDAO;
    } else {
      synchronized(this) {
        if(_versucheladenHierarchyDAO == null) {
          _versucheladenHierarchyDAO = new VersucheladenHierarchyDAO_Impl(this);
        }
        return _versucheladenHierarchyDAO;
      }
    }
  }

  @Override
  VersucheladenExperimentsDAO getVersucheladenExperimentsDAO() {
    // Same double-checked locking as the hierarchy DAO getter, with its own field.
    if (_versucheladenExperimentsDAO != null) {
      return _versucheladenExperimentsDAO;
    } else {
      synchronized(this) {
        if(_versucheladenExperimentsDAO == null) {
          _versucheladenExperimentsDAO = new VersucheladenExperimentsDAO_Impl(this);
        }
        return _versucheladenExperimentsDAO;
      }
    }
  }
}
