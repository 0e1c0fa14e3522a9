package com.dravanix.exception.localization;

import java.util.ResourceBundle;

/**
 * An <code>IExceptionLocalizer</code> contains methods, which provide a mean to create
 * localized messages for a {@link Throwable} class.
 * 
 * A localizer can be chosen based on the {@link Throwable} class it should create a
 * {@link ILocalizedException} for.<br>
 * <br>
 * <b>You have to comply to the following rules when implementing this class:</b><br>
 * You must put all messages in a {@link ResourceBundle} that can be used retrieving the
 * messages. They must follow the naming convention below:<br>
 * <br>
 * 
 * {@code EX_<Qualified Classname of Exception>_(HTTP Status Code)_TITLE} - Title of the
 * exception.<br>
 * {@code EX_<Qualified Classname of Exception>_(HTTP Status Code)_DESCRIPTION} -
 * Description of the exception.
 * 
 * 
 * 
 */
public interface IExceptionLocalizer {

  /**
   * Creates an {@link ILocalizedException} for a {@link Throwable}.
   * <br>
   * The {@link ILocalizedException} that will be created by this method, should be able to localize the
   * given {@link Throwable}.<br>
   * If the given {@link Throwable} is not supported by this methods, you can call
   * {@link IExceptionLocalizer#supportsException(Class)} to check if the given class is
   * supported.
   * 
   * @param e
   *          The {@link Throwable} to localize.
   * @param bundle
   *          A {@link ResourceBundle} providing easy access to localized messages.
   * 
   * @return Returns a new {@link ILocalizedException}. The {@link ILocalizedException}
   *         should be configured to return a localized title and description for the
   *         given {@link Throwable}.
   */
  ILocalizedException localizeException(Throwable e, ResourceBundle bundle);

  /**
   * Tests if this {@link IExceptionLocalizer} can localize the given {@link Class} to
   * their {@link ILocalizedException} form.<br>
   * 
   * You will have to compare the given {@link Class} with the {@link Class}s this
   * {@link IExceptionLocalizer} can localize.
   * 
   * @param c
   *          The {@link Class} to test.
   * @return Returns true, if this {@link IExceptionLocalizer} supports the given
   *         {@link Class}, other false.
   */
  boolean supportsException(Class<?> c);
}
