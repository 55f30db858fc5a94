package com.melverix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wowlemon.app.tickwrong";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2003000020;
  public static final String VERSION_NAME = "3.0.2";
}
