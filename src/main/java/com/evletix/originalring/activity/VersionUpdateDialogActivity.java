package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.model.VersionItem;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

/**
 * The update prompt: the tip, the new version and its notes, then download with progress and install.
 * RingApi.downloadApk reports through notifyProgressshow: 1 downloading, 2 done, 3 failed.
 */
public class VersionUpdateDialogActivity extends Activity implements View.OnClickListener {

	/** True once the package is downloaded and the button installs it. */
	public static boolean Update_btn_state = false;
	private static final String TAG = "VersionUpdateDialogActivity";
	private VersionItem item;
	private TextView tv_progress;
	private Button btn_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update_dialog);
		ActivityStack.getInstance(this).addActivity(TAG, this);
		item = (VersionItem) getIntent().getSerializableExtra("versionitem");
		setTitle(item.getTip());
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.new_version) + item.getVersion());
		((TextView) findViewById(R.id.tv_memo)).setText(item.getMemo());
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		Update_btn_state = RingUtils.getUsableStoreApkPath() != null && !"apkpath".equals(RingUtils.getUsableStoreApkPath());
		if (Update_btn_state) {
			btn_update.setText(R.string.install);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			finish();
		} else if (Update_btn_state) {
			RingUtils.installApk(this, RingUtils.getUsableStoreApkPath());
		} else {
			btn_update.setEnabled(false);
			RingApi api = RingApi.getInstance(this);
			api.setDialogActivity(this);
			api.downloadApk(item, false, false);
		}
	}

	public void notifyProgressshow(final int state, final String title, final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (state == 2) {
					Update_btn_state = true;
					btn_update.setText(R.string.install);
					btn_update.setEnabled(true);
					tv_progress.setText("100%");
				} else if (state == 3) {
					btn_update.setEnabled(true);
					tv_progress.setText(title);
				} else {
					tv_progress.setText(TextUtils.isEmpty(title) ? percent + "%" : title);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		RingApi.getInstance(this).setDialogActivity(null);
		ActivityStack.getInstance(this).removeActivity(TAG);
		super.onDestroy();
	}
}
