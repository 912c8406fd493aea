/*
 * Shows a list screen in the ring_sort_list_activity layout, and registers itself in ActivityStack
 * under its class simple name until onDestroy. initFragment loads data on a new thread: it resets
 * the inherited pageindex to 0, stores getListData's result in list, and posts an empty Runnable
 * through MyApp.handler. onResume refreshes the adapter when list has items and reloads otherwise.
 * Because getListData returns null here, every resume triggers a reload.
 */
package com.evletix.originalring.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.NetworkUtil2;

import java.util.List;

public class SquarePublishRingActivity extends BaseSoftActivity implements
		View.OnClickListener {

	public static final String TAG = SquarePublishRingActivity.class
			.getSimpleName();
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ring_sort_list_activity);
		ActivityStack.getInstance(this).addActivity(TAG, this);
		mContext = this;
		initView();
	}

	private void initView() {
	}

	@Override
	public void initFragment() {

		new Thread() {
			public void run() {
				pageindex = 0;
				list = getListData(pageindex);
				MyApp.handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		}.start();
	}

	@Override
	protected List getListData(int pageindex) {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_err_button:
			// With no network the user is sent to Wi-Fi settings and nothing loads; otherwise the
			// list reloads.
			if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				mContext.startActivity(intent);
				return;
			} else {
				initFragment();// 加载数据
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (list != null && list.size() > 0) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else {
			initFragment();// 加载数据
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance(this).removeActivity(TAG);
		super.onDestroy();
	}
}
