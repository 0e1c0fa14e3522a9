package com.dravanix.exception.localization;

import com.dravanix.exception.HttpStatusException;
import com.dravanix.util.ExceptionUtil;
import com.dravanix.util.PlaceholderUtil;

import java.util.ResourceBundle;

/**
 * This {@link IExceptionLocalizer} localizes {@link HttpStatusException}s.
 * 
 * This will also work on sub {@link Exception}s, because it uses the HTTP error code to
 * create the correct title and description.<br>
 * <br>
 * The title and description of the {@link ILocalizedException} will consist of: <br>
 * <br>
 * <b>Title:</b> Will be taken from the {@link ResourceBundle} by creating a title key by
 * using the rules mentioned at {@link IExceptionLocalizer}.<br>
 * <b>Description:</b> Will be taken from the {@link ResourceBundle} by creating a
 * description key by using the rules mentioned at {@link IExceptionLocalizer}.
 * 
 */
public class HttpStatusExceptionLocalizer extends AbstractExceptionLocalizer {

  /**
   * Creates an {@link ILocalizedException} for the given {@link HttpStatusException}.
   */
  @Override
  public ILocalizedException localizeException(Throwable e, ResourceBundle bundle) {
    // Unchecked cast: callers must check supportsException first, or a non-HTTP throwable fails
    // with ClassCastException.
    HttpStatusException httpException = (HttpStatusException) e;

    // The key holds the runtime class and status code, e.g.
    // EX_com.dravanix.exception.HttpStatusException_404_TITLE. A subclass therefore needs its own
    // bundle entries or it gets the fallbacks.
    String titleKey = "EX_" + httpException.getClass().getCanonicalName() + "_" + httpException.getHttpStatusCode() + "_TITLE";
    // Falls back to the status message received from the partner, which may be null.
    String title = bundle.containsKey(titleKey) ? PlaceholderUtil.replace(bundle.getString(titleKey), httpException) : httpException.getHttpStatusMessage();

    String descriptionKey = "EX_" + httpException.getClass().getCanonicalName() + "_" + httpException.getHttpStatusCode() + "_DESCRIPTION";
    // Falls back to the exception message when no description entry exists for this class and
    // code.
    String description =
        bundle.containsKey(descriptionKey) ? PlaceholderUtil.replace(bundle.getString(descriptionKey), httpException) : httpException.getLocalizedMessage();

    String stackTrace = ExceptionUtil.stackTraceToString(httpException);

    return new LocalizedExceptionImpl(httpException, title, description, bundle.getLocale(), stackTrace);
  }

  /**
   * Decides if the given class can be understood by this {@link IExceptionLocalizer}.
   * 
   * This checks whether the given class is a {@link HttpStatusException} and will
   * work on all sub {@link Exception}s from {@link HttpStatusException}.
   * 
   * @param c
   *          Class to check.
   * @return True if it can handle this class, false otherwhise.
   */
  @Override
  public boolean supportsException(Class<?> c) {
    // True for HttpStatusException and every subclass of it, which is why a subclass can never
    // reach the default localizer.
    return HttpStatusException.class.isAssignableFrom(c);
  }

}
