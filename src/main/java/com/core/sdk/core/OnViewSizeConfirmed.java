/*
 * Callback receiving a view, its type code and its measured real height.
 */
package com.core.sdk.core;

import android.view.View;

public interface OnViewSizeConfirmed {

    void onViewSizeConfirmed(View view, int viewType, int realViewHeight);
}
