/*
 * A tag's id and display name for an adapter list; no code here assigns them, so they stay null
 * unless set by reflection.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书籍标签
 */
public class BookTag implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String tagID;
    private String tagName;

    public String getTagID() { return tagID; }

    public String getTagName() { return tagName; }
}
