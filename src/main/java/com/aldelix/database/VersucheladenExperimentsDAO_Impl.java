/*
 * Stores and reads the rows of the experiment catalogue table through Room. The constructor
 * prepares one insert adapter and one update adapter; their bind methods copy the entity's getters
 * into statement parameters in column order. The two write methods run those adapters inside a
 * transaction. Each query method binds its arguments to a pooled RoomSQLiteQuery, runs it on the
 * shared RoomDatabase, and turns the cursor into entities, strings or a count. All full-row
 * queries share one row mapper, which finds columns by name.
 */
package com.aldelix.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of the DAO; every read releases its cursor and pooled statement in finally,
 * even when mapping throws.
 */
public class VersucheladenExperimentsDAO_Impl implements VersucheladenExperimentsDAO {
  /**
   * Every adapter and query runs against this database; the adapters are tied to it in the
   * constructor, so one instance serves exactly one database.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert; bind() refills its single statement for each entity passed in.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVersucheladenExperimentsEntity;

  /**
   * Reused for every update in the same way as the insert adapter.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVersucheladenExperimentsEntity;

  public VersucheladenExperimentsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVersucheladenExperimentsEntity = new EntityInsertionAdapter<VersucheladenExperimentsEntity>(__db) {
      @Override
      public String createQuery() {
        // The twelve placeholders follow the column list; bind() fills indexes 1 to 12 in this
        // order.
        return "INSERT OR ABORT INTO `VersucheladenExperiments`(`cnt`,`filename`,`timeStamp`,`categorie`,`fileVersion`,`productNumber`,`language`,`description`,`title`,`fileType`,`fileHash`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VersucheladenExperimentsEntity value) {
        // cnt is an int primary key and is always bound; under INSERT OR ABORT an already used cnt
        // makes SQLite abort the statement with a constraint error instead of replacing the row.
        stmt.bindLong(1, value.getCnt());
        // The entity's text fields start as "" and its setters only store trimmed non-null text,
        // so only status can reach a bindNull branch.
        if (value.getFilename() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilename());
        }
        if (value.getTimeStamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTimeStamp());
        }
        if (value.getCategorie() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategorie());
        }
        if (value.getFileVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileVersion());
        }
        if (value.getProductNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProductNumber());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLanguage());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitle());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileType());
        }
        if (value.getFileHash() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFileHash());
        }
        // status is the one column that can hold NULL; such rows never match a status = ? query,
        // because NULL compares unequal to everything.
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
      }
    };
    this.__updateAdapterOfVersucheladenExperimentsEntity = new EntityDeletionOrUpdateAdapter<VersucheladenExperimentsEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list rebinds cnt to its own value, so the key never changes through this
        // statement; an entity whose cnt has no row touches nothing.
        return "UPDATE OR ABORT `VersucheladenExperiments` SET `cnt` = ?,`filename` = ?,`timeStamp` = ?,`categorie` = ?,`fileVersion` = ?,`productNumber` = ?,`language` = ?,`description` = ?,`title` = ?,`fileType` = ?,`fileHash` = ?,`status` = ? WHERE `cnt` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VersucheladenExperimentsEntity value) {
        // Indexes 1 to 12 mirror the insert binding exactly, so any change to the column order
        // must be made in both adapters and both queries.
        stmt.bindLong(1, value.getCnt());
        if (value.getFilename() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilename());
        }
        if (value.getTimeStamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTimeStamp());
        }
        if (value.getCategorie() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategorie());
        }
        if (value.getFileVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileVersion());
        }
        if (value.getProductNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProductNumber());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLanguage());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitle());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileType());
        }
        if (value.getFileHash() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFileHash());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        // Parameter 13 is the WHERE cnt value and must match the key of the row being updated.
        stmt.bindLong(13, value.getCnt());
      }
    };
  }

  @Override
  public void insertNewEntry(VersucheladenExperimentsEntity task) {
    // A thrown constraint error skips setTransactionSuccessful, so endTransaction rolls back
    // instead of committing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVersucheladenExperimentsEntity.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEntry(VersucheladenExperimentsEntity dbentry) {
    __db.beginTransaction();
    try {
      // handle() returns the number of changed rows, which is dropped here; an entity with an
      // unknown cnt therefore updates nothing and raises no error.
      __updateAdapterOfVersucheladenExperimentsEntity.handle(dbentry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VersucheladenExperimentsEntity> getExperimentsOfSubSelect(String language, String subCat) {
    // language is matched exactly while categorie uses LIKE, so subCat may carry % or _ wildcards:
    // "ab%" matches "abc", and without wildcards LIKE acts as equality that ignores ASCII case;
    // rows with an empty title are left out.
    final String _sql = "select * from VersucheladenExperiments where language = ? and categorie like ? and title != '' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // A null argument binds SQL NULL, and language = NULL is never true, so a null language gives
    // an empty list rather than every language.
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    if (subCat == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, subCat);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is fully built before the finally block closes the cursor, so the result never
      // depends on the cursor staying open.
      return __entitiesOf(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCntExperimentsOfSubSelect(String language, String subCat) {
    // The WHERE clause matches getExperimentsOfSubSelect, so for the same arguments this count
    // equals the size of that list; both must change together.
    final String _sql = "select count(*) from VersucheladenExperiments where language = ? and categorie like ? and title != '' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    if (subCat == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, subCat);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) without GROUP BY always yields exactly one row; when nothing matches that row
      // holds 0, so the else branch only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getCategoriesOfMainSelect(String language, String mainCat) {
    // No title filter and no DISTINCT: one categorie is returned per matching row, so a category
    // stored on three rows appears three times.
    final String _sql = "select categorie from VersucheladenExperiments where language = ? and categorie like ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    if (mainCat == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, mainCat);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getCount() sizes the list up front; column 0 is the only selected column.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCntExperiments4Lang(String language) {
    // cnt is an int primary key and never NULL, so count(cnt) equals the number of rows for that
    // language.
    final String _sql = "select count(cnt) from VersucheladenExperiments where language = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    // Counts every row of the table, whatever its language or status.
    final String _sql = "SELECT count(cnt) FROM VersucheladenExperiments";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VersucheladenExperimentsEntity> searchEntryLangProdNr(String productNumber, String language) {
    // Both arguments are compared exactly; productNumber is trimmed when stored, so an argument
    // with surrounding spaces matches nothing.
    final String _sql = "SELECT * FROM VersucheladenExperiments WHERE productNumber = ? AND language = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (productNumber == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, productNumber);
    }
    if (language == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, language);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      return __entitiesOf(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VersucheladenExperimentsEntity> searchEntry(String productNumber, String language, String categorie) {
    // Adds an exact categorie match to the product and language search; with = instead of LIKE, a
    // % in categorie is taken literally.
    final String _sql = "SELECT * FROM VersucheladenExperiments WHERE productNumber = ? AND language = ? AND categorie = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (productNumber == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, productNumber);
    }
    if (language == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, language);
    }
    if (categorie == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, categorie);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      return __entitiesOf(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VersucheladenExperimentsEntity> getAll4askupdate(String status) {
    // status is stored as given, without trimming or case change, so the argument must match the
    // stored text exactly; a null argument matches no row, not even rows whose status is NULL.
    final String _sql = "SELECT * FROM VersucheladenExperiments WHERE status = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (status == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      return __entitiesOf(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getHash4EntryLangProdNr(String productNumber, String language) {
    // DISTINCT collapses rows that share a hash: two rows with hash h and one with hash k give [h,
    // k], in no guaranteed order.
    final String _sql = "SELECT distinct(fileHash) FROM VersucheladenExperiments WHERE productNumber = ? AND language = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (productNumber == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, productNumber);
    }
    if (language == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, language);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps each row of a "select *" cursor to an entity; the caller closes the cursor.
   */
  private List<VersucheladenExperimentsEntity> __entitiesOf(Cursor _cursor) {
    // Column indexes are looked up once per cursor; getColumnIndexOrThrow throws
    // IllegalArgumentException for an absent column, so only cursors from SELECT * on this table
    // may be passed in.
    final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
    final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
    final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
    final int _cursorIndexOfCategorie = _cursor.getColumnIndexOrThrow("categorie");
    final int _cursorIndexOfFileVersion = _cursor.getColumnIndexOrThrow("fileVersion");
    final int _cursorIndexOfProductNumber = _cursor.getColumnIndexOrThrow("productNumber");
    final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
    final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
    final int _cursorIndexOfFileHash = _cursor.getColumnIndexOrThrow("fileHash");
    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
    // Rows are appended in cursor order; an empty cursor yields an empty list, never null.
    final List<VersucheladenExperimentsEntity> _result = new ArrayList<VersucheladenExperimentsEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final VersucheladenExperimentsEntity _item;
      _item = new VersucheladenExperimentsEntity();
      final int _tmpCnt;
      _tmpCnt = _cursor.getInt(_cursorIndexOfCnt);
      _item.setCnt(_tmpCnt);
      final String _tmpFilename;
      // Values go through the entity setters, so text is trimmed again on read and language is
      // lowercased again.
      _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
      _item.setFilename(_tmpFilename);
      final String _tmpTimeStamp;
      _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
      _item.setTimeStamp(_tmpTimeStamp);
      final String _tmpCategorie;
      _tmpCategorie = _cursor.getString(_cursorIndexOfCategorie);
      _item.setCategorie(_tmpCategorie);
      final String _tmpFileVersion;
      _tmpFileVersion = _cursor.getString(_cursorIndexOfFileVersion);
      _item.setFileVersion(_tmpFileVersion);
      final String _tmpProductNumber;
      _tmpProductNumber = _cursor.getString(_cursorIndexOfProductNumber);
      _item.setProductNumber(_tmpProductNumber);
      final String _tmpLanguage;
      _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
      _item.setLanguage(_tmpLanguage);
      final String _tmpDescription;
      _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
      _item.setDescription(_tmpDescription);
      final String _tmpTitle;
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
      _item.setTitle(_tmpTitle);
      final String _tmpFileType;
      _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
      _item.setFileType(_tmpFileType);
      final String _tmpFileHash;
      _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
      _item.setFileHash(_tmpFileHash);
      final String _tmpStatus;
      // getString gives null for a NULL column, and setStatus stores that unchanged.
      _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
      _item.setStatus(_tmpStatus);
      _result.add(_item);
    }
    return _result;
  }
}
