package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;

/** About: the app's name and version. copy() puts a text on the clipboard for other screens. */
public class AboutSettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_setting_activity);
		((TextView) findViewById(R.id.textView4)).setText(R.string.mine_setting_about);
		findViewById(R.id.mine_setting_back_btn).setOnClickListener(this);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.app_name) + " V" + version);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public static void copy(String text) {
		ClipboardManager cm = (ClipboardManager) MyApp.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
