package com.evletix.originalring.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.fragment.ChatFragment;
import com.evletix.originalring.fragment.MyFpAdapter;
import com.evletix.originalring.fragment.RoomListFragment;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.view.MyViewPager;
import com.evletix.originalring.view.umeng.UmengImManager;

/**
 * 消息界面
 * 
 */
public class ChatActivity extends MainBaseFragmentActivity {

	private MyFpAdapter mAdapter;

	private static ChatFragment chatfragment;

	private static RadioButton neck_two;

	private ActivityStack activityStack;

	public static Context mContext;
	MainActivity mainTab;

	private static Drawable unread;

	TextView title_name;

	public static final int RESUMEUI = 16;
	public static final int UPDATEUI = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "ChatActivity";
		activityStack = ActivityStack.getInstance(this);
		activityStack.addActivity(TAG, this);
		setContentView(R.layout.layout_chat);
		mContext = this;
		mainTab = (MainActivity) ChatActivity.this.getParent();
		initView();
	}

	private void initView() {
		unread = getResources().getDrawable(R.drawable.aliwx_topbar_at_icon_new);
		unread.setBounds(0, 0, unread.getMinimumWidth(), unread.getMinimumHeight());
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.chat));
		findViewById(R.id.iv_more).getBackground().setAlpha(255);
		findViewById(R.id.btn_camera).getBackground().setAlpha(255);
		findViewById(R.id.title).getBackground().setAlpha(255);
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.iv_search).getBackground().setAlpha(255);
		mPager = (MyViewPager) findViewById(R.id.chat_vPager);
		radioGroup = (RadioGroup) findViewById(R.id.navigation);
		initNeckView(this, 2);
		necktitle_one.setText(R.string.chat_room);
		necktitle_two.setText(R.string.chat_history);
		neck_two = necktitle_two;
		pagerItemList.clear();
		pagerItemList.add(new RoomListFragment());
		chatfragment = new ChatFragment();
		chatfragment.setHandler(handler);
		pagerItemList.add(chatfragment);
		mAdapter = new MyFpAdapter(getSupportFragmentManager());
		mAdapter.setPagerItemList(pagerItemList);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setOffscreenPageLimit(2);
		setNeckSelect(0);
	}

	@Override
	protected void onDestroy() {
		activityStack.removeActivity(TAG);
		super.onDestroy();
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RESUMEUI) {
				Logger.log("XRF", "RESUMEUI...");
				initView();
				setNeckSelect(1);
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.mSystemBarTintManager.setStatusBarTintResource(R.color.black);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					RingApi.refreshUserAttribute(mContext);
					Logger.log("XRF", "用户个人信息更新成功!");
				} catch (Exception e) {
					Logger.log("XRF", "用户个人信息更新失败!");
				}

			}
		}).start();
		chathandler.sendEmptyMessage(UPDATEUI);
	}

	public static Handler chathandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == UPDATEUI) {
				Logger.log("XRF", "UPDATEUI...");
				if (chatfragment != null) {
					chatfragment.setGiftCount(MainActivity.giftcount);
					chatfragment.setAtMeCount(MainActivity.atmecount);
					chatfragment.setCommentCount(MainActivity.commentcount);
				}
				Bundle b = msg.getData();
				Logger.log("XRF", "data:" + b);
				if (b != null) {
					int unreadnum = b.getInt("unread", UmengImManager.getUnreadCount());
					Logger.log("XRF", "unreadnum:" + unreadnum);
					if (unreadnum > 0) {
						if (neck_two != null) {
							neck_two.setCompoundDrawables(null, null, unread, null);
						}
					} else {
						if (neck_two != null) {
							neck_two.setCompoundDrawables(null, null, null, null);
						}
					}
				}
			}
		};
	};
}
