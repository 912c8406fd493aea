package com.evletix.originalring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

/** Help and feedback: the message and a contact go to the service with the account's phone. */
public class HelpReportActivity extends BaseSoftActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.help_report_activity);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText memo = (EditText) findViewById(R.id.help_memo);
		final EditText contact = (EditText) findViewById(R.id.help_contact);
		findViewById(R.id.help_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = memo.getText().toString().trim();
				final String who = contact.getText().toString().trim();
				if (text.length() == 0) {
					RingUtils.showToast(mContext, getString(R.string.feedback_empty));
					return;
				}
				MyApp.getInstance().coreThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						boolean ok = false;
						try {
							ok = RingApi.submitFeedback(mContext, Person.getPersonData(mContext).getUserPhone(), who, text);
						} catch (Exception e) {
							Logger.log("XRF", "submitFeedback:" + e.getMessage());
						}
						RingUtils.showToast(mContext, getString(ok ? R.string.feedback_succ : R.string.operate_fail));
						if (ok) {
							finish();
						}
					}
				});
			}
		});
	}
}
