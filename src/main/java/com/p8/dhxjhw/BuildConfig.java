package com.p8.dhxjhw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.p8.dhxjhw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1270;
  public static final String VERSION_NAME = "1.0.0";
}
