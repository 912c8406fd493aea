package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.WorkSpaceDao;
import com.evletix.originalring.download.UploadManager;
import com.evletix.originalring.model.WorkSpaceItem;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CustomDialog;

import java.util.Map;

/**
 * 图文发布: 一张图(可以没有)和一段文字, 有图是图片铃声 "3", 没图是文字铃声 "4"; 离开时可存为草稿,
 * 从作品库打开的草稿 (id, iconpath, memo) 发布后删掉
 */
public class PublishPicActivity extends Activity implements View.OnClickListener {
	private static final int PIC_REQUST_CODE = 1;
	private EditText memoEt;
	private ImageView picIv;
	private String picPath, publishtype, ringid, otherpid;
	private int workspaceId, otherprice, otherpricetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_pic_activity);
		Intent in = getIntent();
		publishtype = TextUtils.isEmpty(in.getStringExtra("publishtype")) ? "1" : in.getStringExtra("publishtype");
		ringid = in.getStringExtra("ringid");
		otherpid = in.getStringExtra("otherpid");
		otherprice = in.getIntExtra("otherprice", 0);
		otherpricetype = in.getIntExtra("otherpricetype", 0);
		workspaceId = in.getIntExtra("id", -1);
		memoEt = (EditText) findViewById(R.id.publish_pic_memo);
		picIv = (ImageView) findViewById(R.id.publish_pic_image);
		if (in.getStringExtra("memo") != null) {
			memoEt.setText(in.getStringExtra("memo"));
		}
		if (RingUtils.fileExists(in.getStringExtra("iconpath"))) {
			setPic(in.getStringExtra("iconpath"));
		}
		picIv.setOnClickListener(this);
		findViewById(R.id.publish_pic_back).setOnClickListener(this);
		findViewById(R.id.publish_pic_send).setOnClickListener(this);
	}

	private void setPic(String path) {
		picPath = path;
		picIv.setImageBitmap(RingUtils.decodeSampledBitmap(path, -1, -1));
	}

	@Override
	public void onClick(View v) {
		if (v == picIv) {
			startActivityForResult(new Intent(this, SelectPictureActivity.class), PIC_REQUST_CODE);
		} else if (v.getId() == R.id.publish_pic_send) {
			publish();
		} else if (picPath == null && memoEt.getText().length() == 0) {
			finish();
		} else {
			saveDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PIC_REQUST_CODE && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("selectedpicPath") != null) {
			setPic(data.getStringExtra("selectedpicPath"));
		}
	}

	private void publish() {
		final String memo = memoEt.getText().toString();
		if (picPath == null && memo.trim().length() == 0) {
			RingUtils.showToast(this, getString(R.string.publish_pic_need));
			return;
		}
		RingUtils.showWaitDialog(this);
		new Thread() {
			@Override
			public void run() {
				String path = "";
				if (picPath != null) {
					path = UploadManager.getFileSavePath("3");
					UploadManager.uploadInBackground(path, picPath, "3");
				}
				Map<String, String> map = null;
				try {
					map = RingApi.publishRing(PublishPicActivity.this, publishtype, picPath != null ? "3" : "4",
							memo, String.valueOf(otherprice), otherpricetype + "", "", "", path, "", ringid,
							otherpid, "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				RingUtils.dismissWaitDialog();
				if (map != null && "1".equals(map.get("ret"))) {
					RingUtils.showToast(PublishPicActivity.this, getString(R.string.publishing));
					if (workspaceId > 0) {
						WorkSpaceDao.getInstance(PublishPicActivity.this).deleteById(workspaceId);
					}
					MyApp.FromOtherActivityToMainActivity = true;
					MyApp.main_square = true;
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							ActivityStack.getInstance(PublishPicActivity.this).closeClosableActivities();
							finish();
						}
					});
				} else {
					RingUtils.showToast(PublishPicActivity.this, map != null && !TextUtils.isEmpty(map.get("desc"))
							? map.get("desc") : getString(R.string.publish_fail));
				}
			}
		}.start();
	}

	private void saveDialog() {
		new CustomDialog.Builder(this)
				.setMessage(getString(workspaceId > 0 ? R.string.update_to_workspace : R.string.save_to_workspace))
				.setPositiveButton(R.string.menu_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WorkSpaceItem item = new WorkSpaceItem();
						item.setId(workspaceId);
						item.setType(picPath != null ? "3" : "4");
						item.setIconPath(picPath);
						item.setMemo(memoEt.getText().toString());
						item.setSaveTime(System.currentTimeMillis() + "");
						if (workspaceId > 0) {
							WorkSpaceDao.getInstance(PublishPicActivity.this).update(item);
						} else {
							WorkSpaceDao.getInstance(PublishPicActivity.this).insert(item);
						}
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(R.string.menu_not_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).create().show();
	}
}
