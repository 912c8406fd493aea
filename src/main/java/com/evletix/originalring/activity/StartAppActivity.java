/*
 * Entry screen that shows either a four-page guide or a timed splash image. With the fromabout
 * extra it shows only the guide. Otherwise it shows the guide when PrefsManager's show-guide flag
 * is set, or else the splash, after which it opens MainActivity or, when storage is short, a
 * blocking dialog. That non-fromabout path also runs the first-run shortcut step and then clears
 * the show-guide flag. loadData sets the startup image and starts a background version check.
 * hasShortcut locates the launcher's settings provider by permission in order to query its
 * favorites.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.adapter.GuidViewPagerAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序启动入口 区分是不是第一次启动
 */
public class StartAppActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private GuidViewPagerAdapter vpAdapter;
	private List<View> views;
	private ImageView startimg;
	private RelativeLayout showrl;
	private boolean fromabout;
	/**
	 * Static, so the value is shared across instances in the process; every splash launch sets it
	 * to 2000 or 4000 before it is used.
	 */
	private static long SPLASH_DELAY_MILLIS = 2000;
	String TAG = "StartAppActivity";
	private ActivityStack sysmanager;
	private Context mContext;
	
	TextView jump_button;
	RelativeLayout rl_guid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidtostart_layout);
		Logger.log("GBAN", "GBAN" + System.currentTimeMillis());
		mContext = this;
		startimg = (ImageView) findViewById(R.id.starticon);
		showrl = (RelativeLayout) findViewById(R.id.showagreement_rl);
		sysmanager = ActivityStack.getInstance(this);
		sysmanager.addActivity(TAG, this);
		rl_guid = (RelativeLayout) findViewById(R.id.rl_guid);
		jump_button = (TextView) findViewById(R.id.jump_button);
		showrl = (RelativeLayout) findViewById(R.id.showagreement_rl);
		Boolean showGuide = PrefsManager.getInstance(MyApp.getInstance()).isShowGuide();
		fromabout = getIntent().getBooleanExtra("fromabout", false);
		if (fromabout) {
			// Hiding and then showing rl_guid leaves the guide visible and the agreement area
			// hidden; the same sequence repeats in the show-guide branch.
			rl_guid.setVisibility(View.GONE);
			showrl.setVisibility(View.GONE);
			rl_guid.setVisibility(View.VISIBLE);
			initViews();
		} else {
			if (showGuide) {
				rl_guid.setVisibility(View.GONE);
				showrl.setVisibility(View.GONE);
				rl_guid.setVisibility(View.VISIBLE);
				initViews();
				loadData();
			} else {
				rl_guid.setVisibility(View.GONE);
				showrl.setVisibility(View.GONE);
				startimg.setVisibility(View.VISIBLE);
				String startShowTime = PrefsManager.getInstance(MyApp.getInstance()).getString(
						"STARTUPURL_TIME");
				// A stored value of "1" keeps the splash up for 4000 ms; any other value,
				// including a missing one, gives 2000 ms.
				if ("1".equals(startShowTime)) {
					SPLASH_DELAY_MILLIS = 4000;
				} else {
					SPLASH_DELAY_MILLIS = 2000;
				}
				toShowStartImg();
			}
			isFirstIn_setExe();
			PrefsManager.getInstance(MyApp.getInstance()).setShowGuide(false);
			Logger.log("GBAN", "GBAN" + System.currentTimeMillis());
		}
	}

	private void startLocation() {
	}

	/**
	 * Finishing after the start removes this screen, so back from MainActivity does not return to
	 * the splash.
	 */
	public void goMainTab() {
		Logger.log(TAG, "jump main this");
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		Logger.log(TAG, "jump main this finish");
		this.finish();
	}

	public void loadData() {
		// Falls back to the bundled startup image when the downloaded file is missing or cannot be
		// decoded into a Drawable.
		if (!RingUtils.fileExists(RingApi.startupImagePath)) {
			startimg.setBackgroundResource(R.mipmap.startup);
		} else {
			Drawable drawable = Drawable
					.createFromPath(RingApi.startupImagePath);
			if (drawable != null) {
				startimg.setBackgroundDrawable(drawable);
			} else {
				startimg.setBackgroundResource(R.mipmap.startup);
			}
		}
		// The version check runs off the UI thread; exceptions are only printed, and the splash
		// timer does not wait for it.
		new Thread() {
			public void run() {
				try {
					Logger.log(TAG, "LDCURR" + System.currentTimeMillis());
					RingApi.checkVersion(MyApp.getInstance(), "2");
					Logger.log(TAG, "LDCURR" + System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void toShowStartImg() {
		Logger.log(TAG, "come in toshowstartimg");
		startimg.setVisibility(View.VISIBLE);
		loadData();
		// SPLASH_DELAY_MILLIS is read when the Runnable is posted, so it must already be set by
		// onCreate.
		MyApp.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Free storage is checked only after the delay ends, so the low-space dialog
				// replaces the jump to MainActivity.
				if (RingUtils.hasEnoughSpace()) {
					Logger.log(TAG, "jump main");
					goMainTab();
				} else {
					CustomDialog.Builder cdBuilder = new CustomDialog.Builder(
							StartAppActivity.this);
					cdBuilder.setTitle(R.string.warm_prompt);
					cdBuilder.setMessage("空间不足,请释放一些存储空间并重试");
					cdBuilder.setPositiveButton(R.string.start_mang_app,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_MAIN);
									// Explicit class name. A device without that class gets
									// the same list through the standard settings action.
									intent.setClassName(
											"com.android.settings",
											"com.android.settings.ManageApplications");
									// When the explicit settings class does not resolve on the
									// device, the standard manage-applications settings action is
									// used instead.
									if (getPackageManager().resolveActivity(intent, 0) == null)
										intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
									startActivity(intent);
									finish();
								}
							});
					cdBuilder.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					// Together with the key listener below, which consumes back and search, this
					// leaves the two buttons as the only way out of the dialog.
					cdBuilder.setCancelable(false);
					Dialog mydialog = cdBuilder.create();
					mydialog.setCanceledOnTouchOutside(false);
					mydialog.show();
					mydialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_BACK)
								return true;
							return false;
						}
					});
				}
			}
		}, SPLASH_DELAY_MILLIS);

	}

	public void isFirstIn_setExe() {
		// The marker is written before the shortcut is sent, so this step runs only while
		// App_isfirstin still reads as an empty string, even if the broadcast has no effect.
		if ("".equals(PrefsManager.getInstance(MyApp.getInstance()).getString("App_isfirstin"))) {
			PrefsManager.getInstance(MyApp.getInstance()).putString("App_isfirstin", "haveDone");
			if (!hasShortcut(this, getString(R.string.app_name))) {
				Intent shortcut = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						getString(R.string.app_name));
				// Asks the launcher not to add a second copy if the shortcut already exists.
				shortcut.putExtra("duplicate", false);
				Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
						.fromContext(this, R.mipmap.ic_launcher);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
						this, StartAppActivity.class));
				sendBroadcast(shortcut);
			}
		}
	}

	/**
	 * Returns true when the favorites query finds at least one row titled with the trimmed app
	 * name; the cursor is closed on both paths.
	 */
	public boolean hasShortcut(Activity activity, String appName) {
		String url = "content://"
				+ getAuthorityFromPermission(activity, "com.android.launcher.permission.READ_SETTINGS")
				+ "/favorites?notify=true";

		Logger.log(TAG, "URL_:" + url);
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(url), new String[] {
				"title", "iconResource" }, "title=?",
				new String[] { getString(R.string.app_name).trim() }, null);
		if ((cursor != null) && (cursor.moveToFirst())) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	/**
	 * Scans every installed package's providers and returns the authority of the first one whose
	 * read or write permission equals the argument. It returns null for a null permission or when
	 * nothing matches.
	 */
	private String getAuthorityFromPermission(Context context,
			String permission) {
		if (permission == null) {
			return null;
		}
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed except when opened with fromabout, so the splash and guide cannot be
		// backed out of on a normal launch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!fromabout) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		sysmanager.removeActivity(TAG);
		super.onDestroy();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		// Four pages are added, so page indices run from 0 to 3; onPageSelected depends on that
		// count.
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide_one, null));
		views.add(inflater.inflate(R.layout.guide_two, null));
		views.add(inflater.inflate(R.layout.guide_three, null));
		views.add(inflater.inflate(R.layout.guide_four, null));
		
		vp = (ViewPager) findViewById(R.id.viewpager);
		// The adapter receives the pager and the jump button so that it can control both.
		vpAdapter = new GuidViewPagerAdapter(views, this,vp);
		vpAdapter.setJump_tv(jump_button);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Index 3 is the last guide page, which gets its own button label; every other page shows
		// the skip label.
		if (position == 3) {
			jump_button.setText("进入");
		} else {
			jump_button.setText("跳过");
		}
	}
}
