package com.core.sdk.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.pelverix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A screen of tabs in a bottom bar (icon, title, red point), each showing its support Fragment
 * above the bar. A tab's id is its fragment's simple class name. mTabHost keeps the current tab;
 * the bar is drawn here (its TabWidget stays hidden).
 */
public abstract class TabAcitivty extends BaseActivity implements TabHost.OnTabChangeListener {

    public enum Fragment_Animation_Type {
        none, fade
    }

    protected TabHost mTabHost;

    private LinearLayout tabBar;

    private final List<View> tabViews = new ArrayList<View>();

    private final List<Class<? extends Fragment>> tabFragments = new ArrayList<Class<? extends Fragment>>();

    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_tab_activity);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);
        tabBar = (LinearLayout) findViewById(R.id.sdk_tab_bar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabIndex", mTabHost.getCurrentTab());
    }

    protected void addTab(String title, int iconRes, int bgColorRes, Class<? extends Fragment> fragmentClass) {
        String tabId = fragmentClass.getSimpleName();
        View indicator = getLayoutInflater().inflate(R.layout.sdk_tab_indicator, tabBar, false);
        indicator.setBackgroundResource(bgColorRes);
        ((ImageView) indicator.findViewById(R.id.sdk_tab_icon)).setImageResource(iconRes);
        TextView titleView = (TextView) indicator.findViewById(R.id.sdk_tab_title);
        titleView.setText(title);
        ColorStateList colors = getTextColorStateList();
        if (colors != null) {
            titleView.setTextColor(colors);
        }
        Map<String, String> redPoints = buildShowRedPointMap();
        if (redPoints != null && redPoints.containsKey(tabId)) {
            indicator.findViewById(R.id.sdk_tab_red_point).setVisibility(View.VISIBLE);
        }
        final int index = tabViews.size();
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabIndex(index);
            }
        });
        tabBar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabViews.add(indicator);
        tabFragments.add(fragmentClass);
        mTabHost.addTab(mTabHost.newTabSpec(tabId).setIndicator(title).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(TabAcitivty.this);
            }
        }));
    }

    public void setTabIndex(int index) {
        mTabHost.setCurrentTab(index);
    }

    /** Hides the fragment of the last tab (or removes it, see getNeedDestoryOnTabChanged) and shows this tab's. */
    @Override
    public void onTabChanged(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tabId);
        if (fragment != null && fragment == currentFragment) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (getAnimationType() == Fragment_Animation_Type.fade) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (currentFragment != null) {
            if (getNeedDestoryOnTabChanged()) {
                ft.remove(currentFragment);
            } else {
                ft.hide(currentFragment);
            }
            onFragmentHide(currentFragment);
        }
        int index = mTabHost.getCurrentTab();
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(this, tabFragments.get(index).getName());
            ft.add(R.id.sdk_tab_content, fragment, tabId);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
        onFragmentShow(fragment);
        onTabChanged(index);
    }

    /** Called after the tab at tabIndex became the current one. */
    protected void onTabChanged(int tabIndex) {
    }

    public void hideCurrentRedPoint() {
        tabViews.get(mTabHost.getCurrentTab()).findViewById(R.id.sdk_tab_red_point).setVisibility(View.GONE);
    }

    /** Ids of the tabs that show a red point; null for none. */
    protected Map<String, String> buildShowRedPointMap() {
        return null;
    }

    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.fade;
    }

    /** True: a tab's fragment is removed when another tab is chosen; false: only hidden. */
    protected boolean getNeedDestoryOnTabChanged() {
        return true;
    }

    /** Colours of the tab titles; null keeps the default. */
    protected ColorStateList getTextColorStateList() {
        return null;
    }

    protected void onFragmentShow(Fragment fragment) {
    }

    protected void onFragmentHide(Fragment fragment) {
    }

    /** Asks every activity to finish and every service to stop. */
    protected void sendExitEvent() {
        sendEvent(new BaseEvent(Location.any, EVENT_EXIT));
    }
}
