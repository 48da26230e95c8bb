/*
 * One immutable cell of the reading-stats grid: a label, value text, icon resource and the kind of
 * statistic shown.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 阅读经历网格中的一格
 */
public class ExperienceItem implements AdapterEntity
{
    /**
     * One constant per statistic kind: books read, books finished, reading time and days of use.
     */
    public enum ExperienceItem_Type { read, read_complete, read_time, use_day }

    private final String label;
    private final String value;
    /**
     * Android resource id of the cell's icon.
     */
    private final int iconResId;
    private final ExperienceItem_Type type;

    public ExperienceItem(String label, String value, int iconResId, ExperienceItem_Type type)
    {
        this.label = label;
        this.value = value;
        this.iconResId = iconResId;
        this.type = type;
    }

    public String getLabel() { return label; }

    public String getValue() { return value; }

    public int getIconResId() { return iconResId; }

    public ExperienceItem_Type getType() { return type; }
}
