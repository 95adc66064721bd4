package com.belletec.sdk.douyin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.belletec.sdk.douyin";
  public static final String BUILD_TYPE = "overseasPro";
  public static final String VERSION_NAME = "2.5.3";
  public static final int VERSION_CODE = 2;
}
