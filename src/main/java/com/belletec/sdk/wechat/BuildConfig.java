package com.belletec.sdk.wechat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "overseasPro";
  public static final String LIBRARY_PACKAGE_NAME = "com.belletec.sdk.wechat";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "2.6.0";
}
