package com.belletec.sdk.unitywrapper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "overseasPro";
  public static final String LIBRARY_PACKAGE_NAME = "com.belletec.sdk.unitywrapper";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "2.6.5";
}
