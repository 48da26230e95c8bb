/*
 * A reading font choice. A static ordered map holds the four built-in families, and getTypeface
 * turns any FontStyle into an Android Typeface. It loads a custom file when fontPath points to an
 * existing file and otherwise falls back to the family named by id.
 */
package com.pelverix.model;

import android.graphics.Typeface;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 阅读字体: 内置字体按 id (字体族名) 取系统字体, 自定义字体取 fontPath 的字体文件
 */
public class FontStyle implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashMap keeps insertion order, so iteration yields default, serif, sans-serif and
     * monospace. getStyleMap returns this same map object.
     */
    private static final Map<String, FontStyle> styleMap = new LinkedHashMap<String, FontStyle>();

    static
    {
        for (FontStyle fs : new FontStyle[]{new FontStyle("default", "系统默认", null), new FontStyle("serif", "衬线体", null),
                new FontStyle("sans-serif", "无衬线体", null), new FontStyle("monospace", "等宽体", null)})
        {
            styleMap.put(fs.id, fs);
        }
    }

    private final String id;
    private final String name;
    private final String fontPath;

    public FontStyle(String id, String name, String fontPath)
    {
        this.id = id;
        this.name = name;
        this.fontPath = fontPath;
    }

    /** 内置字体, 按显示顺序 */
    public static Map<String, FontStyle> getStyleMap() { return styleMap; }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getFontPath() { return fontPath; }

    public Typeface getTypeface()
    {
        // A path that is set but missing, or that names a directory, falls through to the id
        // lookup below.
        if (fontPath != null && new File(fontPath).isFile())
        {
            // Each call creates a new Typeface from the file; nothing is cached.
            return Typeface.createFromFile(fontPath);
        }
        // "default" maps to Typeface.DEFAULT; any other id is passed as a family name, so "serif"
        // gives the normal-style serif face.
        return "default".equals(id) ? Typeface.DEFAULT : Typeface.create(id, Typeface.NORMAL);
    }
}
