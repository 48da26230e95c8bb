package com.core.sdk.ui.adapter;

/** Marks a model that can be a row of a MyBaseAdapter holding mixed kinds of rows. */
public interface AdapterEntity {
}
