/*
 * Shows one native ad inside a caller's container. create builds the helper, reveals the container
 * and starts a load, and the ad SDK answers through onADLoaded or onNoAD. onADLoaded picks an ad
 * whose title plus description lacks the phrase 信用卡 and keeps it in adData. renderAd then builds
 * the ad views, fills the title, icon and action text, reports exposure, wires the click and
 * appends the views to the container.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.core.sdk.utils.NetworkUtil;
import com.jallador.AdClickListener;
import com.jallador.AdUtil;
import com.jallador.views.ScreenAdLayout;
import com.pelverix.R;
import com.pelverix.util.old.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class AdViewHelper implements NativeAD.NativeAdListener {

    private Context         context;
    private ViewGroup       container;
    private NativeADDataRef adData;
    private AQuery          query;

    /**
     * The container is shown before any ad arrives and hidden again when none comes.
     */
    public static AdViewHelper create(Context context, ViewGroup viewGroup) {
        AdViewHelper adViewHelper = new AdViewHelper(context, viewGroup);
        viewGroup.setVisibility(View.VISIBLE);
        // The load starts before the helper is returned, so setAdListener can only run after it.
        // This still works because adListener is read only inside the click handler.
        adViewHelper.loadAd();
        return adViewHelper;
    }

    private AdClickListener adListener;

    public void setAdListener(AdClickListener adListener) {
        this.adListener = adListener;
    }

    private AdViewHelper(Context context, ViewGroup viewGroup) {
        this.context = context;
        this.container = viewGroup;
        this.query = new AQuery(context);
    }

    private void loadAd() {
        NativeAD nativeAD = new NativeAD(context, AdUtil.appId, AdUtil.posId, this);
        // Passes 5 to loadAD on Wi-Fi and 1 otherwise; several results give onADLoaded
        // alternatives to skip to.
        nativeAD.loadAD(NetworkUtil.isWifi(context) ? 5 : 1);
    }

    private void renderAd() {
        // The map is keyed by role, and the casts below need root to be a LinearLayout, title and
        // status to be TextViews and icon to be an ImageView.
        HashMap<String, View> adViews = ScreenAdLayout.buildScreenAdViews(context);

        LinearLayout rootView = (LinearLayout) adViews.get("root");
        TextView titleView = (TextView) adViews.get("title");
        TextView statusView = (TextView) adViews.get("status");
        ImageView iconView = (ImageView) adViews.get("icon");

        query.id(titleView).text(adData.getTitle());
        String imgUrl = adData.getImgUrl();
        loadImage(imgUrl, imgUrl, iconView);
        query.id(statusView).text(AdUtil.getActionText(adData));

        // Exposure is reported as soon as the views are built, before the root is added to the
        // container.
        adData.onExposured(rootView);
        query.id(rootView).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The optional app listener runs first, then the SDK is told of the click on the
                // tapped view.
                if (adListener != null) {
                    adListener.onAdClick();
                }
                adData.onClicked(view);
            }

        });
        container.addView(rootView);
    }

    private void loadImage(String url, String imgKey, ImageView imageView) {
        // Example: key k adds id=gdt_ad_<toFileKey(k)>.jpgx to the URL, which the name generator
        // set up by ImageLoaderUtil.init reads back as the disk cache file name.
        String realUrl = appendQueryParam(url, "id", "gdt_ad_" + Utilities.toFileKey(imgKey) + ".jpgx");
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildImageOptions());
    }

    private String appendQueryParam(String imgUrl, String key, String value) {
        String result = "";
        // Null or empty input yields an empty string; a malformed URL is caught and returned
        // unchanged.
        if (imgUrl != null && imgUrl.length() != 0) {
            StringBuilder sb = new StringBuilder(imgUrl);
            try {
                URL url = new URL(imgUrl);
                String queryString = url.getQuery();
                if (queryString == null || queryString.trim().length() == 0) {
                    sb.append("?" + key + "=" + value);
                } else {
                    sb.append("&" + key + "=" + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = sb.toString();
        }
        return result;
    }

    private DisplayImageOptions buildImageOptions() {
        // One placeholder serves for loading, an empty URI and failure; memory caching is off,
        // disk caching is on, and RGB_565 uses half the bitmap memory of ARGB_8888.
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_book_default_hor).showImageForEmptyUri(R.drawable.ic_book_default_hor).showImageOnFail(R.drawable.ic_book_default_hor).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // A null or empty list does nothing, leaving the container visible and empty.
        if (list != null && list.size() != 0) {
            if (list.size() > 1) {
                // With several ads the first one free of 信用卡 wins; if all of them contain it, this
                // call leaves adData unchanged.
                for (NativeADDataRef item : list) {
                    String content = item.getTitle() + item.getDesc();
                    if (!content.contains("信用卡")) {
                        adData = item;
                        break;
                    }
                }
            } else {
                adData = list.get(0);
            }

            if (adData != null) {
                // Checked again here because a single returned ad is taken without the filter.
                boolean isXinYongKa = (adData.getTitle() + adData.getDesc()).contains("信用卡");
                if (!isXinYongKa) {
                    this.renderAd();
                }
            }
        }
    }

    @Override
    public void onNoAD(int errorCode) {
        container.setVisibility(View.GONE);
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

    }

}
