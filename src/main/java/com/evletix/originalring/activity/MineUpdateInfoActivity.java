package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evletix.originalring.R;
import com.evletix.originalring.download.UploadManager;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.AppConfig;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

/**
 * Edits the profile MineActivity passes in its extras: name, sex ("1" male, "2" female, "0" not set),
 * signature and a new avatar picked with SelectPictureActivity, uploaded as an image.
 */
public class MineUpdateInfoActivity extends Activity implements View.OnClickListener {

	private static final int PICK_HEAD = 1;
	private Context mContext;
	private ImageView head_iv;
	private EditText name_et, signature_et;
	private RadioGroup sex_rg;
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mine_update_info);
		mContext = this;
		Bundle b = getIntent().getExtras();
		if (b == null) {
			b = new Bundle();
		}
		((TextView) findViewById(R.id.textView4)).setText(R.string.mine_update_info);
		((TextView) findViewById(R.id.update_info_phone_tv)).setText(b.getString("userId"));
		head_iv = (ImageView) findViewById(R.id.update_info_head_iv);
		name_et = (EditText) findViewById(R.id.update_info_name_et);
		name_et.setText(b.getString("userName"));
		signature_et = (EditText) findViewById(R.id.update_info_signature_et);
		signature_et.setText(b.getString("signature"));
		sex_rg = (RadioGroup) findViewById(R.id.update_info_sex_rg);
		String sex = b.getString("userSex");
		sex_rg.check("1".equals(sex) ? R.id.update_info_male_rb : "2".equals(sex) ? R.id.update_info_female_rb : -1);
		if (!TextUtils.isEmpty(b.getString("imageUrl"))) {
			Glide.with(this).load(b.getString("imageUrl")).into(head_iv);
		}
		head_iv.setOnClickListener(this);
		findViewById(R.id.update_info_save_btn).setOnClickListener(this);
		findViewById(R.id.mine_setting_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_info_head_iv:
			startActivityForResult(new Intent(this, SelectPictureActivity.class), PICK_HEAD);
			break;
		case R.id.update_info_save_btn:
			save();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_HEAD && resultCode == RESULT_OK && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("selectedpicPath"))) {
			picPath = data.getStringExtra("selectedpicPath");
			head_iv.setImageBitmap(BitmapFactory.decodeFile(picPath));
		}
	}

	private void save() {
		final String name = name_et.getText().toString().trim();
		if (name.length() == 0) {
			RingUtils.showToast(mContext, "昵称不能为空");
			return;
		}
		final Person person = Person.getPersonData(mContext);
		final String oldName = person.getUserName();
		person.setUserName(name);
		if (sex_rg.getCheckedRadioButtonId() != -1) {
			person.setUserSex(sex_rg.getCheckedRadioButtonId() == R.id.update_info_male_rb ? "1" : "2");
		}
		person.setUserSignature(signature_et.getText().toString().trim());
		if (picPath != null) {
			String key = UploadManager.getFileSavePath("3");
			UploadManager.uploadInBackground(key, picPath, "3");
			person.setUserImageUrl(AppConfig.iconBaseUrl + key);
			MineActivity.selectedpicPath = picPath;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (RingApi.updateUser(mContext, person, oldName)) {
						RingUtils.showToast(mContext, "资料修改成功");
						finish();
					} else {
						RingUtils.showToast(mContext, "资料修改失败");
					}
				} catch (Exception e) {
					RingUtils.showToast(mContext, e.getMessage());
				}
			}
		}).start();
	}
}
