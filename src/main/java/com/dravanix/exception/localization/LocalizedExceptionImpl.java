package com.dravanix.exception.localization;

import java.util.Locale;

/**
 * This is the basic implementation of a {@link ILocalizedException}.
 * 
 * This {@link ILocalizedException} simple holds the data that it gets from the creator.
 * Therefore the localization has to be complete when the constructor of this class gets
 * called!
 * 
 */
public class LocalizedExceptionImpl implements ILocalizedException {

  /**
   * Fixed so serialized instances stay readable while the field set is unchanged.
   */
  private static final long serialVersionUID = -6781579673208390696L;

  private Throwable exception;
  private String title;
  private String description;
  /**
   * This is the bundle's own locale, which can differ from the requested one when the bundle
   * lookup fell back to a parent.
   */
  private Locale locale;
  private String stacktrace;

  /**
   * Creates a new <code>LocalizedException</code> object.
   * 
   * 
   * 
   * @param exception
   *          The underlying {@link Exception}.
   * @param title
   *          Localized title of the underlying {@link Exception}.
   * @param description
   *          Localized description for the underlying {@link Exception}.
   * @param locale
   *          {@link Locale} in which this {@link ILocalizedException} has been created.
   * @param stacktrace
   *          The stack trace as a string representation from the {@link Exception}
   */
  public LocalizedExceptionImpl(Throwable exception, String title, String description, Locale locale, String stacktrace) {
    // Values are stored as given with no checks; a null title or description from the localizers'
    // fallbacks passes through unchanged.
    this.exception = exception;
    this.title = title;
    this.description = description;
    this.locale = locale;
    this.stacktrace = stacktrace;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public Throwable getException() {
    return exception;
  }

  @Override
  public Locale getLocale() {
    return locale;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getStackTraceAsString() {
    return stacktrace;
  }

}
