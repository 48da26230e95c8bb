/*
 * Hides the soft keyboard for a window through the input method service; getInstance builds a new
 * manager on every call rather than sharing one.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyBoardManager {

    private final InputMethodManager inputMethodManager;

    private KeyBoardManager(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static KeyBoardManager getInstance(Context context) {
        return new KeyBoardManager(context);
    }

    public void hideSoftInputFromWindow(IBinder windowToken) {
        // Flags 0 hide the keyboard even when it was shown explicitly.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }
}
