/*
 * Settings menu screen that routes each row to another settings activity or to one of two
 * confirmation dialogs. initView registers the activity as the click listener for every row, and
 * onClick dispatches by view id. The exit dialog clears both login flags and finishes. The
 * clear-cache dialog shows a progress dialog and runs PrefsManager.clearCache on a worker thread.
 * The thread then posts DISMISS_DIALOG to the handler, which closes the progress dialog, shows a
 * toast and finishes on the main thread. Analytics session calls are paired in onResume and
 * onPause.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CustomDialog;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * The only message code the handler acts on; any other what value is ignored.
	 */
	private static final int DISMISS_DIALOG = 1;
	private Context mContext;
	private TextView setting_title;
	private RelativeLayout mine_setting_notify, // 消息通知设置
			mine_setting_incomeset, // 收入提现设置
			mine_setting_cgpwd, // 修改密码
			mine_setting_about, // 关于
			mine_setting_single,mine_setting_clear_cache; // 其他设置；
	private ImageView mine_setting_back_btn;
	private LinearLayout mine_setting_exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_activity);
		mContext = this;
		initView();
	}

	
	/**
	 * Built during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread creating the activity, the main thread. That lets it touch the dialog
	 * and toast after the worker thread finishes.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == DISMISS_DIALOG){
				RingUtils.dismissProgressDialog();
				RingUtils.showToast(mContext, "清理完成!");
				finish();
			}
		}
		
	};
	
	private void initView() {
		//1.消息通知
		mine_setting_notify = (RelativeLayout) findViewById(R.id.mine_setting_notify);
		mine_setting_notify.setOnClickListener(this);
		//2. 收入提现设置
		mine_setting_incomeset = (RelativeLayout) findViewById(R.id.mine_setting_incomeset);
		mine_setting_incomeset.setOnClickListener(this);
		//3. 修改密码
		mine_setting_cgpwd = (RelativeLayout) findViewById(R.id.mine_setting_cgpwd);
		mine_setting_cgpwd.setOnClickListener(this);
		//4. 关于
		mine_setting_about = (RelativeLayout) findViewById(R.id.mine_setting_about);
		mine_setting_about.setOnClickListener(this);
		//5. 退出
		mine_setting_exit = (LinearLayout) findViewById(R.id.mine_setting_exit);
		mine_setting_exit.setOnClickListener(this);
		//6.其他设置
		mine_setting_single = (RelativeLayout) findViewById(R.id.mine_setting_single);
		mine_setting_single.setOnClickListener(this);
		// 清理缓存
		mine_setting_clear_cache = (RelativeLayout) findViewById(R.id.mine_setting_clear_cache);
		mine_setting_clear_cache.setOnClickListener(this);
		//左上角返回键
		mine_setting_back_btn = (ImageView) findViewById(R.id.mine_setting_back_btn);
		mine_setting_back_btn.setOnClickListener(this);
		//标题文字
		setting_title = (TextView) findViewById(R.id.textView4);
		setting_title.setText(getResources().getString(R.string.mine_setting));
	}

	/**
	 * Not cancelable, so the user must pick a button. Confirming sets both the normal and the
	 * WeChat login flags to false before leaving.
	 */
	private void showAlertDialog_Exit(){
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(
				getResources().getString(R.string.mine_setting_login_exit))
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								PrefsManager.getInstance(mContext).setLogin(false);
								PrefsManager.getInstance(mContext).setWeixinLogin(false);
								finish();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.zm_down_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		CustomDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Unlike the exit dialog, setCancelable is not called here.
	 */
	private void showAlertDialog_Clear(){
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(
				getResources().getString(R.string.mine_setting_clear_cache))
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The progress dialog is shown on the main thread before the
								// worker starts; the handler dismisses it once clearCache returns.
								RingUtils.showProgressDialog(mContext, getResources().getString(R.string.clear_wait));
								new Thread(new Runnable() {
									@Override
									public void run() {
								        Looper.prepare();
										PrefsManager.getInstance(mContext).clearCache();
										// Hands completion back to the main thread instead of
										// touching views from the worker.
										handler.sendEmptyMessage(DISMISS_DIALOG);
									}
								}).start();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.zm_down_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		CustomDialog alert = builder.create();
		alert.show();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_notify://消息通知设置
			startActivity(new Intent(this, NotifySettingActivity.class));
			break;
		case R.id.mine_setting_incomeset://收入提现设置
			startActivity(new Intent(this, InComeSettingActivity.class));
			break;
		// WeChat-login users get a toast instead of the password screen, judged by the stored
		// isWeixinLogin flag.
		case R.id.mine_setting_cgpwd://修改密码设置
			if (PrefsManager.getInstance(mContext).isWeixinLogin()) {
				RingUtils.showToast(mContext, "微信用户不支持修改密码！");
			}else{
				startActivity(new Intent(this, ChangePasswordActivity.class));
			}
			
			break;
		case R.id.mine_setting_about://关于设置
			startActivity(new Intent(this, AboutSettingActivity.class));
			break;
		case R.id.mine_setting_exit://退出设置
			Logger.d("XRF", "exit start");
			showAlertDialog_Exit();
			Logger.d("XRF", "exit end");
			break;
		case R.id.mine_setting_single://其他设置
			startActivity(new Intent(this, SingleSettingActivity.class));
			break;
		case R.id.mine_setting_back_btn:
			finish();
			break;
		case R.id.mine_setting_clear_cache: //清理缓存
			Logger.d("XRF", "clear start");
			showAlertDialog_Clear();
			Logger.d("XRF", "clear start");
			break;
		}

	}

	/**
	 * MobclickAgent.onResume and onPause are paired so the analytics session opens and closes with
	 * the screen.
	 */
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
}
