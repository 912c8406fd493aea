/*
 * Runs a login screen with two routes: phone and password, or WeChat. Login network calls run on
 * worker threads, and their results come back to the UI through a Handler that either shows a
 * toast or closes the screen. A text watcher on both fields recolors the login button when the
 * input looks complete. WeChat login either logs in again with a stored token and openId, or
 * starts authorization and registers this activity so the WeChat side can close it through exit().
 */
package com.evletix.originalring.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.wxapi.ShareHelper;
import com.evletix.originalring.wxapi.WXEntryActivity;

public class LoginActivity extends BaseSoftActivity implements
		TextWatcher, View.OnClickListener, WXEntryActivity.EndLogin {

	/**
	 * Message codes read by handler: LOGIN_WHAT carries toast text in the bundle key "msg", and
	 * LOGIN_END closes the activity.
	 */
	private static final int LOGIN_WHAT =1;
	private static final int LOGIN_END =2;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_activity);
		mContext = this;
		initView();
	}

	private EditText activity_login_phone_et;
	private EditText activity_login_password_et;
	private Button activity_login_login_btn;
	private TextView activity_login_forget_password_tv;
	private TextView activity_login_registe_tv;
	private ImageView activity_login_back_iv;

	private void initView() {
		activity_login_login_btn = (Button) findViewById(R.id.activity_login_login_btn);
		activity_login_login_btn.setOnClickListener(this);
		activity_login_phone_et = (EditText) findViewById(R.id.activity_login_phone_et);
		activity_login_phone_et.addTextChangedListener(this);
		activity_login_password_et = (EditText) findViewById(R.id.activity_login_password_et);
		activity_login_password_et.addTextChangedListener(this);
		activity_login_forget_password_tv = (TextView) findViewById(R.id.activity_login_forget_tv);
		activity_login_forget_password_tv.setOnClickListener(this);
		activity_login_registe_tv = (TextView) findViewById(R.id.activity_registe_tv);
		activity_login_registe_tv.setOnClickListener(this);
		activity_login_back_iv = (ImageView) findViewById(R.id.activity_login_back_iv);
		activity_login_back_iv.setOnClickListener(this);
	}
	
	
	@Override
	public void initFragment() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_login_btn:
			// Spaces are stripped so that a number typed in groups still counts as 11 characters
			// in checkInput.
			final String phone = activity_login_phone_et.getText().toString()
					.replaceAll(" ", "");
			final String password = activity_login_password_et.getText()
					.toString().replaceAll(" ", "");

			if (checkInput(phone, password)) {
				// Login is a blocking network call, so it runs off the main thread, and its toasts
				// go through showToast rather than straight to the UI.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							boolean isLogin = RingApi.login(mContext, phone,
									password);
							if (isLogin) {
								// User attributes are refreshed before the success toast and
								// finish, so the refresh completes while the activity is still
								// open.
								RingApi.refreshUserAttribute(mContext);
								LoginActivity.this.showToast(mContext
										.getResources().getString(
												R.string.login_succ));
								finish();
							} else {
								LoginActivity.this.showToast("未知错误，请稍后重试!");
							}

						} catch (Exception e) {
							// Any exception from login or refresh is shown to the user as its
							// message text.
							LoginActivity.this.showToast(e.getMessage());
						}
					}
				}).start();
			}
			break;
		case R.id.activity_registe_tv:
			startActivity(new Intent(this, RegisterActivity.class));
			// Register replaces this screen, while forget-password below leaves it on the back
			// stack.
			finish();
			break;

		case R.id.activity_login_forget_tv:
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			// Pre-fills the phone number, with spaces stripped, on the password reset screen.
			intent.putExtra("phone", activity_login_phone_et.getText()
					.toString().replace(" ", ""));
			startActivity(intent);
			break;
		case R.id.activity_login_back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure. For example, a 10-character phone clears
	 * both fields even if the password is fine, while a good phone with the password "abc" clears
	 * only the password field.
	 */
	private boolean checkInput(String phone, String password) {
		if (phone.length() != 11) {
			Toast.makeText(mContext, "手机号码不足11位", Toast.LENGTH_LONG)
					.show();
			activity_login_phone_et.setText("");
			activity_login_password_et.setText("");
			return false;
		} else if (password.length() < 6 && password.length() != 0) {
			Toast.makeText(mContext, "密码不正确", Toast.LENGTH_LONG)
					.show();
			activity_login_password_et.setText("");
			return false;
		}else if(password.length() == 0){
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG)
			.show();
			activity_login_password_et.setText("");
			return false;
		}
		return true;
	}

	/**
	 * Callable from worker threads: it wraps the text in a Message so that handler shows the toast
	 * on the thread the handler is bound to.
	 */
	private void showToast(String msg) {
		Message m = new Message();
		m.what = LOGIN_WHAT;
		Bundle b = new Bundle();
		b.putString("msg", msg);
		m.setData(b);
		handler.sendMessage(m);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void afterTextChanged(Editable arg0) {
		String phone = activity_login_phone_et.getText().toString()
				.replaceAll(" ", "");
		String password = activity_login_password_et.getText().toString()
				.replaceAll(" ", "");
		// The colour is only a hint: black means 11 phone characters and at least 6 password
		// characters, but a click still goes through checkInput.
		if (phone.length() == 11 && password.length() >= 6) {
			activity_login_login_btn.setTextColor(Color.parseColor("#000000"));
		} else {
			activity_login_login_btn.setTextColor(Color.parseColor("#ffffff"));
		}

	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it handles
	 * messages on the looper of the thread that builds the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == LOGIN_WHAT){
				RingUtils.showToast(MyApp.getAppContext(), msg.getData().getString("msg"));
			}else if(msg.what == LOGIN_END){
				finish();
			}

		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showQQlogin(View v){
		
	}
	
	public void showweixinlogin(View v){
		Person p = Person.getPersonData(mContext);
		// Both the stored token and the openId must be non-empty to skip authorization and fetch
		// fresh user info directly.
		if (!TextUtils.isEmpty(p.getWX_Token()) && !TextUtils.isEmpty(p.getWX_OpenId())) {
			RingUtils.showToast(mContext, "正在拉取最新信息...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Person person = HttpUtil.fetchWxUserInfo();
						boolean isLogin = RingApi.weChatLogin(mContext, person);
						if(isLogin){
							RingUtils.showToast(mContext,
									mContext.getResources().getString(
											R.string.login_succ));
							// Each outcome, including the exception path, sends LOGIN_END, so the
							// screen closes whether login succeeds or fails.
							handler.sendEmptyMessage(LOGIN_END);
						}else {
							RingUtils.showToast(mContext,
									mContext.getResources().getString(
											R.string.login_fail));
							handler.sendEmptyMessage(LOGIN_END);
						}
					} catch (Exception e) {
						RingUtils.showToast(mContext,
								mContext.getResources().getString(
										R.string.login_fail));
						handler.sendEmptyMessage(LOGIN_END);
					}
				}
			}).start();
		} else {
			RingUtils.postWaitDialogCancelable(mContext, "正在打开微信...", "取消登录", false);
			// The listener is registered before the request goes out, so WXEntryActivity can call
			// exit() once authorization ends.
			WXEntryActivity.setEndLogin(this);
			ShareHelper.sendLoginRequest();
		}
		
	}

	@Override
	public void exit() {
		// Callback from WXEntryActivity that closes this screen after a WeChat authorization
		// started here.
		Logger.log("XRF", "Login finish...");
		finish();
	}

}
