package com.evletix.originalring.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

/**
 * Forgotten password: the same form as registration, starting from the number the login screen
 * passes under "phone"; the code and the new password go to resetPassword.
 */
public class ForgetPasswordActivity extends RegisterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone_et.setText(getIntent().getStringExtra("phone"));
		submit_btn.setText(R.string.forget_password);
		((TextView) findViewById(R.id.textView4)).setText(R.string.forget_password);
	}

	@Override
	protected boolean canSendCode(String phone) throws Exception {
		return true;
	}

	@Override
	protected boolean submit(String phone, String code, String password) throws Exception {
		if (!RingApi.resetPassword(mContext, phone, password, code)) {
			RingUtils.showToast(mContext, "密码重置失败,请稍后重试!");
			return false;
		}
		RingUtils.showToast(mContext, "密码已重置，请重新登录");
		return true;
	}
}
