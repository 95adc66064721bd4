package com.belletec.sdk.mediapicker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.belletec.sdk.mediapicker";
  public static final String BUILD_TYPE = "overseasPro";
  public static final String VERSION_NAME = "0.0.1";
  public static final int VERSION_CODE = 2;
}
