package com.belletec.superbadminton;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belletec.superbadminton";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 870;
  public static final String VERSION_NAME = "5.8";
}
