package com.cydevio.security.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydevio.security.moblie";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "international";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "3.5.0";
  public static final String SERVER_URL = "";
  public static final String SCHEME = "trusfortcims";
  public static final String SDK_SCHEME = "trusfortoauth";
}
