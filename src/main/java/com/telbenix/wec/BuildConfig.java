package com.telbenix.wec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telbenix.wec";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 201605272;
  public static final String VERSION_NAME = "2.3.1";
  public static final boolean LOG_DEBUG = false;
}
