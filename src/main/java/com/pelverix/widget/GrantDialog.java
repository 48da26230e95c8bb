/*
 * Shows a single-choice dialog of gold coin amounts and reports the outcome through one listener.
 * Picking a row only records its index. The positive button reports the amount for that index.
 * Cancelling by button or by Back ends in the same onCancel call.
 */
package com.pelverix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lets the user pick how many gold coins to grant. "打赏" reports the amount, "取消" or Back
 * reports a cancel.
 */
public class GrantDialog {

    public interface OnGrantDialogListener {
        void onCancel();

        void onGrant(int goldNum);
    }

    /**
     * The offered amounts; a row's index in this array is the index the dialog reports back.
     */
    private static final int[] GOLD_NUMS = {10, 50, 100, 500};

    private final Context context;
    private OnGrantDialogListener listener;
    /**
     * Starts at 0, so the first show preselects 10 coins, and it keeps the last pick across later
     * show calls.
     */
    private int checkedIndex;

    public GrantDialog(Context context) {
        this.context = context;
    }

    public void setOnGrantDialogListener(OnGrantDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = new String[GOLD_NUMS.length];
        for (int i = 0; i < GOLD_NUMS.length; i++) {
            labels[i] = GOLD_NUMS[i] + "金币";
        }
        new AlertDialog.Builder(context)
                .setTitle("打赏")
                .setSingleChoiceItems(labels, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedIndex = which;
                    }
                })
                .setPositiveButton("打赏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // E.g. picking the third row sets checkedIndex to 2, so the listener
                            // gets 100.
                            listener.onGrant(GOLD_NUMS[checkedIndex]);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() makes the cancel listener below fire, so
                        // this button and Back share one reporting path.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
