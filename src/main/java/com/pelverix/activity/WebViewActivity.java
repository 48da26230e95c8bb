/*
 * Shows a web page in an embedded WebView; its title, URL, optional URL prefix and login-check
 * flag come from the Intent extras that createIntent sets. When the login check is requested, the
 * page loads only after CheckLoginTask succeeds, with user and channel query parameters appended;
 * otherwise it loads at once. MyWebViewClient handles every link itself: irc-scheme book-detail
 * links open the book details screen, .apk links start a download through MainActivity, and other
 * links load in the same view. Load errors record the failing URL and show a retry view that
 * reloads it, and Back steps through the WebView history first.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.util.old.Utilities;

import java.net.MalformedURLException;
import java.net.URL;

import roboguice.inject.InjectView;

public class WebViewActivity extends SupperActivity implements View.OnClickListener, DownloadListener {
	
	@InjectView(R.id.act_webview_wv)
	protected WebView webView;
	
	@InjectView(R.id.fg_book_list_all_retry)
	View retryView;
	
	String currentUrl=null;
	
	boolean checkLogin=false;
	
	/**
	 * Failing URL from the last load error, reloaded by the retry view; null means there is
	 * nothing to retry.
	 */
	private volatile String  errorUrl=null;

	@Override
	protected int getContentView() {
		return R.layout.act_webview;
	}
	
	public static Intent createIntent(Context context,String title,String url,boolean checkLogin){
		return createIntent(context, title, url, checkLogin,null);
	}
	
	public static Intent createIntent(Context context,String title,String url,boolean checkLogin,String prefix){
		Intent intent=new Intent(context, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("check_login", checkLogin);
		if(prefix!=null){
			intent.putExtra("prefix", prefix);
		}
		return intent;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorUrl=null;
		retryView.setVisibility(View.GONE);
		retryView.setOnClickListener(this);
		// Pages are fetched without the cache and with JavaScript on, and the custom client
		// intercepts link loads.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new MyWebViewClient());
		webView.setDownloadListener(this);
		checkLogin=getIntent().getBooleanExtra("check_login", false);
		currentUrl=getIntent().getStringExtra("url");
		// With no URL or a blank one, nothing is loaded.
		if (currentUrl==null||currentUrl.trim().length()==0) {
			return ;
		}
		String prefix=getIntent().getStringExtra("prefix");
		if(!TextUtils.isEmpty(prefix)){
			// The prefix is put in front of the raw URL, e.g. prefix "p/" and url "x" give "p/x".
			currentUrl=prefix+currentUrl;
		}
		if (!checkLogin) {
			webView.loadUrl(currentUrl);
			return ;
		}
		new CheckLoginTask(this){
			@Override
			protected void onSuccess(Void result)throws Exception {
				appendUserParams(result);
			}
			
			protected void appendUserParams(Void result)throws Exception {
				StringBuffer currentUrlBuffer=new StringBuffer(currentUrl);
				String  userId=StringUtil.toLowerCase(getAccount().name);
				// Adds & when the URL already has a query and ? otherwise. The user ID is the
				// account name, lowercased and URI-encoded.
				if (currentUrl.contains("?")) {
					currentUrlBuffer.append("&");
				}else {
					currentUrlBuffer.append("?");
				}
				currentUrlBuffer.append("userFrom=android_aireader&userId="+Uri.encode(userId)+"&channelId="+SupperApplication.getChannelId());
				currentUrl = currentUrlBuffer.toString();
				webView.loadUrl(currentUrl);
			}
		}.execute();
		
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// Downloads are handed to a browser Intent instead of being handled in the WebView.
		Intent intent = IntentUtil.createBrowserIntent(url);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		if (v==retryView) {
			// Retry reloads only when a non-blank failing URL was recorded.
			if (this.errorUrl!=null&&this.errorUrl.trim().length()>0) {
				webView.loadUrl(errorUrl);
				retryView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		String title=getIntent().getStringExtra("title");
		if (title==null||title.trim().length()==0) {
			// A missing or blank title gives no action bar menu.
			return null;
		}
		return new ActionBarMenu(title);
	}

	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			WebViewActivity.this.retryView.setVisibility(View.GONE);
			if (url==null||url.trim().length()==0) {
				// Returning true tells the WebView the load is handled here, so an empty URL loads
				// nothing.
				return true;
			}
			
			String trimmedUrl=url.trim();
			url=trimmedUrl;
			
			URL  possibleIrcUrl=null;
			try {
				// url is reduced to lowercased protocol, authority and path, dropping the query,
				// so the .apk check below ignores query strings and case. If parsing fails (e.g.
				// for an unknown protocol), url keeps the trimmed value.
				possibleIrcUrl=new URL(url);
				String path="";
				if(possibleIrcUrl.getPath()!=null){
					path=possibleIrcUrl.getPath();
				}
				url=possibleIrcUrl.getProtocol()+"://"+possibleIrcUrl.getAuthority()+path;
				url = StringUtil.toLowerCase(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			
			Uri uri=Uri.parse(trimmedUrl);
			// For any scheme containing irc, the book details screen opens only when the path
			// contains book_detail_act and bookId is non-empty; other irc links fall through.
			if(StringUtil.toLowerCase(uri.getScheme()).contains("irc")){
				String  path=StringUtil.toLowerCase(uri.getPath());
				
				String  bookId=uri.getQueryParameter("bookId");
				if(path.contains("book_detail_act") && StringUtil.isNotEmpty(bookId)){
					Intent intent=BookDetailsActivity.newIntentById(WebViewActivity.this,bookId, "书籍详情");
					startActivity(intent);
					return true;
				}
			}
			
			if (url.endsWith(".apk")) {
				String name=Utilities.getFileNameFromUrl(url);
				String preDownloadName=null;
				if (TextUtils.isEmpty(name)) {
					// When no file name can be taken from the URL, one is created from the full
					// trimmed URL and .apk is appended.
					preDownloadName = Utilities.createFileNameFromUrl(trimmedUrl)+".apk";  
				} else {
					preDownloadName = name ;
				}
				// The download uses the trimmed URL with its query, not the reduced one.
				MainActivity.downloadApk(trimmedUrl,preDownloadName);
			}else {
				view.loadUrl(trimmedUrl);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			WebViewActivity.this.errorUrl=failingUrl;
			WebViewActivity.this.retryView.setVisibility(View.VISIBLE);
		}

		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A progress dialog covers each page load and is closed in onPageFinished.
			showProgressDialog("努力加载中...");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeProgressDialog();
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history while it can; only then does the activity handle
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
