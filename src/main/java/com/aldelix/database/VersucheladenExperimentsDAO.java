/*
 * Declares the Room queries for the VersucheladenExperiments table: lists and counts filtered by
 * language, a categorie pattern, product number or status, plus single-row insert and update. The
 * implementation is what getVersucheladenExperimentsDAO hands out.
 */
package com.aldelix.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface VersucheladenExperimentsDAO extends VersucheladenDAOs {
    /**
     * subCat is matched with LIKE, so callers may pass % and _ wildcards; rows whose title is the
     * empty string are excluded.
     */
    @Query("select * from VersucheladenExperiments where language = :language and categorie like :subCat and title != '' ")
    List<VersucheladenExperimentsEntity> getExperimentsOfSubSelect(String language, String subCat);

    /**
     * Uses the same filter as getExperimentsOfSubSelect, so the count equals the size of that
     * list.
     */
    @Query("select count(*) from VersucheladenExperiments where language = :language and categorie like :subCat and title != '' ")
    int getCntExperimentsOfSubSelect(String language, String subCat);

    /**
     * Returns one entry per matching row, with no distinct, so repeated categories appear more
     * than once.
     */
    @Query("select categorie from VersucheladenExperiments where language = :language and categorie like :mainCat ")
    List<String> getCategoriesOfMainSelect(String language, String mainCat);

    /**
     * cnt is a NOT NULL primary key, so count(cnt) equals the number of rows for that language.
     */
    @Query("select count(cnt) from VersucheladenExperiments where language = :language ")
    int getCntExperiments4Lang(String language);

    @Query("SELECT count(cnt) FROM VersucheladenExperiments")
    int getCount();

    @Query("SELECT * FROM VersucheladenExperiments WHERE productNumber = :productNumber AND language = :language ")
    List<VersucheladenExperimentsEntity> searchEntryLangProdNr(String productNumber, String language);

    @Query("SELECT * FROM VersucheladenExperiments WHERE productNumber = :productNumber AND language = :language AND categorie = :categorie ")
    List<VersucheladenExperimentsEntity> searchEntry(String productNumber, String language, String categorie);

    /**
     * Equality never matches NULL in SQL, so rows with a null status are never returned, and
     * passing null returns an empty list.
     */
    @Query("SELECT * FROM VersucheladenExperiments WHERE status = :status ")
    List<VersucheladenExperimentsEntity> getAll4askupdate(String status);

    /**
     * distinct collapses rows that share a hash, so two versions with the same fileHash yield a
     * single string.
     */
    @Query("SELECT distinct(fileHash) FROM VersucheladenExperiments WHERE productNumber = :productNumber AND language = :language ")
    List<String> getHash4EntryLangProdNr(String productNumber, String language);

    /**
     * Updates an existing entry in the database.
     *
     * @param dbentry the object from the database
     */
    @Update
    void updateEntry(VersucheladenExperimentsEntity dbentry);

    /**
     * Inserts a new entry in the database. Aborts if an entry with the same key already exists.
     *
     * @param task the entry to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertNewEntry(VersucheladenExperimentsEntity task);
}
