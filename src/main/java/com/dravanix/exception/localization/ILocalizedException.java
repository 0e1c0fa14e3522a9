package com.dravanix.exception.localization;

import java.io.Serializable;
import java.util.Locale;

/**
 * An {@link ILocalizedException} is a holder for localized error information.<br>
 * It contains information about how a localized exception text looks like and is capable
 * of projecting a {@link Throwable} in a localized form.
 * 
 */
public interface ILocalizedException extends Serializable {

  /**
   * Returns a localized description string of this {@link ILocalizedException}.
   * 
   * What the description looks like has to be specifies by sub classes.
   * 
   * @return Returns a description string of the underlying {@link Throwable}.
   */
  String getDescription();

  /**
   * Returns the originating {@link Throwable}.
   * 
   * @return The original {@link Throwable}.
   */
  Throwable getException();

  /**
   * Returns the {@link Locale} in which this {@link ILocalizedException} has been localized.<br>
   * <b>It is not safe to compare this {@link Locale} to other {@link Locale}s, because information loss can occur!</b>
   * 
   * @return Localization {@link Locale} in which this {@link ILocalizedException} has been created.
   */
  Locale getLocale();

  /**
   * Returns a title of the underlying {@link Throwable}.
   * 
   * What the title looks like has to be specifies by sub classes.
   * 
   * @return The title of the {@link Throwable}. Has to be localized.
   */
  String getTitle();

  /**
   * Returns a {@link String} representation of the Original underlying {@link Exception}s stack trace.
   * 
   * @return The stack trace from the overlying {@link Exception} as a {@link String}.
   */
  String getStackTraceAsString();
}
