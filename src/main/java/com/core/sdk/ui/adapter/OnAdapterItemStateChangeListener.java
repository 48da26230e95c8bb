package com.core.sdk.ui.adapter;

import android.view.View;

/** Told by a row (AdapterItem.notifyStateChanged) that its state changed or a control was used. */
public interface OnAdapterItemStateChangeListener<D, S> {

    void onStateChanged(AdapterItem<D, S> item, View view, int... params);
}
