/*
 * Builds the fixed table of reading themes and publishes it into ThemeManager's shared list and
 * map, where the map is keyed by theme id. The task does no real loading, because call just
 * returns true. The work is done by the static initThemes, which needs no task instance.
 * initThemes empties the local list and both ThemeManager collections before refilling them, so
 * calling it again rebuilds the themes rather than duplicating them. The night theme (id "0") and
 * the custom theme (id "1000") are put into the map only, so they can be looked up by id but are
 * not in the list.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ThemeManager;
import com.pelverix.model.FontTheme;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.ArrayList;
import java.util.List;

public class FontThemeLoadTask extends BaseRoboAsyncTask
{

 

    //默认字体颜色
    private static final String defaultTextColor ="#331500";
    //柔和字体颜色
    private static final String softTextColor = "#737554";

    private static final String yellowTextColor ="#4D2F2E";

    private static final String darkTextColor = "#444444";

    /**
     * Static scratch list that initThemes clears and refills. Its insertion order is the order
     * ThemeManager's list receives.
     */
    private static final List<FontTheme> fontThemes = new ArrayList<FontTheme>();

    public FontThemeLoadTask(Context context)
    {
        super(context);
    }



    /**
     * Always true, and call returns this value as the task result.
     */
    public Boolean isEnabled() throws Exception
    {
        return true;
    }

    @Override
    public Object call() throws Exception
    {
        return isEnabled();
    }

    public static final void initThemes()
    {
        // All three collections are cleared first, otherwise a second call would append every
        // theme to the list again. Clearing the map also removes id "1000", so the custom theme
        // below is rebuilt from stored preferences on every call.
        fontThemes.clear();
        ThemeManager.getThemeList().clear();
        ThemeManager.getThemeMap().clear();

        fontThemes.add(new FontTheme("1", "标准", defaultTextColor, R.drawable.themebg_white, "#f5f5f5"));

        // Ids 54 and 8 share a display name but differ in text color and background. Themes are
        // told apart by id, which is the map key.
        fontThemes.add(new FontTheme("54", "黄色", defaultTextColor, R.drawable.themebg_yellow, "#F6EFD5"));
        fontThemes.add(new FontTheme("8", "黄色", yellowTextColor, R.drawable.themebg_lightyellow, "#dfdbc3"));

        fontThemes.add(new FontTheme("51", "huyan1", "#414c41", R.drawable.themebg_huyan1, "#B5EECD"));
        fontThemes.add(new FontTheme("52", "huyan2", "#000000", R.drawable.themebg_huyan2, "#A6BAA8"));
        fontThemes.add(new FontTheme("53", "huyan3", "#331500", R.drawable.themebg_huyan3, "#DED2BC"));

        fontThemes.add(new FontTheme("2", "柔和", softTextColor, R.drawable.themebg_lightyellow, "#dfdbc3"));
        fontThemes.add(new FontTheme("3", "怀旧", defaultTextColor, R.drawable.themebg_old, "#efe2b6"));

        fontThemes.add(new FontTheme("10", "清新1", defaultTextColor, R.drawable.themebg_d_1, "#fff8e5"));
        fontThemes.add(new FontTheme("11", "复古", defaultTextColor, R.drawable.themebg_d_3, "#c1ad78"));
        fontThemes.add(new FontTheme("12", "复古2", defaultTextColor, R.drawable.themebg_d_2, "#D5C09F"));

        fontThemes.add(new FontTheme("4", "N-4", defaultTextColor, R.drawable.themebg_dn_1, "#dfdbc3"));
        fontThemes.add(new FontTheme("5", "N-5", defaultTextColor, R.drawable.themebg_dn_2, "#efe2b6"));
        fontThemes.add(new FontTheme("7", "N-7", darkTextColor, R.drawable.themebg_stars_2, "#efe2b6"));

        // The list keeps every entry in insertion order. In the map a later entry with the same id
        // would replace an earlier one.
        ThemeManager.getThemeList().addAll(fontThemes);
        for (FontTheme fontTheme:fontThemes)
            ThemeManager.getThemeMap().put(fontTheme.getId(), fontTheme);

        // 手动添加一个夜间模式
        ThemeManager.getThemeMap().put("0", new FontTheme("0", "夜间模式", darkTextColor, R.drawable.themebg_dark, "#1b447a"));

        // 自定义主题颜色,默认添加一个
        if (!ThemeManager.getThemeMap().containsKey("1000")){
            FontTheme customTheme=createCustomTheme();
            ThemeManager.getThemeMap().put(customTheme.getId(), customTheme);
        }
    }

    /***
     * 创建自定义颜色
     */
    private static FontTheme createCustomTheme(){
        // Starts from the same colors and background as theme "2" under id "1000", then applies
        // the user's stored choices. The background path is used only when it is non-null and the
        // file exists. The text color is used only when it is non-zero, so 0 means nothing stored.
        // With nothing stored, the result looks like theme "2".
        FontTheme fontTheme=new FontTheme("1000", "自定义", softTextColor, R.drawable.themebg_lightyellow, "#dfdbc3");
        String bgPath= ShareRefrenceUtil.getCustomBgPath();
        int textColor=ShareRefrenceUtil.getCustomTextColor();
        if(bgPath!=null
                &&IOUtil.fileExist(bgPath)){
            fontTheme.setBgLocalPath(bgPath);
        }
        if(textColor!=0){
            fontTheme.setTextColor(textColor);
        }
        return fontTheme;
    }


}
