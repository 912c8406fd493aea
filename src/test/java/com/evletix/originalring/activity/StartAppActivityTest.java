package com.evletix.originalring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.Tabs;
import com.evletix.originalring.application.FlowWindow.STimeTickReceiver;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.CrashHandler2;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAppActivityTest {

	@Test
	public void appStartUpRunsOnTheStandIns() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler2);
		boolean tick = false;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			tick |= w.broadcastReceiver instanceof STimeTickReceiver && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
		}
		assertTrue(tick);
		assertNotNull(app.ossService);
		// the Qupai licence check refuses: no token is ever stored
		ShadowLooper.idleMainLooper();
		assertEquals("", AppConstants.x);
	}

	@Test
	public void firstRunShowsTheGuideAndItsJumpButtonOpensTheTabs() {
		StartAppActivity a = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_guid).getVisibility());
		a.findViewById(R.id.jump_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterRunsShowTheSplashThenTheTabs() {
		PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setShowGuide(false);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		StartAppActivity a = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.starticon).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFullPhoneIsSentToItsSettingsAppsList() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		PrefsManager.getInstance(app).setShowGuide(false);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		shadowOf(app).checkActivities(true); // this phone's settings app has the list under its standard action only
		android.content.pm.ResolveInfo list = new android.content.pm.ResolveInfo();
		list.activityInfo = new android.content.pm.ActivityInfo();
		list.activityInfo.packageName = "com.android.settings";
		list.activityInfo.name = "com.android.settings.Settings$ManageApplicationsActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), list);
		StartAppActivity a = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1)).getChildAt(1).performClick(); // 管理应用
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theMainScreenOffersTheServersNewerVersionAndInstallsIt() throws Exception {
		DlSupport.reset();
		PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
		prefs.setShowGuide(false);
		StartAppActivity a = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		// on a phone the splash's seconds cover the start's version check; here its clock stands still
		DlSupport.waitFor(() -> !"".equals(prefs.getString("updatenewversioncode")));
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		DlSupport.waitFor(() -> app.peekNextStartedActivity() != null);
		Intent offer = app.getNextStartedActivity();
		assertEquals(VersionUpdateDialogActivity.class.getName(), offer.getComponent().getClassName());
		VersionUpdateDialogActivity d = Robolectric.buildActivity(VersionUpdateDialogActivity.class, offer).setup().get();
		assertEquals("发现新版本", d.getTitle().toString());
		assertEquals("发现新版本：1.1", ((TextView) d.findViewById(R.id.tv_version)).getText().toString());
		d.findViewById(R.id.btn_update).performClick(); // 升级
		DlSupport.waitFor(() -> app.peekNextStartedActivity() != null);
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(2, RingUtils.getApkVersionCode(install.getData().getPath()));
	}

	@Test
	public void mainActivityHostsTheFourTabs() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		SquareActivity square = (SquareActivity) Tabs.open(m, 0);
		assertEquals(m, square.getParent());
		assertTrue(Tabs.open(m, 1) instanceof FindActivity);
		assertTrue(Tabs.open(m, 2) instanceof ChatActivity);
		assertTrue(Tabs.open(m, 3) instanceof MineActivity);
	}
}
