/*
 * Opens a list of dialing codes in a popup below an anchor view and reports the tapped row's code
 * through a callback. The popup and its list are built once in the constructor, and show and
 * dismiss reuse them. Every tap on a row closes the popup after reporting, whether or not a
 * callback is set.
 */
package com.pelverix.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelverix.adapter.CountryCodeListAdapter;

/**
 * Country / region picker: a list of dialing codes that drops down below the anchor view. Picking a
 * row reports its code (e.g. "86") and closes the list.
 */
public class PopupWindowHelper {

    public interface OnItemSelectedCallBack {
        void onItemSelected(String countryCode);
    }

    private final View anchor;
    private final PopupWindow popupWindow;
    private OnItemSelectedCallBack callBack;

    /**
     * The only way to build one; the activity supplies the list and its adapter, the anchor places
     * the popup.
     */
    public static PopupWindowHelper create(Activity activity, View anchor) {
        return new PopupWindowHelper(activity, anchor);
    }

    private PopupWindowHelper(Activity activity, View anchor) {
        this.anchor = anchor;
        final CountryCodeListAdapter adapter = new CountryCodeListAdapter(activity);
        ListView listView = new ListView(activity);
        // The popup's own background is transparent, so the list paints the white behind its rows.
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callBack != null) {
                    // The code comes from the adapter by row position, so the list must keep the
                    // adapter's row order.
                    callBack.onItemSelected(adapter.getCountryCode(position));
                }
                dismiss();
            }
        });
        // Half the screen tall, so the field under the anchor stays in sight.
        int height = activity.getResources().getDisplayMetrics().heightPixels / 2;
        // Full width, half the screen tall, and focusable, so the popup takes key input such as
        // Back while it is open.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Together with the background set above, a touch outside the list can close the popup.
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnItemSelectedCallBack(OnItemSelectedCallBack callBack) {
        this.callBack = callBack;
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
