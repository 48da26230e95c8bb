/*
 * Process-wide theme registry held in static collections that callers fill and read directly. The
 * map keeps insertion order, and BaseReaderHelper looks themes up in it by ReaderStyle's theme id.
 */
package com.pelverix.core;

import com.pelverix.model.FontTheme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读主题: 可选主题的列表, 以及按ID查找的全部主题
 */
public class ThemeManager
{
    private static final List<FontTheme> themeList = new ArrayList<FontTheme>();

    private static final Map<String, FontTheme> themeMap = new LinkedHashMap<String, FontTheme>();

    public static List<FontTheme> getThemeList() { return themeList; }

    public static Map<String, FontTheme> getThemeMap() { return themeMap; }
}
