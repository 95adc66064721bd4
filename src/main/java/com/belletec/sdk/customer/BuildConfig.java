package com.belletec.sdk.customer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.belletec.sdk.customer";
  public static final String BUILD_TYPE = "overseasPro";
  public static final String VERSION_NAME = "2.5.2";
  public static final int VERSION_CODE = 55;
}
