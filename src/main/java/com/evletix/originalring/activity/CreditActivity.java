package com.evletix.originalring.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The credits exchange page (extras "url", "navColor", "titleColor"): a WebView under a title bar in
 * the given colours; the page's calls (share, log in, copy a code, refresh the count) go to creditsListener.
 */
public class CreditActivity extends Activity {
	public static CreditsListener creditsListener;
	private WebView webView;

	public interface CreditsListener {
		void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

		void onLoginClick(WebView webView, String currentUrl);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String credits);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final TextView title = new TextView(this);
		title.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("navColor")));
		title.setTextColor(Color.parseColor(getIntent().getStringExtra("titleColor")));
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		root.addView(title);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void shareInfo(final String url, final String thumbnail, final String title, final String subtitle) {
				runOnUiThread(new Runnable() {
					public void run() {
						creditsListener.onShareClick(webView, url, thumbnail, title, subtitle);
					}
				});
			}

			@JavascriptInterface
			public void login() {
				runOnUiThread(new Runnable() {
					public void run() {
						creditsListener.onLoginClick(webView, webView.getUrl());
					}
				});
			}

			@JavascriptInterface
			public void copyCode(final String code) {
				runOnUiThread(new Runnable() {
					public void run() {
						creditsListener.onCopyCode(webView, code);
					}
				});
			}

			@JavascriptInterface
			public void localRefresh(final String credits) {
				runOnUiThread(new Runnable() {
					public void run() {
						creditsListener.onLocalRefresh(webView, credits);
					}
				});
			}
		}, "duiba_app");
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
