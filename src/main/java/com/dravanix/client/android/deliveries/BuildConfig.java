package com.dravanix.client.android.deliveries;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.secureemail";
  public static final String BUILD_TYPE = "releaseUnsigned";
  public static final String FLAVOR = "customer";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.1.0";
}
