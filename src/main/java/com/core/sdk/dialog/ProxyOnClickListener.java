/*
 * Dismisses the dialog on every click, then sends BUTTON_POSITIVE to onOK and any other button to
 * onCancel, with the Bundle given at construction. A null callback just closes the dialog.
 */
package com.core.sdk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

/** A dialog button listener handing the positive button to onOK, the others to onCancel, with the extra. */
public class ProxyOnClickListener implements DialogInterface.OnClickListener {

    public interface DialogCallBack {

        void onOK(Bundle extra);

        void onCancel(Bundle extra);
    }

    private final Bundle extra;
    private final DialogCallBack callBack;

    public ProxyOnClickListener(Bundle extra, DialogCallBack callBack) {
        this.extra = extra;
        this.callBack = callBack;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callBack == null) {
            return;
        }
        // Negative and neutral buttons, and list clicks (which pass an item index), all land in
        // onCancel.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callBack.onOK(extra);
        } else {
            callBack.onCancel(extra);
        }
    }
}
