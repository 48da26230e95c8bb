/*
 * Holds only the id of a clicked focus-map slot for click statistics; it has no setter.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 焦点图点击统计的位置
 */
public class FocusMapClickStatistics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() { return id; }
}
