package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.Map;

/**
 * Publishes a text; with publishtype "3" it is a demand for a ring, with a reward in roses
 * (gift "1") or diamonds (gift "2").
 */
public class PublishWordActivity extends Activity {

	private String publishtype;
	private EditText memoEt, rewardEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_word_activity);
		publishtype = getIntent().getStringExtra("publishtype");
		memoEt = (EditText) findViewById(R.id.publish_word_memo);
		rewardEt = (EditText) findViewById(R.id.publish_word_reward);
		findViewById(R.id.publish_word_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.publish_word_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		final String memo = memoEt.getText().toString().trim();
		if (TextUtils.isEmpty(memo)) {
			RingUtils.showToast(this, getString(R.string.publish_word_empty));
			return;
		}
		String r = rewardEt.getText().toString().trim();
		final String reward = TextUtils.isEmpty(r) ? "0" : r;
		final String giftid = ((RadioButton) findViewById(R.id.publish_word_diamond)).isChecked() ? "2"
				: "1";
		RingUtils.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = null;
				try {
					map = RingApi.publishRing(PublishWordActivity.this, publishtype, "4", memo,
							reward, giftid, "", "", "", "", "", "", "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				RingUtils.dismissWaitDialog();
				if (map != null && "1".equals(map.get("ret"))) {
					RingUtils.showToast(PublishWordActivity.this, getString(R.string.publish_word_succ));
					MyApp.handler.post(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					});
				} else {
					RingUtils.showToast(PublishWordActivity.this, map != null && map.get("desc") != null
							? map.get("desc") : getString(R.string.publish_word_fail));
				}
			}
		}).start();
	}
}
