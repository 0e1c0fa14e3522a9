/*
 * Holds app-wide constants: a date pattern, a feedback address and two web URLs; the private
 * constructor blocks instantiation.
 */
package com.dravanix.client.android.deliveries;

/**
 * AppGlobalConstants
 */
public final class Config {
  public static final String DATE_FORMAT = "dd.MM.yyyy HH:mm";

  public static final String FEEDBACK_EMAIL = "feedback@company.example";

  public static final String DRAVANIX_URL             = "https://company.example";
  public static final String DRAVANIX_FUT_URL = "https://www.company.example/register";

  private Config() {}
}
