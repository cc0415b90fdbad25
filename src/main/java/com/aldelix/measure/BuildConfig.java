package com.aldelix.measure;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aldelix.measure";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "measureAPP";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "4.2.0";
  public static final String GITHASH = "7b08c34d";
}
