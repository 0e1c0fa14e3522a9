package com.dravanix.exception.localization;

import com.dravanix.util.ExceptionUtil;
import com.dravanix.util.PlaceholderUtil;

import java.util.ResourceBundle;

/**
 * Default {@link IExceptionLocalizer}.
 * 
 * It supports <b>all</b> {@link Throwable}s and returns an {@link ILocalizedException}.
 * It takes title and description from the {@link ResourceBundle} when present and
 * otherwise uses the generic methods from {@link Throwable} to create the
 * {@link ILocalizedException}.<br>
 * <br>
 * This localizer should be the last one in a list of {@link IExceptionLocalizer}s.
 * 
 */
public class DefaultExceptionLocalizer implements IExceptionLocalizer {

  public DefaultExceptionLocalizer() {
  }

  /**
   * Creator for a {@link ILocalizedException}.
   * 
   * This creator uses the {@link ResourceBundle} if it contains the keys and falls back
   * to generic methods otherwise.
   */
  @Override
  public ILocalizedException localizeException(Throwable e, ResourceBundle bundle) {

    // The key has no status code part, e.g. EX_java.io.IOException_TITLE. getCanonicalName is null
    // for anonymous and local classes, which gives EX_null_TITLE.
    String titleKey = "EX_" + e.getClass().getCanonicalName() + "_TITLE";
    // Without a bundle entry the title is the simple class name; the description falls back to
    // getLocalizedMessage, which may be null.
    String title = bundle.containsKey(titleKey) ? PlaceholderUtil.replace(bundle.getString(titleKey), e) : e.getClass().getSimpleName();

    String descriptionKey = "EX_" + e.getClass().getCanonicalName() + "_DESCRIPTION";
    String description =
        bundle.containsKey(descriptionKey) ? PlaceholderUtil.replace(bundle.getString(descriptionKey), e) : e.getLocalizedMessage();

    String stackTrace = ExceptionUtil.stackTraceToString(e);

    return new LocalizedExceptionImpl(e, title, description, bundle.getLocale(), stackTrace);
  }

  /**
   * This class supports all {@link Throwable}s. So this method will always return true.
   * 
   * @return Always return true.
   */
  @Override
  public boolean supportsException(Class<?> c) {
    // Accepting every class is why this must be last in a finder's list; localizers after it are
    // never consulted.
    return true;
  }

}
