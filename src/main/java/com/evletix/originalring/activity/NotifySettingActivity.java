package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.view.umeng.NotificationInitSampleHelper;

/**
 * Chat message notifications: quiet, sound and vibration. Each change is stored and handed to the
 * IM notification helper at once.
 */
public class NotifySettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private PrefsManager prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify_setting_activity);
		prefs = PrefsManager.getInstance(this);
		((TextView) findViewById(R.id.textView4)).setText(R.string.mine_setting_notify);
		findViewById(R.id.mine_setting_back_btn).setOnClickListener(this);
		initCheck(R.id.notify_quiet_cb, prefs.isQuietMode());
		initCheck(R.id.notify_sound_cb, prefs.isSoundOn());
		initCheck(R.id.notify_vibrate_cb, prefs.isVibrateOn());
	}

	private void initCheck(int id, boolean checked) {
		CheckBox cb = (CheckBox) findViewById(id);
		cb.setChecked(checked);
		cb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean state) {
		NotificationInitSampleHelper helper = NotificationInitSampleHelper.getInstans();
		switch (v.getId()) {
		case R.id.notify_quiet_cb:
			prefs.setQuietMode(state);
			helper.setNeedQuiet(state);
			break;
		case R.id.notify_sound_cb:
			prefs.setSoundOn(state);
			helper.setNeedSound(state);
			break;
		case R.id.notify_vibrate_cb:
			prefs.setVibrateOn(state);
			helper.setNeedVibrator(state);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
