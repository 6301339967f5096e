package com.ss.android.ugc.aweme.luckydog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ss.android.ugc.aweme.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dyliteCn";
  public static final int VERSION_CODE = 212099000;
  public static final String VERSION_NAME = "21.2.0";
  public static final String FLAVOR_app = "dylite";
  public static final String FLAVOR_mode = "cn";
}
