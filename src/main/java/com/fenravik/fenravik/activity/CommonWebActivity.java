/*
 * Shows one web page in a WebView below the base top bar, choosing the URL and title from the int
 * extra "TYPE". Types 2, 3, 6 and 7 build their page address with h5Url() from
 * HttpRequest.dataServerUrl. Type 8 loads the "content_url" extra as given. A missing or unknown
 * type loads an empty URL. Links open in the same WebView, and both the top-bar back button and
 * the hardware back key step back through its history before closing the activity.
 */
package com.fenravik.fenravik.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.https.HttpRequest;

/**
 * 通用网页：TYPE 2 活动协议，3 内容详情（content_id），6 积分说明，7 InBody 说明，8 指定网址（content_url）。
 * 代码里没有网址的页面放在服务器的 H5 目录下（与 dataServerUrl 同一主机的 /fenravik/）。
 */
public class CommonWebActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progress;
	/**
	 * Kept as a field because onReceivedTitle reads it later to decide whether the page title
	 * replaces the bar title.
	 */
	private int type_tag;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_common_web);
		progress = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webView);

		String url = "";
		type_tag = getIntent().getIntExtra("TYPE", 0);
		switch (type_tag) {
		case 2:// 协议
			setTitleName(getString(R.string.agrees));
			url = h5Url("agreement.html");
			break;
		case 3:// 内容详情
			// The extra is appended as it is, so a missing content_id yields "contentId=null".
			url = h5Url("content.html?contentId=" + getIntent().getStringExtra("content_id"));
			break;
		case 6:// 积分说明
			setTitleName(getString(R.string.fast_integral));
			url = h5Url("integralHelp.html");
			break;
		case 7:// InBody 说明
			setTitleName(getString(R.string.inBody));
			url = h5Url("inbodyHelp.html");
			break;
		case 8:// 广告链接
			url = getIntent().getStringExtra("content_url");
			break;
		default:
			break;
		}
		showUrl(url);
	}

	/** H5 页面地址：服务器主机下的 /fenravik/ 目录 */
	private String h5Url(String page) {
		String base = HttpRequest.dataServerUrl;
		return base.substring(0, base.lastIndexOf("/")) + "/fenravik/" + page;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showUrl(String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 网页在本界面内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides when loading reaches 100 and shows again whenever a later page
				// starts loading.
				progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progress.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 内容页和广告页用网页自己的标题
				if (type_tag == 3 || type_tag == 8) {
					setTitleName(title);
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void clickLeft() {
		// Walks back through page history first and closes the activity only from the first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.clickLeft();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key while the WebView has history keeps the activity open. Otherwise
		// the default handling finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
