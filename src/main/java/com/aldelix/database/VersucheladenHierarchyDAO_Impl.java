/*
 * Implements the hierarchy DAO with fixed SQL over one RoomDatabase. The constructor builds two
 * adapters once, and each binds an entity's eight columns in a fixed order. Writes run inside a
 * transaction that rolls back if the statement throws. Reads acquire a pooled RoomSQLiteQuery,
 * bind arguments in placeholder order, and copy cursor rows into new entities or strings. The
 * cursor and statement are released in finally, so both are freed whether the method returns or
 * throws.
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

public class VersucheladenHierarchyDAO_Impl implements VersucheladenHierarchyDAO {
  /**
   * Shared by every method here; all reads and writes go through this one database.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR ABORT statement and is used only by insertNewEntry.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVersucheladenHierarchyEntity;

  /**
   * Holds the UPDATE keyed on cnt and is used only by updateEntry.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVersucheladenHierarchyEntity;

  public VersucheladenHierarchyDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVersucheladenHierarchyEntity = new EntityInsertionAdapter<VersucheladenHierarchyEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `VersucheladenHierarchy`(`cnt`,`categorieCode`,`language`,`categorie`,`type`,`level`,`searchFilter`,`lastDateModified`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VersucheladenHierarchyEntity value) {
        stmt.bindLong(1, value.getCnt());
        if (value.getCategorieCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategorieCode());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguage());
        }
        if (value.getCategorie() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategorie());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(6);
        } else {
          // The Integer level is widened to a long for binding.
          stmt.bindLong(6, value.getLevel());
        }
        if (value.getSearchFilter() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSearchFilter());
        }
        if (value.getLastDateModified() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastDateModified());
        }
      }
    };
    this.__updateAdapterOfVersucheladenHierarchyEntity = new EntityDeletionOrUpdateAdapter<VersucheladenHierarchyEntity>(__db) {
      @Override
      public String createQuery() {
        // cnt appears in both SET and WHERE, so the row is found by its primary key and its cnt
        // keeps the same value.
        return "UPDATE OR ABORT `VersucheladenHierarchy` SET `cnt` = ?,`categorieCode` = ?,`language` = ?,`categorie` = ?,`type` = ?,`level` = ?,`searchFilter` = ?,`lastDateModified` = ? WHERE `cnt` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VersucheladenHierarchyEntity value) {
        stmt.bindLong(1, value.getCnt());
        if (value.getCategorieCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategorieCode());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguage());
        }
        if (value.getCategorie() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategorie());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLevel());
        }
        if (value.getSearchFilter() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSearchFilter());
        }
        if (value.getLastDateModified() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastDateModified());
        }
        // Binds the WHERE key. For an entity with cnt 7, slots 1 and 9 both get 7, and if no row
        // has cnt 7 the statement changes nothing.
        stmt.bindLong(9, value.getCnt());
      }
    };
  }

  @Override
  public void insertNewEntry(VersucheladenHierarchyEntity versucheladenHierarchyEntity) {
    // If insert throws, for example on a duplicate cnt, setTransactionSuccessful is skipped and
    // endTransaction rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVersucheladenHierarchyEntity.insert(versucheladenHierarchyEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEntry(VersucheladenHierarchyEntity versucheladenHierarchyEntity) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity inside the open transaction.
      __updateAdapterOfVersucheladenHierarchyEntity.handle(versucheladenHierarchyEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VersucheladenHierarchyEntity> getCompleteHierarchy() {
    final String _sql = "SELECT * FROM VersucheladenHierarchy";
    // The query has no placeholders, so the statement is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop. A missing column throws
      // IllegalArgumentException here, before any row is read.
      final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
      final int _cursorIndexOfCategorieCode = _cursor.getColumnIndexOrThrow("categorieCode");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfCategorie = _cursor.getColumnIndexOrThrow("categorie");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSearchFilter = _cursor.getColumnIndexOrThrow("searchFilter");
      final int _cursorIndexOfLastDateModified = _cursor.getColumnIndexOrThrow("lastDateModified");
      // The list is presized from the cursor's row count, so it does not grow while filling.
      final List<VersucheladenHierarchyEntity> _result = new ArrayList<VersucheladenHierarchyEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VersucheladenHierarchyEntity _item;
        _item = new VersucheladenHierarchyEntity();
        final int _tmpCnt;
        _tmpCnt = _cursor.getInt(_cursorIndexOfCnt);
        _item.setCnt(_tmpCnt);
        final String _tmpCategorieCode;
        _tmpCategorieCode = _cursor.getString(_cursorIndexOfCategorieCode);
        _item.setCategorieCode(_tmpCategorieCode);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpCategorie;
        _tmpCategorie = _cursor.getString(_cursorIndexOfCategorie);
        _item.setCategorie(_tmpCategorie);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final Integer _tmpLevel;
        // getInt would turn SQL NULL into 0, so isNull is checked first to keep a null level
        // distinct from level 0.
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSearchFilter;
        _tmpSearchFilter = _cursor.getString(_cursorIndexOfSearchFilter);
        _item.setSearchFilter(_tmpSearchFilter);
        final String _tmpLastDateModified;
        _tmpLastDateModified = _cursor.getString(_cursorIndexOfLastDateModified);
        _item.setLastDateModified(_tmpLastDateModified);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT count(cnt) FROM VersucheladenHierarchy";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query yields one row, and count(cnt) counts only rows whose cnt is not NULL.
      // If moveToFirst fails, the method returns 0.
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
  public List<VersucheladenHierarchyEntity> searchEntry(String categorieCode, String language,
      String type, String level) {
    // The placeholders run language, categorieCode, type, level, which differs from the parameter
    // order, so the bindings below follow the SQL and not the signature.
    final String _sql = "SELECT * FROM VersucheladenHierarchy WHERE language = ? AND categorieCode = ? AND type = ? AND level = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // A null argument binds SQL NULL. Because NULL = NULL is not true in SQL, that condition
    // matches no row and the result is empty.
    if (language == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, language);
    }
    if (categorieCode == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, categorieCode);
    }
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    if (level == null) {
      _statement.bindNull(4);
    } else {
      // level is bound as text while the column holds integers. SQLite applies the column's
      // integer affinity to the bound text, so "2" compares equal to 2.
      _statement.bindString(4, level);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
      final int _cursorIndexOfCategorieCode = _cursor.getColumnIndexOrThrow("categorieCode");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfCategorie = _cursor.getColumnIndexOrThrow("categorie");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSearchFilter = _cursor.getColumnIndexOrThrow("searchFilter");
      final int _cursorIndexOfLastDateModified = _cursor.getColumnIndexOrThrow("lastDateModified");
      final List<VersucheladenHierarchyEntity> _result = new ArrayList<VersucheladenHierarchyEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VersucheladenHierarchyEntity _item;
        _item = new VersucheladenHierarchyEntity();
        final int _tmpCnt;
        _tmpCnt = _cursor.getInt(_cursorIndexOfCnt);
        _item.setCnt(_tmpCnt);
        final String _tmpCategorieCode;
        _tmpCategorieCode = _cursor.getString(_cursorIndexOfCategorieCode);
        _item.setCategorieCode(_tmpCategorieCode);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpCategorie;
        _tmpCategorie = _cursor.getString(_cursorIndexOfCategorie);
        _item.setCategorie(_tmpCategorie);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final Integer _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSearchFilter;
        _tmpSearchFilter = _cursor.getString(_cursorIndexOfSearchFilter);
        _item.setSearchFilter(_tmpSearchFilter);
        final String _tmpLastDateModified;
        _tmpLastDateModified = _cursor.getString(_cursorIndexOfLastDateModified);
        _item.setLastDateModified(_tmpLastDateModified);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getDescriptionOfMainCat(String language, String mainCat) {
    // The literal level=2 restricts the result to level-2 rows. distinct collapses repeated texts,
    // so two matching rows with the same categorie yield one string.
    final String _sql = "select distinct categorie from VersucheladenHierarchy where level=2 and language = ? and categorieCode = ? ";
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
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // categorie is the only selected column, so it sits at index 0; a NULL value is added to
        // the list as null.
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
  public List<String> getDescriptionOfSubCat(String language, String subCat) {
    // Works like getDescriptionOfMainCat but selects level-4 rows.
    final String _sql = "select distinct categorie from VersucheladenHierarchy where level=4 and language = ? and categorieCode = ? ";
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
}
