/*
 * Declares an empty public interface that has no members and extends nothing.
 */
package com.aldelix.database;

public interface VersucheladenDAOs {
}
