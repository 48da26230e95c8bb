// Stand-in for the swipe-menu list library (not served): one button of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    int width;
    Drawable background;
    Drawable icon;
    int paddingLeft;
    int paddingRight;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public void setPaddingLeft(int px) {
        this.paddingLeft = px;
    }

    public void setPaddingRight(int px) {
        this.paddingRight = px;
    }
}
