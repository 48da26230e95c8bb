package com.pelverix.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.core.sdk.core.BaseFragment;
import com.pelverix.model.VipInfo;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * Base of the app's fragments: the inflater, the popup helpers and whether adverts are off
 * (a VIP has none).
 */
public abstract class SuperFragment extends BaseFragment {

    protected LayoutInflater inflater;

    protected LayoutInflater layoutInflater;

    protected PopupWindow popupWindow;

    protected boolean advertDisabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = inflater = LayoutInflater.from(getActivity());
        VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
        advertDisabled = vipInfo != null && vipInfo.getVipFreeTime() > 0;
    }

    @Override
    public void onDestroy() {
        dismissPopupWindow();
        super.onDestroy();
    }

    /** Closes a popup still open before a new one is made. */
    protected void preparePopupWindow() {
        dismissPopupWindow();
    }

    protected void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
