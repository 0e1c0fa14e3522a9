package com.dravanix.util;

import java.util.regex.Pattern;

/**
 * Util class for operations concerning regular expressions and working with regexes.
 */
public final class RegexUtil {

  private RegexUtil() {
  }
  
  /**
   * Converts a given regular expression in string form into a pattern and returns it.
   * In addition, the flags <b>CASE_INSENSITIVE</b> and <b>UNICODE_CASE</b> are set.
   * 
   * @param regex The regular expression to convert.
   * @return Returns the generated <code>Pattern</code> instance.
   */
  public static Pattern makeCaseInsensitiveUnicodeCasePattern(final String regex) {
    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  }

  /**
   * Returns whether the given input String matches the given pattern.
   * 
   * @param pattern The pattern to match the input string against.
   * @param input The input string to match against the pattern.
   * @return Returns true if the input String matches the pattern else false.
   */
  public static boolean matches(final Pattern pattern, final String input) {
    // The whole input must match, not just a substring of it.
    return pattern.matcher(input).matches();
  }
}
