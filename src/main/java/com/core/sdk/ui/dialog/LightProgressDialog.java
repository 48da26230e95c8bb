package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/** A light-themed spinning progress dialog with a message (not shown yet). */
public class LightProgressDialog {

    public static AlertDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }
}
