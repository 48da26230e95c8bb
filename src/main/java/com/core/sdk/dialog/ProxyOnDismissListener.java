/*
 * Forwards a dialog's dismissal to a DialogCloseCallBack with the context and Bundle fixed at
 * construction; the DialogInterface itself is not passed on.
 */
package com.core.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/** A dialog dismiss listener handing the context and extra to a DialogCloseCallBack. */
public class ProxyOnDismissListener implements DialogInterface.OnDismissListener {

    public interface DialogCloseCallBack {

        void onDismiss(Context context, Bundle extra);
    }

    private final Context context;
    private final Bundle extra;
    private final DialogCloseCallBack callBack;

    public ProxyOnDismissListener(Context context, Bundle extra, DialogCloseCallBack callBack) {
        this.context = context;
        this.extra = extra;
        this.callBack = callBack;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null callback makes dismissal do nothing beyond closing the dialog.
        if (callBack != null) {
            callBack.onDismiss(context, extra);
        }
    }
}
