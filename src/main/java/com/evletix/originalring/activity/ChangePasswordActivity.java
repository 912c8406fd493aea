package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

/**
 * Changes the logged-in phone user's password; the new one is stored with the profile, since
 * later calls send the stored password.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private EditText old_et, new_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_password_activity);
		mContext = this;
		((TextView) findViewById(R.id.textView4)).setText(R.string.mine_setting_cgpwd);
		old_et = (EditText) findViewById(R.id.change_old_password_et);
		new_et = (EditText) findViewById(R.id.change_new_password_et);
		findViewById(R.id.change_password_btn).setOnClickListener(this);
		findViewById(R.id.mine_setting_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.change_password_btn) {
			finish();
			return;
		}
		final String oldPwd = old_et.getText().toString().replaceAll(" ", "");
		final String newPwd = new_et.getText().toString().replaceAll(" ", "");
		if (oldPwd.length() == 0) {
			RingUtils.showToast(mContext, "请输入原密码");
			return;
		} else if (newPwd.length() < 6) {
			RingUtils.showToast(mContext, "新密码不能少于6位");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Person person = Person.getPersonData(mContext);
					if (RingApi.modifyPassword(mContext, person.getUserPhone(), oldPwd, newPwd)) {
						person.setUserPwd(newPwd);
						Person.saveToSDCard(person);
						RingUtils.showToast(mContext, "密码修改成功");
						finish();
					} else {
						RingUtils.showToast(mContext, "修改失败");
					}
				} catch (Exception e) {
					RingUtils.showToast(mContext, e.getMessage());
				}
			}
		}).start();
	}
}
