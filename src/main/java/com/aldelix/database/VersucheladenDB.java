package com.aldelix.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * Schema version 1 with no migrations registered; a change to either entity needs a version
 * increase and a migration.
 */
@Database(entities = {VersucheladenHierarchyEntity.class,
        VersucheladenExperimentsEntity.class},
        version = 1,
        exportSchema = false)

/**
 *
 * VersucheladenDB abstract class, that defines the entities and has the references to the daos used to the databases(s)
 *
 */
public abstract class VersucheladenDB extends RoomDatabase {

    abstract VersucheladenHierarchyDAO getVersucheladenHierarchyDAO();

    abstract VersucheladenExperimentsDAO getVersucheladenExperimentsDAO();
}
