/*
 * Formats epoch milliseconds with the pattern in the default locale and time zone, using a new
 * formatter on each call.
 */
package com.core.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
