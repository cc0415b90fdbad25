/*
 * Declares the Room operations on the VersucheladenHierarchy table. It covers inserting or
 * updating one entity with abort-on-conflict, reading every row, counting rows, and looking rows
 * up by language and categorieCode. Lookups return either whole rows or the distinct categorie
 * texts at level 2 or level 4.
 */
package com.aldelix.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface VersucheladenHierarchyDAO extends VersucheladenDAOs {
    /**
     * If a row with the same cnt already exists, the insert fails instead of replacing that row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertNewEntry(VersucheladenHierarchyEntity versucheladenHierarchyEntity);

    @Update
    void updateEntry(VersucheladenHierarchyEntity versucheladenHierarchyEntity);

    @Query("SELECT * FROM VersucheladenHierarchy")
    List<VersucheladenHierarchyEntity> getCompleteHierarchy();

    @Query("SELECT count(cnt) FROM VersucheladenHierarchy")
    int getCount();

    /**
     * The parameter order differs from the placeholder order. Room binds them by name, so the
     * implementation follows the SQL order.
     */
    @Query("SELECT * FROM VersucheladenHierarchy WHERE language = :language AND categorieCode = :categorieCode AND type = :type AND level = :level")
    List<VersucheladenHierarchyEntity> searchEntry(String categorieCode, String language, String type, String level);

    @Query("select distinct categorie from VersucheladenHierarchy where level=2 and language = :language and categorieCode = :mainCat ")
    List<String> getDescriptionOfMainCat(String language, String mainCat);

    @Query("select distinct categorie from VersucheladenHierarchy where level=4 and language = :language and categorieCode = :subCat ")
    List<String> getDescriptionOfSubCat(String language, String subCat);
}
