package com.dravanix.exception.localization;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This {@link IExceptionLocalizer} delegates to a list of {@link IExceptionLocalizer}s.
 * 
 * Whenever the {@link ExceptionLocalizerFinder#localizeException(Throwable, ResourceBundle)}
 * method is called, the first {@link IExceptionLocalizer} that can localize the
 * given {@link Exception} will be called and the resulting
 * {@link ILocalizedException} will be returned.
 * 
 * 
 * 
 */
public class ExceptionLocalizerFinder implements IExceptionLocalizer {

  private List<IExceptionLocalizer> localizers;

  /**
   * Creates a new <code>ExceptionLocalizerFinder</code>
   */
  public ExceptionLocalizerFinder() {
    localizers = new ArrayList<IExceptionLocalizer>();

    // Order matters: the first localizer that accepts the class wins, so the HTTP localizer must
    // come before the catch-all default.
    localizers.add(new HttpStatusExceptionLocalizer());
    localizers.add(new DefaultExceptionLocalizer());
  }

  /**
   * Sets the {@link IExceptionLocalizer}s to use when calling
   * {@link ExceptionLocalizerFinder#localizeException(Throwable, ResourceBundle)} .
   * 
   * @param localizers
   *          List of {@link IExceptionLocalizer}s to use when looking for a way to
   *          localize the given {@link Exception}. <b>The list should end with a
   *          "generic" {@link IExceptionLocalizer} like {@link DefaultExceptionLocalizer}
   *          .</b>
   */
  public void setLocalizers(List<IExceptionLocalizer> localizers) {
    // Replaces the defaults entirely and keeps the caller's list by reference. A list without a
    // catch-all can make localizeException throw.
    this.localizers = localizers;
  }

  /**
   * Checks all given {@link IExceptionLocalizer}s for a matching one and then returns
   * the localization provided.
   */
  @Override
  public ILocalizedException localizeException(Throwable e, ResourceBundle bundle) {

    // Matches on the runtime class, so a subclass is handled by the first localizer that accepts
    // one of its supertypes.
    for (IExceptionLocalizer localizer : localizers) {
      if (localizer.supportsException(e.getClass())) {
        return localizer.localizeException(e, bundle);
      }
    }

    // Reached only when no localizer accepts the class, e.g. with an empty list.
    throw new IllegalStateException("No exception localizer found for exception [" + e.getClass() + "]!");
  }

  /**
   * Not supported by this class.
   * 
   * @throws UnsupportedOperationException
   *           Always.
   * @see IExceptionLocalizer#supportsException(Class)
   */
  @Override
  public boolean supportsException(Class<?> c) {
    // This finder only dispatches. Putting it into another finder's list makes that finder throw
    // here.
    throw new UnsupportedOperationException();
  }

}
