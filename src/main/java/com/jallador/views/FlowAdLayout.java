/*
 * Inflates the flow ad layout and returns its views in a map keyed "root", "icon", "title" and
 * "desc", so callers can bind ad data by key. The tip label is filled in here and left out of the
 * map.
 */
package com.jallador.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallador.R;

import java.util.HashMap;

public class FlowAdLayout {
    public static HashMap<String, View> buildFlowAdViews(Context context) {
        // Inflated with a null parent, so the root has no parent layout params until the caller
        // attaches it somewhere.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_flow_ad, null);
        TextView flow_ad_title = (TextView) rl.findViewById(R.id.layout_flow_ad_title);
        ImageView flow_ad_iv = (ImageView) rl.findViewById(R.id.layout_flow_ad_iv);
        TextView flow_ad_desc = (TextView) rl.findViewById(R.id.layout_flow_ad_desc);
        TextView flow_ad_tip = (TextView) rl.findViewById(R.id.layout_flow_ad_tip);
        flow_ad_tip.setText("推广");

        HashMap<String, View> views = new HashMap<>();
        views.put("root", rl);
        views.put("icon", flow_ad_iv);
        views.put("title", flow_ad_title);
        views.put("desc", flow_ad_desc);
        return views;
    }
}
