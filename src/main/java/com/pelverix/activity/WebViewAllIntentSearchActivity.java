/*
 * Shows a search-engine results page limited to one file-sharing site for the keyword in the
 * launching intent, and turns taps on links to a fixed storage host into background book
 * downloads. onCreate wires the toolbar buttons and loads the search URL. MyWebViewClient then
 * handles every navigation: it either loads the link in the same WebView or resolves a file name
 * and queues a download into PathUtil.allIntentDownloadDir. currentUrl is shared by onCreate, the
 * error callback and the retry button. Stored preferences decide whether the disclaimer dialog and
 * the bottom tip are shown.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.service.SettingService;
import com.pelverix.task.ALLIntentSearchWatcher;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.util.old.Utilities;

import java.io.File;
import java.io.IOException;

import roboguice.inject.InjectView;

/**
 * 所有网站意图搜索界面
 * 
 */
public class WebViewAllIntentSearchActivity extends SupperActivity implements View.OnClickListener, DownloadListener
{

    @InjectView(R.id.act_webview_intent_wv)
    protected WebView webView;

    /**
     * Hidden until a page load fails; tapping it reloads currentUrl.
     */
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    @InjectView(R.id.act_intent_search_disclaimer)
    ImageView disclaimerView;

    @InjectView(R.id.act_intent_search_download_list)
    ImageView downloadListView;

    @InjectView(R.id.act_bottom_msg_intent_layout)
    LinearLayout bottomMsgLayout;
    @InjectView(R.id.act_bottom_msg_intent_tv)
    TextView bottomMsgText;

    @InjectView(R.id.act_bottom_close_intent_iv)
    TextView closeView;

    @InjectView(R.id.act_bottom_tool_intent_back)
    ImageView backView;

    @InjectView(R.id.act_bottom_tool_intent_refresh)
    ImageView refreshView;

    @InjectView(R.id.act_bottom_tool_intent_forward)
    ImageView forwardView;

    @InjectView(R.id.act_bottom_tool_intent_commit)
    TextView commitView;

    /**
     * Not injected; it is set each time showDisclaimerDialog inflates its layout.
     */
    TextView disclaimerKnowView;

    /**
     * The URL the retry view reloads: the search URL after onCreate, then the failing URL of the
     * last load error.
     */
    private volatile String currentUrl = null;

    @Override
    protected int getContentView()
    {
        return R.layout.act_intent_search_webview;
    }

    /**
     * The keyword is read back in onCreate under the same "keyWord" extra key, so both sides must
     * use that exact key.
     */
    public static Intent createIntent(Context context, String keyWord)
    {
        Intent intent = new Intent(context, WebViewAllIntentSearchActivity.class);
        intent.putExtra("keyWord", keyWord);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        currentUrl = null;
        commitView.setOnClickListener(this);
        backView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(this);
        disclaimerView.setOnClickListener(this);
        downloadListView.setOnClickListener(this);
        // With caching off, refresh and retry fetch from the network; JavaScript is enabled for
        // the result pages.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The custom client is set before the first loadUrl, so link taps and errors from the very
        // first page pass through it.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setDownloadListener(this);
        // A missing or empty keyword is encoded as an empty string, which gives a site-restricted
        // search with no terms. Only the keyword is URL-encoded; the fixed prefix is sent as
        // written.
        currentUrl = "http://cn.bing.com/search?q=site:pan.baidu.com " + Uri.encode(StringUtil.isEmpty(getIntent().getStringExtra("keyWord")) ? "" : getIntent().getStringExtra("keyWord"));
        webView.loadUrl(currentUrl);
        // The disclaimer appears on every launch until the user acknowledges it, which clears this
        // preference.
        if (ShareRefrenceUtil.isShowDisclaimer())
        {
            showDisclaimerDialog();
        }
        if (ShareRefrenceUtil.isShowIntentSearchTip())
        {
            bottomMsgLayout.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString("点击下载页面中的普通下载");

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);

            // Colors characters 8 to 11 of the 12-character tip, that is its last four, in blue.
            spannableString.setSpan(colorSpan, 8, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bottomMsgText.setText(spannableString);
        }
        else
        {
            bottomMsgLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Downloads that the page itself starts, rather than links caught in shouldOverrideUrlLoading,
     * are handed to an external browser through the intent built by IntentUtil.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        Intent browserIntent = IntentUtil.createBrowserIntent(url);
        startActivity(browserIntent);
    }

    @Override
    public void onClick(View v)
    {

        // Retry acts only when a URL is recorded; with a blank currentUrl the retry view stays
        // visible.
        if (v == retryView)
        {
            if (currentUrl != null && currentUrl.trim().length() > 0)
            {
                webView.loadUrl(currentUrl);
                retryView.setVisibility(View.GONE);
            }
        }
        else if (v == disclaimerView)
        {
            showDisclaimerDialog();
        }
        else if (v == downloadListView)
        {
            startActivity(TaskListAcitivity.createIntent(this));
        }
        else if (v == closeView)
        {
            // Hiding the tip is persisted, so onCreate keeps the bottom layout gone on later
            // launches.
            ShareRefrenceUtil.setShowIntentSearchTip(false);
            bottomMsgLayout.setVisibility(View.GONE);
        }
        else if (v == backView)
        {
            // The back and forward buttons do nothing at the ends of the page history.
            if (webView.canGoBack())
            {
                webView.goBack();
            }

        }
        else if (v == refreshView)
        {
            webView.reload();

        }
        else if (v == commitView)
        {
            // The commit button just closes the screen.
            finish();

        }
        else if (v == forwardView)
        {
            if (webView.canGoForward())
            {
                webView.goForward();
            }
        }
    }

    /**
     * The hardware back key steps back through the page history first, and leaves the activity
     * only when there is no history left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes over all navigation: shouldOverrideUrlLoading always returns true, so the WebView
     * never loads a URL on its own.
     */
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            super.shouldOverrideUrlLoading(view, url);
            // Any new navigation hides the retry view left over from an earlier error.
            retryView.setVisibility(View.GONE);
            // Blank URLs are dropped: returning true without a load keeps the current page.
            if (url == null || url.trim().length() == 0)
            {
                return true;
            }
            url = url.trim();
            // Links whose lowercase form contains the storage host are not opened. The file name
            // comes from the fn query parameter, or from the URL when that is empty, and it must
            // have a supported extension.
            if (StringUtil.isNotEmpty(url) && StringUtil.toLowerCase(url).contains("baidupcs.com"))
            {
                Uri uri = Uri.parse(url);
                String fn = Uri.decode(uri.getQueryParameter("fn"));
                fn = resolveFileName(url, fn);
                if (StringUtil.isEmpty(fn))
                {
                    ToastUtil.show(WebViewAllIntentSearchActivity.this, "不支持下载的文件类型!");
                }
                else
                {
                    // The name is appended with no separator, so the directory string has to end
                    // with one: "/sd/dl" plus "a.txt" would give "/sd/dla.txt", which the
                    // containment check rejects. The check also rejects names whose canonical path
                    // leaves the directory.
                    String savePath = PathUtil.allIntentDownloadDir + fn;
                    File saveFile = new File(savePath);
                    if (isInsideDir(new File(PathUtil.allIntentDownloadDir), saveFile))
                    {
                        downloadFile(url, saveFile);
                    }
                    else
                    {
                        ToastUtil.show(WebViewAllIntentSearchActivity.this, "不支持下载的文件类型!");
                    }
                }
            }
            else
            {
                // Every other link loads in this same WebView, so browsing stays inside the
                // screen.
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * Queues the file for background download and creates the parent folder if needed. Does
         * nothing when saveFile is null, when it has no parent, or when there is no default message
         * sender.
         */
        public void downloadFile(String url, File saveFile)
        {
            if (saveFile == null)
                return;
            File parentDir = saveFile.getParentFile();
            if (parentDir == null)
                return;
            if (!parentDir.exists())
            {
                parentDir.mkdirs();
            }
            // The absolute path goes both into the watcher bundle and to DownloadFileTask as the
            // destination.
            String savePath = saveFile.getAbsolutePath();
            DefaultMessageSenderListenerImpl sender = BaseApplication.getDefaultMessageSender();

            if (sender != null)
            {

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("file_name", saveFile.getName());
                bundle.putString("save_path", savePath);
                // This refresh event, addressed to the location that findLocation gives for
                // BookShelfFragment, travels with the bundle inside the ALLIntentSearchWatcher.
                BaseEvent event = new BaseEvent(BaseActivity.findLocation(BookShelfFragment.class), SettingService.REFRESH_EVENT);
                DownloadFileTask.createTask(sender, new ALLIntentSearchWatcher(bundle,
                        WebViewAllIntentSearchActivity.this, event), url, savePath);
            }
        }

        /**
         * Compares canonical paths, which resolves ".." segments. With base "/sd/dl" the prefix is
         * "/sd/dl/": "/sd/dl/a.txt" passes; "/sd/dlx/a.txt" fails because the separator is part of
         * the prefix; "/sd/dl/../a.txt" becomes "/sd/a.txt" and fails. A path that cannot be
         * canonicalized counts as outside.
         */
        private boolean isInsideDir(File dir, File file)
        {
            try
            {
                String base = dir.getCanonicalPath();
                String target = file.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            }
            catch (IOException e)
            {
                return false;
            }
        }

        /**
         * Returns the name to save under, or an empty string when the type is unsupported, which
         * the caller reports with a toast. A given fn is kept only if it ends with one of seven
         * extensions, compared case-sensitively, so "book.TXT" is rejected.
         */
        private String resolveFileName(String url, String fn)
        {
            if (StringUtil.isNotEmpty(fn))
            {
                if (fn.endsWith(".txt") || fn.endsWith(".pdf") || fn.endsWith(".epub") || fn.endsWith(".rar") || fn.endsWith(".zip")
                        || fn.endsWith(".umd") || fn.endsWith(".ebk2"))
                {
                    return fn;
                }
                else
                {
                    fn = "";
                }
            }
            else
            {
                // With no fn, the code takes the first extension, in the order written, that
                // appears anywhere in the URL and appends it to the base name from the URL. For
                // example, a URL containing both ".pdf" and ".zip" gives a ".pdf" name, and a URL
                // with none of them gives "".
                String fileFullName = "";
                if (url.contains(".txt"))
                {
                    fileFullName = Utilities.getBaseNameFromUrl(url) + ".txt";
                }
                else if (url.contains(".pdf"))
                {
                    fileFullName = Utilities.getBaseNameFromUrl(url) + ".pdf";
                }
                else if (url.contains(".epub"))
                {
                    fileFullName = Utilities.getBaseNameFromUrl(url) + ".epub";
                }
                else if (url.contains(".rar"))
                {
                    fileFullName = Utilities.getBaseNameFromUrl(url) + ".rar";
                }
                else if (url.contains(".zip"))
                {
                    fileFullName = Utilities.getBaseNameFromUrl(url) + ".zip";
                }
                else if (url.contains(".umd"))
                {
                    fileFullName = Utilities.getBaseNameFromUrl(url) + ".umd";
                }
                else if (url.contains(".ebk2"))
                {
                    fileFullName = Utilities.getBaseNameFromUrl(url) + ".ebk2";
                }
                fn = fileFullName;
            }
            return fn;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Recorded so that the retry view reloads the page that failed rather than the
            // original search.
            currentUrl = failingUrl;
            retryView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Each page load is covered by a progress dialog, which onPageFinished closes.
            showProgressDialog("努力加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            closeProgressDialog();
        }
    }

    /**
     * setContentView after show() replaces the dialog's content with contentView, so the acknowledge
     * listener must be bound on contentView. Acknowledging clears the preference, so onCreate stops showing
     * the dialog, while the toolbar icon can still reopen it.
     */
    private void showDisclaimerDialog()
    {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_diclaimer_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View rootView = getLayoutInflater().inflate(R.layout.popup_diclaimer_layout, null);
        alertDialog.setView(rootView);
        alertDialog.show();
        alertDialog.getWindow().setContentView(contentView);

        disclaimerKnowView = (TextView) contentView.findViewById(R.id.pop_disclaimer_know);
        disclaimerKnowView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                // Only the acknowledge button clears the preference; closing the dialog any other
                // way, such as with the back key, leaves it to appear again on the next launch.
                ShareRefrenceUtil.setShowDisclaimer(false);
            }
        });
    }

}
