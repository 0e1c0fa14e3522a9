package com.dravanix.exception.localization;

import java.util.ResourceBundle;

/**
 * A {@link Throwable} localizer contains methods, which provide a mean to create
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
public abstract class AbstractExceptionLocalizer implements IExceptionLocalizer {

  /**
   * Creates the title and description for a {@link Throwable} localized text.
   * 
   * The localized message as well as the title has to be taken of the
   * {@link ResourceBundle} that is given as an argument. The naming convention for those
   * messages can be seen at this classes description.
   * 
   * @param e
   *          The {@link Throwable} to create an {@link ILocalizedException} for.
   * @param bundle
   *          A {@link ResourceBundle} providing easy access to localized messages.
   * 
   * @return Returns a new {@link ILocalizedException}. The {@link ILocalizedException}
   *         should be configured to return a localized title and description for the
   *         given {@link Throwable}.
   */
  @Override
  public abstract ILocalizedException localizeException(Throwable e, ResourceBundle bundle);

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract boolean supportsException(Class<?> c);

}
