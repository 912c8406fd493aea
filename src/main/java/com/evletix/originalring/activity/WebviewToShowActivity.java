package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 网页: 打开 showurl + urlparam, 标题 titlename
 */
public class WebviewToShowActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(b.getString("titlename"));
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		root.addView(title);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		String url = b.getString("showurl");
		String param = b.getString("urlparam");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url + (param == null ? "" : param));
		}
	}

	/** 下载状态交给网页的 downloadNotify(status, tempPath, extra) */
	public void Download_Notify(String status, String tempPath, String extra) {
		webView.loadUrl("javascript:downloadNotify(" + JSONObject.quote(status) + ","
				+ JSONObject.quote(tempPath) + "," + JSONObject.quote(extra) + ")");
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
