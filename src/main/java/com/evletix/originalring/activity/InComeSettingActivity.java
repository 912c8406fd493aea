package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evletix.originalring.R;

/** Income and withdrawal settings: nothing in the app reads a setting of this screen yet. */
public class InComeSettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_title);
		((TextView) findViewById(R.id.textView4)).setText(R.string.mine_setting_incomeset);
		findViewById(R.id.mine_setting_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
