package com.belletec.funnydb.godotbridge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String LIBRARY_PACKAGE_NAME = "com.belletec.funnydb.godotbridge";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "0.9.32";

  public static final String GODOT_PLUGIN_NAME = "BelleTec.FunnyDB";
}
