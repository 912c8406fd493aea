/*
 * Handles app-wide broadcasts: package installs, replacements and removals, boot, shutdown and
 * connectivity changes. Every broadcast is first handed to FlowWindowService.start. For installs
 * and removals, it looks up the package in RingDbHelper to find the matching download in
 * DownloadStatusCache. It then updates or discards that task through DownloadManager and refreshes
 * the installed-items cache and the activity. Boot launches StartAppActivity, shutdown closes all
 * activities and kills the process, and a newly available network triggers relogin and a one-time
 * restore of download tasks.
 */
package com.evletix.originalring.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.activity.StartAppActivity;
import com.evletix.originalring.application.FlowWindow.FlowWindowService;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.download.DownloadItem;
import com.evletix.originalring.download.DownloadManager;
import com.evletix.originalring.download.DownloadStatusCache;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.umeng.UmengImManager;

import java.util.Map;

/**
 * 全局广播接收器
 */
public class GloableReceiver extends BroadcastReceiver {
	/**
	 * Tasks are restored only on the first connected change this process sees (the system makes a
	 * new receiver for each broadcast), while relogin runs on every one.
	 */
	private static boolean firstConnectivityChange = true;
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Runs before any action check, so the service starter sees every broadcast, including
		// ones handled by none of the branches below.
		FlowWindowService.start(context, intent);
		Logger.info("appinstall","收到广播");
		String action = intent.getAction();
		Logger.info("test","onReceivesss"+action);
		// PACKAGE_REPLACED passes this test but matches neither inner branch, so for it only the
		// package name is computed.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| Intent.ACTION_PACKAGE_REPLACED.equals(action) ||
				Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// The data is a package URI, so "package:com.evletix.originalring" yields
			// "com.evletix.originalring".
			final String packageName = intent.getData().getSchemeSpecificPart();
			if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
				//广播的参数：package:com.evletix.originalring
				Logger.info("广播的的参数："+intent.getDataString());
				// A row for the package means it came from this app's downloads; its softid links
				// to the cached download item.
				Map<String,String> map = RingDbHelper.getInstance(context).queryByPackage(packageName);
				if(map!=null){
					final	String softid = map.get("softid");
					final DownloadItem item = DownloadStatusCache.getInstance(context).getDownItem(softid);
					Logger.info("收到了广播，名称："+(item!=null ? item.getName() : null));
					if(item!=null){
						// The task is marked stopped before the install report is sent.
						DownloadManager.getInstance(context).markStopped(item, true);
						//发一个安装成功的埋点
						new Thread(){
							// The report runs on its own thread, keeping network work off the
							// thread running onReceive; any exception is swallowed.
							public void run() {
								try{
									if(item.getSoftId()!=null){RingApi.getInstance(MyApp.getInstance()).reportDownload(MyApp.getInstance(), item.getSoftId(), "9",AppConstants.REPORT_INSTALL_SUCCESS);}
									MobclickAgent.onEvent(MyApp.getInstance(), "evletix_installed_ev3");
								}catch(Exception e){}
							}
						}.start();
					}
				}else{
					// Without a database row, the install still reaches the activity as an item
					// named by the package, with status "6" and progress 100.
					DownloadItem item  = new DownloadItem();
					item.setName(packageName);
					item.setStatus("6");
					item.setPackageName(packageName);
					item.setProgress(100);
					DownloadManager.getInstance(MyApp.getInstance()).notifyActivity(item);
				}
				// The returned instance is unused; only the call's own effects matter before the
				// static addInstalledItem runs.
				DownloadStatusCache.getInstance(MyApp.getInstance());
				DownloadStatusCache.addInstalledItem(packageName, RingUtils.getInstalledSoftItem(packageName));

			}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
				//广播的参数：package:com.evletix.originalring
				Logger.info("广播的的参数："+intent.getDataString());
				Map<String,String> map = RingDbHelper.getInstance(context).queryByPackage(packageName);
				if(map!=null){
					final	String softid = map.get("softid");
					DownloadItem downitem = DownloadStatusCache.getInstance(context).getDownItem(softid);
					Logger.info("signapp", "downitem.getStatus()):"+(downitem!=null ? downitem.getStatus() : null));
					// A cached task whose status is "5" is kept; a task with any other status is
					// discarded.
					if(downitem!=null && !"5".equals(downitem.getStatus()))
						DownloadManager.getInstance(context).discardTask(downitem, true);
				}
				// Removal always drops the package from the installed cache and notifies the
				// activity with an item carrying only the package name, whether or not a database
				// row existed.
				DownloadStatusCache.getInstance(context).removeInstalledItem(packageName);
				DownloadItem downItem = new DownloadItem();
				downItem.setName(packageName);
				downItem.setPackageName(packageName);
				DownloadManager.getInstance(MyApp.getInstance()).notifyActivity(downItem);
				//恢复忽略该广告的逻辑
				PrefsManager.getInstance(context).remove("IGNORE_" + packageName);
			}
		}
		//开机与关机
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Logger.info("GBFLOW", "检测到了开机");
			try{
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context;
				// a failed launch is ignored.
				context.startActivity(new Intent(context,StartAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}catch(Exception e){}
		}else if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)){
			// Activities are closed and analytics is told of the exit before the process kills
			// itself.
			ActivityStack.getInstance(MyApp.getInstance()).closeAllActivities();
			MobclickAgent.onKillProcess(context);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		//网络状态改变
		if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Nothing happens when the change leaves no usable network.
			boolean success = NetworkUtil2.isNetworkAvailable(context);
			if (success) {
				UmengImManager.relogin();
				// Example: the sequence connect, disconnect, connect relogs in twice but restores
				// tasks only once per process.
				if (firstConnectivityChange) {
					firstConnectivityChange = false;
					DownloadManager.getInstance(context).restoreTasks();
				}
			}
		}
	}

}
