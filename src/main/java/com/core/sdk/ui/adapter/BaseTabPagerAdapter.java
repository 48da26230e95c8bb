package com.core.sdk.ui.adapter;

import android.content.res.ColorStateList;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** A fragment pager whose pages also give their tab's text colours, image and background. */
public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {

    public BaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract ColorStateList getTextColorStateList();

    public abstract int getPageImageResourceId(int position);

    public abstract int getPageBackgroupResourceId(int position);
}
