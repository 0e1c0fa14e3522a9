/*
 * Formats byte counts as readable strings using binary (1024) or decimal (1000) units.
 */
package com.dravanix.client.android.deliveries.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;

public class NumberUtils {

    private NumberUtils() {
    }

    @SuppressLint("DefaultLocale")
    public static String getHumanReadableByteCount(double bytes, int significant, boolean si) {

        int unit = 1024;
        if (si) {
            unit = 1000;
        }
        String returnValue = "";
        // Values below one unit get no prefix and print the raw double, e.g. "512.0 B".
        if (bytes < unit) {
            returnValue = bytes + " B";
        } else {
            // exp is the power of the unit, e.g. 1536 bytes in binary units gives exp 1, prefix K
            // and 1536/1024 = 1.5, shown as "1.50 KB".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
            returnValue = String.format("%1$s %2$sB",
                    formatSignificant(bytes / Math.pow(unit, exp), significant), pre);
        }

        return returnValue;
    }

    @SuppressLint("DefaultLocale")
    public static String getHumanReadableByteCount(double bytes) {
        return getHumanReadableByteCount(bytes, 2, false);
    }

    public static String formatSignificant(double value, int significant) {
        // The pattern forces at least two decimals; setting the maximum below two also lowers the
        // minimum, so significant counts fraction digits, not significant figures.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setMaximumFractionDigits(significant);
        return decimalFormat.format(value);
    }
}
