/*
 * ORMLite row in _font_theme for one reading theme. It holds the text color as an int plus a
 * background that may be a drawable resource, a hex color string or a local image path. The
 * constructor builds a theme from a hex text color, and the two setters let the text color and
 * local background image change after creation.
 */
package com.pelverix.model;

import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 阅读主题: 文字颜色和背景 (图片资源、颜色, 或自定义的本地图片)
 */
@DatabaseTable(tableName = "_font_theme")
public class FontTheme
{
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int textColor;
    @DatabaseField
    private int bgDrawableRes;
    /** #rrggbb */
    @DatabaseField
    private String bgColor;
    @DatabaseField
    private String bgLocalPath;

    /**
     * ORMLite uses this constructor to create rows it loads.
     */
    public FontTheme()
    {
    }

    public FontTheme(String id, String name, String textColorHex, int bgDrawableRes, String bgColor)
    {
        this.id = id;
        this.name = name;
        // Turns hex text such as "#333333" into an ARGB int. Color.parseColor throws
        // IllegalArgumentException on text it cannot read.
        this.textColor = Color.parseColor(textColorHex);
        this.bgDrawableRes = bgDrawableRes;
        this.bgColor = bgColor;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int textColor) { this.textColor = textColor; }

    public int getBgDrawableRes() { return bgDrawableRes; }

    public String getBgColor() { return bgColor; }

    public String getBgLocalPath() { return bgLocalPath; }

    public void setBgLocalPath(String bgLocalPath) { this.bgLocalPath = bgLocalPath; }
}
