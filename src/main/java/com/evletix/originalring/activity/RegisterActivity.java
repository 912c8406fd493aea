package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

/**
 * Registration by phone: an SMS code is sent to a number not yet registered, then the code is
 * checked, the user registered and logged in with the new password.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	protected Context mContext;
	protected EditText phone_et, code_et, password_et;
	protected Button submit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_captcha_form);
		mContext = this;
		phone_et = (EditText) findViewById(R.id.captcha_phone_et);
		code_et = (EditText) findViewById(R.id.captcha_code_et);
		password_et = (EditText) findViewById(R.id.captcha_password_et);
		submit_btn = (Button) findViewById(R.id.captcha_submit_btn);
		submit_btn.setOnClickListener(this);
		submit_btn.setText(R.string.activity_register);
		((TextView) findViewById(R.id.textView4)).setText(R.string.activity_register);
		findViewById(R.id.captcha_code_btn).setOnClickListener(this);
		findViewById(R.id.mine_setting_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String phone = phone_et.getText().toString().replaceAll(" ", "");
		final String code = code_et.getText().toString().trim();
		final String password = password_et.getText().toString().replaceAll(" ", "");
		switch (v.getId()) {
		case R.id.captcha_code_btn:
			if (phone.length() != 11) {
				RingUtils.showToast(mContext, "手机号码不足11位");
				return;
			}
			break;
		case R.id.captcha_submit_btn:
			if (phone.length() != 11) {
				RingUtils.showToast(mContext, "手机号码不足11位");
				return;
			} else if (code.length() == 0) {
				RingUtils.showToast(mContext, "请输入验证码");
				return;
			} else if (password.length() < 6) {
				RingUtils.showToast(mContext, "密码不能少于6位");
				return;
			}
			break;
		default:
			finish();
			return;
		}
		final boolean sendCode = v.getId() == R.id.captcha_code_btn;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (sendCode) {
						if (canSendCode(phone) && RingApi.sendCaptcha(mContext, phone)) {
							RingUtils.showToast(mContext, "验证码已发送");
						}
					} else if (submit(phone, code, password)) {
						finish();
					}
				} catch (Exception e) {
					RingUtils.showToast(mContext, e.getMessage());
				}
			}
		}).start();
	}

	/** A number that is already registered gets no code here. */
	protected boolean canSendCode(String phone) throws Exception {
		if (RingApi.checkPhoneRegistered(mContext, phone)) {
			RingUtils.showToast(mContext, "手机号码已经注册，快去登录吧!");
			return false;
		}
		return true;
	}

	protected boolean submit(String phone, String code, String password) throws Exception {
		if (!RingApi.checkCaptcha(mContext, phone, code)
				|| !RingApi.registerUser(mContext, phone, password)
				|| !RingApi.login(mContext, phone, password)) {
			RingUtils.showToast(mContext, "注册失败，请稍后重试!");
			return false;
		}
		RingApi.refreshUserAttribute(mContext);
		RingUtils.showToast(mContext, getString(R.string.login_succ));
		return true;
	}
}
