package com.pelverix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelverix.b5";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 502;
  public static final String VERSION_NAME = "5.02";
  public static final String CHANNEL = "b5_AIReader_collection";
}
