/*
 * Lets the user toggle two stored preferences, auto-play and auto-download, with checkboxes.
 * initView attaches one shared listener class to both boxes and then loads each box from
 * PrefsManager. Every later check change is written straight back, so the back button only logs
 * and finishes.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;

public class SingleSettingActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private TextView title_tv;
	private CheckBox mine_setting_auto_play_tb, // 自动播放
	        mine_setting_auto_download_tb; // 自动下载
	private ImageView mine_setting_back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_single_setting_activity);
		mContext = this;
		initView();
	}

	private void initView() {
		mine_setting_auto_play_tb = (CheckBox) findViewById(R.id.mine_setting_auto_play_tb);
		mine_setting_auto_download_tb = (CheckBox) findViewById(R.id.mine_setting_auto_download_tb);

		mine_setting_back_btn = (ImageView) findViewById(R.id.mine_setting_back_btn);
		mine_setting_back_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.textView4);
		title_tv.setText(getResources().getString(R.string.mine_setting_single));
		
		// The listeners are attached before the initial setChecked calls. A stored true changes
		// the box from unchecked, fires the listener and writes the same value back. A stored
		// false changes nothing, so no callback fires.
		mine_setting_auto_download_tb.setOnCheckedChangeListener(new OnCheckListener());
		mine_setting_auto_play_tb.setOnCheckedChangeListener(new OnCheckListener());
		//设置按钮开关状态
		mine_setting_auto_download_tb.setChecked(PrefsManager.getInstance(mContext).isAutoDownload());
		mine_setting_auto_play_tb.setChecked(PrefsManager.getInstance(mContext).isAutoPlay());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_back_btn:
			Logger.d("XRF", "AutoDownload"+mine_setting_auto_download_tb.isChecked());
			Logger.d("XRF", "AutoPlay"+mine_setting_auto_play_tb.isChecked());
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**
	 * One listener serves both boxes and picks the preference by view id. It reads isChecked()
	 * from the field, which matches the state argument.
	 */
	class OnCheckListener  implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton v, boolean state) {
			switch (v.getId()) {
			case R.id.mine_setting_auto_download_tb:
				PrefsManager.getInstance(mContext).setAutoDownload(mine_setting_auto_download_tb.isChecked());
				Logger.d("devlog", "AutoDownload "+PrefsManager.getInstance(mContext).isAutoDownload());
				break;
			case R.id.mine_setting_auto_play_tb:
				PrefsManager.getInstance(mContext).setAutoPlay(mine_setting_auto_play_tb.isChecked());
				break;
			}
		}
		
		
	}
	
}
