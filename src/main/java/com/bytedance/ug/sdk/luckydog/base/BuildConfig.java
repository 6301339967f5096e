package com.bytedance.ug.sdk.luckydog.base;

public final class BuildConfig {

  /** Whether this is a debug build. */
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final String APPLICATION_ID = "com.bytedance.ug.sdk.luckydog.base";

  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final int LUCKYDOG_VERSION_CODE = 501009;
  public static final String LUCKYDOG_VERSION_NAME = "5.0.1-rc.9";
}
