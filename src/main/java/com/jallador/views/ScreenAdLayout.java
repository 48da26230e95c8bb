/*
 * Builds the full-screen ad view. It inflates the screen ad layout, and on a coin flip switches to
 * an alternate set of background, frame, header and button drawables. On screens 640 pixels wide
 * or narrower it resizes the header and image. The views come back in a map keyed "root", "title",
 * "icon" and "status", with "icon" holding the main image here.
 */
package com.jallador.views;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallador.AdUtil;
import com.jallador.R;

import java.util.HashMap;
import java.util.Random;

public class ScreenAdLayout {
    public static HashMap<String, View> buildScreenAdViews(Context context) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_screen_ad, null);
        TextView titleTV = (TextView) ll.findViewById(R.id.layout_txkp_ad_title);
        ImageView img = (ImageView) ll.findViewById(R.id.layout_txkp_ad_image);
        TextView status = (TextView) ll.findViewById(R.id.layout_txkp_ad_btn);
        ImageView logo = (ImageView) ll.findViewById(R.id.layout_txkp_ad_header);

        // 随机改变主题
        if (randomInt(2) == 1) {
            // The image container is only looked up on this branch, because only the alternate
            // theme restyles it.
            LinearLayout img_container = (LinearLayout) ll.findViewById(R.id.layout_txkp_ad_img_container);
            ll.setBackgroundResource(R.drawable.ad_bg2);
            img_container.setBackgroundResource(R.drawable.ad_frame2);
            logo.setImageResource(R.drawable.ad_header2);
            status.setBackgroundResource(R.drawable.ad_button2);
            // White text suits the alternate button drawable; the default theme keeps the layout's
            // own text color.
            status.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // 如果屏幕宽度不超过640像素则缩小广告尺寸
        if (isSmallScreen(context)) {
            // Sizes are in dp and converted per device, e.g. at density 1.5 the image becomes 375
            // by 180 px and the header 120 px tall.
            int logoHeight = AdUtil.dpToPx(context, 80f);
            int imgWidth = AdUtil.dpToPx(context, 250f);
            int imgHeight = AdUtil.dpToPx(context, 120f);
            // These casts require the header and image to sit directly in a LinearLayout. The
            // existing params are changed in place and then set back so the new size is applied.
            LinearLayout.LayoutParams logoLp = (LinearLayout.LayoutParams) logo.getLayoutParams();
            LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) img.getLayoutParams();
            logoLp.height = logoHeight;
            imgLp.width = imgWidth;
            imgLp.height = imgHeight;
            logo.setLayoutParams(logoLp);
            img.setLayoutParams(imgLp);
        }
        HashMap<String, View> views = new HashMap<>();
        views.put("root", ll);
        views.put("title", titleTV);
        views.put("icon", img);
        views.put("status", status);
        return views;
    }

    /**
     * Creates a new Random on each call. The bound is exclusive, so randomInt(2) returns 0 or 1.
     */
    private static int randomInt(int max) {
        return new Random().nextInt(max);
    }

    private static boolean isSmallScreen(Context context) {
        // Checks only the default display's current width in pixels, so a width of 640 counts as
        // small and 641 does not.
        Display d = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        return dm.widthPixels <= 640;
    }
}
