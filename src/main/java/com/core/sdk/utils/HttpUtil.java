/*
 * Holds the HTTP method names and a close that ignores null and prints a failure instead of
 * throwing it.
 */
package com.core.sdk.utils;

import java.io.OutputStream;

public class HttpUtil {

    public enum Method {
        GET, POST
    }

    public static void closeFileOutPutStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
