/*
 * Joins a list of strings with a separator and formats dates and times using patterns read from
 * the app's string resources. The two date formatters are built on first use from the client
 * context's Android context. They are then kept in static fields and shared by every caller.
 */
package com.dravanix.client.android.sdk.utils;

import android.content.Context;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * An empty list gives an empty string; otherwise the separator goes only between entries, so
     * [a, b, c] with "-" gives "a-b-c", and a null entry is appended as "null".
     */
    public static String formatListAsString(List<String> list, String separator) {
        String ret;
        if (list.isEmpty()) {
            ret = "";
        } else {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (String entry : list) {
                if (!first) {
                    sb.append(separator);
                }
                sb.append(entry);
                first = false;
            }
            ret = sb.toString();
        }
        return ret;
    }

    public static String formatListAsString(List<String> list) {
        return formatListAsString(list, ", ");
    }

    private static SimpleDateFormat timeFormat, dateFormat;

    private static void initDateFormatter() {
        // Both formatters are rebuilt if either is missing. If the context is null, both stay null
        // and the next call tries again; until then formatDate and formatTime throw
        // NullPointerException.
        if (timeFormat == null || dateFormat == null) {
            Context context = AndroidClientContext.getInstance().getContext();
            if (context != null) {
                String timeFormatString = context.getString(R.string.date_format_time);
                String dateFormatString = context.getString(R.string.date_format_date);
                timeFormat = new SimpleDateFormat(timeFormatString, Locale.getDefault());
                dateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());
            }
        }
    }

    public static String formatDateTime(Date date) {
        // The date comes first, then the time, joined by one space.
        return formatDate(date) + " " + formatTime(date);
    }

    public static String formatDate(Date date) {
        initDateFormatter();
        return dateFormat.format(date);
    }

    public static String formatTime(Date date) {
        initDateFormatter();
        return timeFormat.format(date);
    }
}
