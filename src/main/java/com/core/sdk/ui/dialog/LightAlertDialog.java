package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** An empty light-themed AlertDialog (not shown yet). */
public class LightAlertDialog {

    public static AlertDialog create(Context context) {
        return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
    }
}
