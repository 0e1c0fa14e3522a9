/*
 * Rewrites a phone number into a plus-prefixed international form, assuming country code 49
 * whenever the input has neither a "+" nor a "00" prefix.
 */
package com.dravanix.util;

/**
 * <p>PhoneUtil class.</p>
 */
public class PhoneUtil {

    public static final String COUNTRY_PREFIX_ZEROS = "00";
    public static final String COUNTRY_PREFIX_PLUS = "+";
    public static final String DEFAULT_COUNTRY_CODE = "49";
    /**
     * Prefix "+49" given to numbers that carry no international prefix of their own.
     */
    private static final String DEFAULT_COUNTRY_PREFIX = COUNTRY_PREFIX_PLUS + DEFAULT_COUNTRY_CODE;

    /**
     * <p>
     * Constructor for PhoneUtil.
     * </p>
     */
    private PhoneUtil() {

    }

    /**
     * <p>
     * normalizePhoneNumber.
     * </p>
     *
     * @param aInputPhonenumber
     *            a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String normalizePhoneNumber(String aInputPhonenumber) {
        // Null or empty input yields the empty string, never null.
        String normalizedPhonenumber = "";
        if (StringUtil.isNotEmpty(aInputPhonenumber)) {
            // Only spaces are stripped; other separators stay in the result.
            normalizedPhonenumber = aInputPhonenumber.replace(" ", "");
            if (!normalizedPhonenumber.startsWith(COUNTRY_PREFIX_PLUS)) {
                // "0049" must be tested before "00", and "00" before "0", or the longer prefix
                // would be cut wrongly.
                if (normalizedPhonenumber.startsWith(COUNTRY_PREFIX_ZEROS + DEFAULT_COUNTRY_CODE)) {
                    // Dropping four characters removes "0049", e.g. "0049301234" becomes
                    // "+49301234".
                    normalizedPhonenumber = DEFAULT_COUNTRY_PREFIX + normalizedPhonenumber.substring(4);
                } else if (normalizedPhonenumber.startsWith(COUNTRY_PREFIX_ZEROS)) {
                    // "0033123" becomes "+33123".
                    normalizedPhonenumber = COUNTRY_PREFIX_PLUS + normalizedPhonenumber.substring(2);
                } else if (normalizedPhonenumber.startsWith("0")) {
                    // "030123" becomes "+4930123".
                    normalizedPhonenumber = DEFAULT_COUNTRY_PREFIX + normalizedPhonenumber.substring(1);
                } else if (!normalizedPhonenumber.startsWith(DEFAULT_COUNTRY_CODE)) {
                    normalizedPhonenumber = DEFAULT_COUNTRY_PREFIX + normalizedPhonenumber;
                } else {
                    // Reached only for digits already starting with 49, e.g. "4930123" becomes
                    // "+4930123".
                    normalizedPhonenumber = COUNTRY_PREFIX_PLUS + normalizedPhonenumber;
                }
            }
        }
        return normalizedPhonenumber;
    }

}
