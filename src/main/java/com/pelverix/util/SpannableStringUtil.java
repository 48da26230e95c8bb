/*
 * Formats post text for TextViews: it colours every match of a keyword and turns a timestamp into
 * a relative age. The default highlight colour is holo orange, read once in the constructor.
 */
package com.pelverix.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;

/**
 * 帖子文字: 关键字高亮, 发表时间
 */
public class SpannableStringUtil {

    private final int defaultColor;

    public SpannableStringUtil(Context context) {
        defaultColor = context.getResources().getColor(android.R.color.holo_orange_dark);
    }

    /** Shows the text with each occurrence of keyword coloured (default colour when color is null). */
    public void setHighlightText(String text, String keyword, Integer color, TextView target) {
        // Null text is shown as empty.
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (keyword != null && keyword.length() > 0) {
            // Each search starts after the previous match, so matches never overlap: "aaaa" with
            // "aa" colours 0–2 and 2–4, while "aaa" colours only 0–2. A null or empty keyword
            // leaves the text plain.
            for (int i = span.toString().indexOf(keyword); i >= 0; i = span.toString().indexOf(keyword, i + keyword.length())) {
                span.setSpan(new ForegroundColorSpan(color == null ? defaultColor : color), i, i + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        target.setText(span);
    }

    /** "刚刚", "N分钟前", "N小时前", "N天前" within a week, else the date. */
    public static void setDateText(long time, TextView target) {
        // Integer division floors the age: 90 minutes gives "1小时前" and 3000 minutes gives "2天前". A
        // time in the future gives negative minutes and shows "刚刚".
        long minutes = (System.currentTimeMillis() - time) / 60000;
        String text;
        if (minutes < 1) {
            text = "刚刚";
        } else if (minutes < 60) {
            text = minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            text = minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            text = minutes / (24 * 60) + "天前";
        } else {
            // Times a week old or older show the calendar date.
            text = DateUtil.formatDate(time, "yyyy-MM-dd");
        }
        target.setText(text);
    }
}
