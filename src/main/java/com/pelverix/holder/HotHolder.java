package com.pelverix.holder;

import android.view.View;

/**
 * 热门页一行的视图: initViews 一次, 之后每次显示依次 setData, bindData, refreshView
 */
public interface HotHolder {

    void initViews(View view);

    void setData(Object data);

    void bindData();

    void refreshView();
}
