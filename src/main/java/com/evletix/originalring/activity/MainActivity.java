package com.evletix.originalring.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TabHost;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.fragment.SquareAllFragment;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.view.umeng.UmengImManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

/**
 * The tab host: square, find, chat and mine, each an activity whose getParent() is this one.
 * Holds the values the server's version check and mention check hand to the tabs, offers a newer
 * version, and comes back to the square after a publish.
 */
public class MainActivity extends TabActivity {

	public static SystemBarTintManager mSystemBarTintManager;
	public static boolean hasReward = false;
	public static String logintext, findurl, findpic, mineurl, minepic, modelurl, redpacket, shareid,
			notifytext, sharetext;
	public static int giftcount, atmecount, commentcount, gzme;

	private static final String[] TABS = { "SquareActivity", "FindActivity", "ChatActivity", "MineActivity" };
	private static final int[] TAB_NAMES = { R.string.square, R.string.find, R.string.chat, R.string.mine };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSystemBarTintManager = new SystemBarTintManager(this);
		mSystemBarTintManager.setStatusBarTintEnabled(true);
		TabHost tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			Intent intent = new Intent().setClassName(this, getPackageName() + ".activity." + TABS[i]);
			tabHost.addTab(tabHost.newTabSpec(TABS[i]).setIndicator(getString(TAB_NAMES[i])).setContent(intent));
		}
		// the start's version check has stored the server's version record: offer a newer one
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				RingApi.getInstance(MainActivity.this).checkUpdate();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from publishing: the square tab, its feed reloaded with the new ring
		if (MyApp.FromOtherActivityToMainActivity) {
			MyApp.FromOtherActivityToMainActivity = false;
			if (MyApp.main_square) {
				MyApp.main_square = false;
				getTabHost().setCurrentTab(0);
				if (SquareAllFragment.newInstance().isAdded()) {
					SquareAllFragment.newInstance().initFragment();
				}
			}
		}
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				checkMentioned();
			}
		});
	}

	/** Reads the unread counts from the server and hands them to the mine and chat tabs. */
	private void checkMentioned() {
		if (!PrefsManager.getInstance(this).isLoggedIn()) {
			return;
		}
		try {
			HashMap<String, String> map = RingApi.getMentionedStatus(this);
			if (map == null) {
				return;
			}
			atmecount = toInt(map.get("atme"));
			commentcount = toInt(map.get("comt"));
			giftcount = toInt(map.get("gift"));
			gzme = toInt(map.get("gzme"));
			// the tabs' handlers belong to the main thread
			MyApp.handler.post(new Runnable() {
				@Override
				public void run() {
					MineActivity.minehandler.sendEmptyMessage(MineActivity.HANDERUNREAD);
					Message msg = ChatActivity.chathandler.obtainMessage(ChatActivity.UPDATEUI);
					Bundle b = new Bundle();
					b.putInt("unread", UmengImManager.getUnreadCount());
					msg.setData(b);
					msg.sendToTarget();
				}
			});
		} catch (Exception e) {
			Logger.debug("MainActivity", "checkMentioned " + e.getMessage());
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
