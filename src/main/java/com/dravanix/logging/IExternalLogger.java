/*
 * Logging contract with four severity levels: per-level enabled checks, a generic log(level, ...)
 * pair, and per-level convenience methods, each with an optional Exception variant.
 */
package com.dravanix.logging;

/**
 * 기본 로깅 인터페이스.
 *
 */
public interface IExternalLogger {

    /**
     * Declaration order fixes ordinal(): FATAL is 0, DEBUG is 3.
     */
    public static enum Level {
        FATAL, ERROR, INFO, DEBUG;
    };

    boolean isFatalEnabled();

    boolean isErrorEnabled();

    boolean isInfoEnabled();

    boolean isDebugEnabled();

    boolean isEnabled(Level level);

    void log(Level level, String message);

    void log(Level level, String message, Exception ex);

    public void debug(String message);

    public void debug(String message, Exception ex);

    public void error(String message);

    public void error(String message, Exception ex);

    public void fatal(String message);

    public void fatal(String message, Exception ex);

    public void info(String message);

    public void info(String message, Exception ex);
}
