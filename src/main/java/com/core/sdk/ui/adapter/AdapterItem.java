package com.core.sdk.ui.adapter;

import android.view.View;

/** A row of a MyBaseAdapter: its data, its state (may be null) and an optional state listener. */
public class AdapterItem<D, S> {

    private final D data;
    private final S state;
    private final OnAdapterItemStateChangeListener<D, S> listener;

    public AdapterItem(D data, S state, OnAdapterItemStateChangeListener<D, S> listener) {
        this.data = data;
        this.state = state;
        this.listener = listener;
    }

    public D getData() {
        return data;
    }

    public S getState() {
        return state;
    }

    /** Tells the row's listener, if any, that the row changed (view = the row or the control used). */
    public void notifyStateChanged(View view, int... params) {
        if (listener != null) {
            listener.onStateChanged(this, view, params);
        }
    }
}
