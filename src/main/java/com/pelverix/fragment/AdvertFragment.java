/*
 * Shows one advert's cover image and acts on the advert when it is tapped. loadCover runs an
 * ImageLoadTask that puts the result on coverView and keeps the bitmap in a field. That bitmap is
 * recycled when a newer one arrives or the view is destroyed. The cover is loaded again when the
 * fragment becomes visible without a usable bitmap. The loading flag stops a second task from
 * starting while one runs. The static openAdvert is also called from other screens: it logs
 * analytics events and then picks an action by the protocol before the first colon of the click
 * URL.
 */
package com.pelverix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.LogUtil;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.RecommendBookListActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.HttpService;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.FocusMapClickStatistics;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class AdvertFragment extends BaseFragment implements View.OnClickListener
{
    @InjectView(R.id.fg_advert_iv)
    ImageView coverView;

    /**
     * Must be set through setItem before the view appears; while it is null, no cover loads, and a
     * tap does nothing.
     */
    AdvertLocationItem item;

    /**
     * The bitmap now shown in coverView. This fragment owns it and recycles it when it is replaced
     * or when the view is destroyed.
     */
    private Bitmap bitmap = null;

    /**
     * True from onPreExecute until onFinally; onViewCreated and setUserVisibleHint can both call
     * loadCover, and this keeps a second task from starting.
     */
    boolean loading = false;

    public void setItem(AdvertLocationItem item)
    {
        this.item = item;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.fg_advert;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        coverView.setOnClickListener(this);

        loadCover();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is cleared before recycling so it never draws a recycled bitmap.
        if(bitmap!=null)
        {
            coverView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the bitmap was never loaded or was recycled by onDestroyView.
        if(isVisibleToUser)
        {
            if(bitmap==null||bitmap.isRecycled())
            {
                loadCover();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == coverView)
        {
            openAdvert(item, getActivity());
        }
    }

    private void loadCover()
    {
        if (item != null && !loading)
        {
            // The relative cover URL is made absolute, and PathUtil gives a local path derived
            // from the item.
            String url = HttpService.toFullUrl(item.getCoverUrl());
            String coverPath = PathUtil.getAdvertCoverPath(item);
            new ImageLoadTask(getActivity(), url, coverPath)
            {
                @Override
                protected void onPreExecute() throws Exception
                {
                    AdvertFragment.this.loading = true;
                }

                @Override
                protected void onSuccess(Bitmap t) throws Exception
                {
                    super.onSuccess(t);
                    // The new bitmap is shown before the old one is recycled, so coverView never
                    // holds a recycled bitmap.
                    AdvertFragment.this.coverView.setImageBitmap(t);

                    if(AdvertFragment.this.bitmap!=null)
                    {
                        AdvertFragment.this.bitmap.recycle();
                        AdvertFragment.this.bitmap = null;
                    }
                    AdvertFragment.this.bitmap = t;
                }

                @Override
                protected void onFinally() throws RuntimeException
                {
                    super.onFinally();
                    // Resetting the flag when the task finishes lets a later visibility change try
                    // again.
                    AdvertFragment.this.loading = false;
                }
            }

                    .execute();
        }
    }

    /**
     * 广告位点击事件
     */
    public static void openAdvert(AdvertLocationItem item, final Context context)
    {
        // The click URL has the form "protocol:value". For example, "bookid:ABC" gives pro
        // "bookid" and value "ABC". A null item does nothing.
        if (item != null)
        {
            String clickUrl = item.getClickUrl();
            String title = item.getTitle();

            // Keeps the second segment of a ":::" title: "Banner:::Summer Sale" becomes "Summer
            // Sale". "x:::" splits to one element, so it stays unchanged.
            if (title != null && title.contains(":::"))
            {
                String[] butTitles = title.split(":::");
                if (butTitles.length > 1)
                {
                    title = butTitles[1];
                }
            }
            // A blank URL returns before any analytics event is sent.
            if (clickUrl == null || clickUrl.trim().length() == 0)
            {
                return;
            }
            HashMap<String, String> clickUrlMap = new HashMap<String, String>();
            clickUrlMap.put("clickUrl", clickUrl);
            // One event counts the click by its full URL; a second is sent only when focus
            // statistics are attached, keyed by their id.
            MobclickAgent.onEventValue(SupperApplication.getAppContext(),
                    "ADVERT_CLICK_COUNT_CALC", clickUrlMap, 1);

            FocusMapClickStatistics fmcs = item.getFmcs();
            if (fmcs != null)
            {
                HashMap<String, String> locationMap = new HashMap<String, String>();
                locationMap.put("location", fmcs.getId());
                MobclickAgent.onEventValue(SupperApplication.getAppContext(), "focusClick", locationMap, 1);
            }


            try
            {

                // The value is the text after the first colon. A URL with no colon throws here,
                // and the catch below swallows it.
                String[] clickUrlArray = clickUrl.split(":");
                String pro = clickUrlArray[0];
                final String value = clickUrl.substring(pro.length() + 1).trim();
                // "wall_x" only logs "x". "wall_" alone has no second part, so wallParts[1] throws
                // and the catch below absorbs it.
                if (pro.startsWith("wall_"))
                {
                    String[] wallParts = pro.split("_");
                    LogUtil.d("AdvertFragment", "procressAdvertLocationItem(),channel=" + wallParts[1]);
                } else if ("bookid".equalsIgnoreCase(pro))
                {
                    context.startActivity(BookDetailsActivity.newIntentById(
                            context, value, "书名"));
                } else if ("series".equalsIgnoreCase(pro))
                {
                    // A topic is built from the advert's own cover, id and title, so no extra data
                    // is needed to open its details.
                    Special special = new Special();
                    special.setImageUrl(item.getCoverUrl());
                    special.setSeriesID(value);
                    special.setSeriesName(title);
                    context.startActivity(SpecialBookDetailsActivity
                            .newIntent(context, special));
                } else if ("http".equalsIgnoreCase(pro)
                        || "https".equalsIgnoreCase(pro))
                {
                    // The scheme keeps its colon, so scheme + value rebuilds the full URL, such as
                    // "http:" + "//host/a.apk".
                    final String scheme = pro + ":";
                    // Checks the last four characters; a value shorter than four throws and is
                    // caught below.
                    String ext = value.substring(value.length() - 4);
                    if (ext.equalsIgnoreCase(".apk"))
                    {
                        final String fileName = StringUtil.getFileName(value);
                        ProxyOnClickListener.DialogCallBack cb = new ProxyOnClickListener.DialogCallBack()
                        {
                            @Override
                            public void onOK(Bundle bundle)
                            {
                                // The download starts only after the user confirms the dialog.
                                MainActivity.downloadApk(scheme + value,fileName);
                            }

                            @Override
                            public void onCancel(Bundle bundle)
                            {

                            }
                        };
                        SupperActivity.showConfirmDialog(context, "提示", "是否要下载"
                                + title, null, cb);
                    } else
                    {
                        context.startActivity(WebViewActivity.createIntent(
                                context, title, value, false,scheme));
                    }
                } else if ("huodong".equalsIgnoreCase(pro))
                {
                    context.startActivity(WebViewActivity.createIntent(context, "赢取大礼包", value, true));
                } else if ("partnerid".equalsIgnoreCase(pro))
                {
                    context.startActivity(BookListActivity.partnerIntent(context, value, title));
                }else if("itunesid".equalsIgnoreCase(pro))
                {
                    // no action for this type
                }
                else if ("activity".equalsIgnoreCase(pro))
                {
                    // Values are matched case-insensitively, and any other value does nothing.
                    if ("NewBook".equalsIgnoreCase(value))
                    {
                        Rank rank = new Rank();
                        rank.setID("new");
                        rank.setIsServices("1");
                        rank.setRankName("最新上架");
                        context.startActivity(BookListActivity.createIntent(context, rank));
                    } else if ("Recommended".equalsIgnoreCase(value))
                    {
                        context.startActivity(RecommendBookListActivity.createIntent(context));
                    } else if ("FreeBook".equalsIgnoreCase(value))
                    {
                        BookHotFragmentTab.showFreeBookTab();
                    } else if ("Notice".equalsIgnoreCase(value))
                    {
                        // The notice body is the title, already cut at ":::" above.
                        SupperActivity.showDialog(context, "公告", title, "确定", null, null);

                    }
                } else
                {
                    // Any other protocol only shows a toast naming it.
                    ToastUtil.show(context, "未实现" + pro);
                }
            } catch (Exception e)
            {
                // Dispatch errors are printed and swallowed, so a malformed URL ends with the
                // analytics already sent and no action.
                e.printStackTrace();
            }
        }
    }
}
