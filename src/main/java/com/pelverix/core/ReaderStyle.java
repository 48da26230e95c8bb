/*
 * Reading style kept as one ORMLite row: the id is always ID, so saving overwrites that row. New
 * instances start at font size 18, line spacing 8, theme "1" and font style "default", with no
 * font file.
 */
package com.pelverix.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 阅读版式: 字号(sp), 行距(dp), 主题ID (ThemeManager), 字体ID (FontStyle) 与字体文件; 表 _reader_style 只有一行
 */
@DatabaseTable(tableName = "_reader_style")
public class ReaderStyle implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int ID = 1;

    @DatabaseField(id = true)
    private int id = ID;
    /**
     * BaseReaderHelper multiplies this by scaledDensity, and the line spacing by density, to get
     * pixels.
     */
    @DatabaseField
    private int fontSize = 18;
    @DatabaseField
    private int lineSpacing = 8;
    @DatabaseField
    private String themeId = "1";
    @DatabaseField
    private String fontStyleId = "default";
    /**
     * Null by default; passed with fontStyleId to FontStyle to build the typeface.
     */
    @DatabaseField
    private String fontPath;

    public int getFontSize() { return fontSize; }

    public void setFontSize(int fontSize) { this.fontSize = fontSize; }

    public int getLineSpacing() { return lineSpacing; }

    public void setLineSpacing(int lineSpacing) { this.lineSpacing = lineSpacing; }

    public String getThemeId() { return themeId; }

    public void setThemeId(String themeId) { this.themeId = themeId; }

    public String getFontStyleId() { return fontStyleId; }

    public void setFontStyleId(String fontStyleId) { this.fontStyleId = fontStyleId; }

    public String getFontPath() { return fontPath; }

    public void setFontPath(String fontPath) { this.fontPath = fontPath; }
}
