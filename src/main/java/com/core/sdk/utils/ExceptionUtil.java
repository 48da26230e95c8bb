/*
 * Turns a throwable into text: its full stack trace, or its message with toString as the fallback
 * when the message is null.
 */
package com.core.sdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getErrorMessage(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }
}
