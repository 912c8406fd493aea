/*
 * Static helpers for ring downloads that track each item in the DownloadStatusCache and the
 * database under statuses "14", "15" and "16" and hand the transfer itself to
 * AppConfig.startDownload. A request first checks the network, then runs on a new thread: it
 * creates a new item, updates only the set type of one already at "14", or passes an existing item
 * to handleExistingItem, which restarts, re-downloads or reuses the local file depending on its
 * status. handleDownloadSuccess and handleDownloadFailed finish the flow by updating the cache,
 * the database and the user-facing toasts.
 */
package com.evletix.originalring.download;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.AppConfig;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingActionHelper;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;

public class RingDownloader {
	
	/*
	 * 下载彩铃(外部调用)
	 */
	public static void downloadRing(RingItem ringItem) {
		// Uses hasSetPermission false, so success only shows a toast and does not apply the ring.
		downloadRingItem(ringItem, false);
	}
	
	/*
	 * 下载彩铃
	 * 不在下载列表时新建下载任务,否则按已有任务的状态处理
	 */
	public static void downloadRingItem(final RingItem ringItem, final boolean hasSetPermission) {
		// The network check runs on the caller's thread so the toast and the early return happen
		// before any thread is started.
		if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
			RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.no_net_tip));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 上报下载数目
				RingApi.getInstance(MyApp.getInstance()).reportDownload(MyApp.getInstance(), ringItem.getRingId(), ringItem.getRingType(),AppConstants.REPORT_DOWNLOAD);
				DownloadItem downItem = DownloadStatusCache.getInstance(MyApp.getInstance()).getDownItem(ringItem.getRingId());
				// The cache is keyed by ring id here, the same key later read as the item's
				// download id.
				if(downItem==null) {
					startRingDownload(ringItem, hasSetPermission);
				}else if("14".equals(downItem.getDownloadStatus())) {
					//还在下载中,只更新设置类型
					downItem.setIsSetRing(ringItem.getRingSetType());
					// The item is removed and added again so the cache holds the updated set type;
					// the download keeps running.
					DownloadStatusCache.getInstance(MyApp.getInstance()).removeDownItem(downItem.getDownOnlyId());
					DownloadStatusCache.addDownItem(downItem);
					RingDbHelper.getInstance(MyApp.getInstance()).update(downItem);
				}else {
					handleExistingItem(downItem, hasSetPermission);
				}
			}
		}).start();
	}
	
	/**
	 * Like downloadRingItem but for an item that already exists; it skips the report and never
	 * applies the ring.
	 */
	public static void downloadItem(final DownloadItem item) {
		if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
			RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.no_net_tip));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				handleExistingItem(item, false);
			}
		}).start();
	}
	
	/**
	 * With hasSetPermission the ring is applied; otherwise the wait dialog is closed and a toast
	 * is shown.
	 */
	public static void handleDownloadSuccess(DownloadItem ringItem,boolean hasSetPermission) {
		//设置播放这个铃音
		if(hasSetPermission) {
			new RingActionHelper(MyApp.getInstance()).applyDownloadedRing(ringItem);
		}else {
			RingUtils.dismissWaitDialog();
			// The first-download flag is cleared at once, so the special toast appears only once
			// per install.
			if(PrefsManager.getInstance(MyApp.getAppContext()).isFirstDownload()) {
				PrefsManager.getInstance(MyApp.getAppContext()).setFirstDownload(false);
				RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.first_download_success));
			}else {
				RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.download_success));
			}
		}
		// The item becomes status "15" in the item, the cache, the status-5 set and the database,
		// in that order.
		ringItem.setDownloadStatus("15");
		/**
		 * 刷新下载盒子，状态改为“下载成功”
		 */
		DownloadStatusCache.getInstance(MyApp.getInstance()).removeDownItem(ringItem.getDownOnlyId());
		DownloadStatusCache.addDownItem(ringItem);
		DownloadStatusCache.addStatus5Id(ringItem.getDownOnlyId());
		Logger.info("jdoe", "下载成功 "+ringItem.getDownOnlyId());
		RingDbHelper.getInstance(MyApp.getInstance()).updateStatus(ringItem.getDownOnlyId(), "15");
		
		// -----------即刻下载成功需要上报－------------
		RingApi.getInstance(MyApp.getInstance()).reportDownload(MyApp.getInstance(), ringItem.getDownOnlyId(), ringItem.getRingType(),AppConstants.REPORT_DOWNLOAD_SUCCESS);
	}
	
	/**
	 * Deletes the partial file and removes the item from the cache and the database, so a later
	 * request starts again from scratch.
	 */
	public static void handleDownloadFailed(DownloadItem item) {		
		File file = new File(item.getFileSavePath());
		if (file.exists()) {
			file.delete();
		}
		DownloadStatusCache.getInstance(MyApp.getInstance()).removeDownItem(item.getDownOnlyId());
		RingDbHelper.getInstance(MyApp.getInstance()).delete(item.getDownOnlyId());
		RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.downloadfail));
		RingUtils.dismissWaitDialog();
		Logger.info("jdoe", "下载失败 "+item.getDownOnlyId());
	}
	
	public static void handleExistingItem(DownloadItem item,boolean hasSetPermission) {
		Logger.info("jdoe", "getIsSetRing "+item.getIsSetRing());
		// Items without a download URL or save path are rejected with a data-error toast and never
		// reach the download.
		if (isEmpty(item.getDownloadUrl()) || isEmpty(item.getFileSavePath())) {
			RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.data_error));
			return;
		}
		DownloadStatusCache dsc = DownloadStatusCache.getInstance(MyApp.getInstance());
		// The cached copy is used, not the one passed in, so its status decides the action; an id
		// missing from the cache does nothing.
		DownloadItem downItem = dsc.getDownItem(item.getDownOnlyId());
		if(downItem!=null){
			if("14".equals(downItem.getDownloadStatus())){
				//还在下载状态
				AppConfig.startDownload(downItem,hasSetPermission);
			}else if("15".equals(downItem.getDownloadStatus())){
				//下载成功,如果本地文件存在,直接设置铃音播放
				File file = new File(downItem.getFileSavePath());
				// When the file is still present, no new download is started.
				if(file.exists()){
					if(hasSetPermission) new RingActionHelper(MyApp.getInstance()).applyDownloadedRing(downItem);
					else {
						RingUtils.dismissWaitDialog();
						RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.file_exist));
					}
				}else{
					//本地文件被删掉,重新下载
					downItem.setDownloadStatus("14");
					dsc.removeDownItem(downItem.getDownOnlyId());
					dsc.addDownItem(downItem);
					RingDbHelper.getInstance(MyApp.getInstance()).updateStatus(downItem.getDownOnlyId(), "14");
					if(downItem.getIsSetRing()!=null&&!"".equals(downItem.getIsSetRing())){
						RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.startDowloadText));
					}
					AppConfig.startDownload(downItem,hasSetPermission);
				}
				
			}else if("16".equals(downItem.getDownloadStatus())){
				// Status "16" is restarted the same way, but without the start toast.
				downItem.setDownloadStatus("14");
				dsc.removeDownItem(downItem.getDownOnlyId());
				dsc.addDownItem(downItem);
				RingDbHelper.getInstance(MyApp.getInstance()).updateStatus(downItem.getDownOnlyId(), "14");
				AppConfig.startDownload(downItem,hasSetPermission);
			}
		}
	}
	
	/**
	 * The item is stored in the cache and the database before the file check, so a success from an
	 * existing file updates a known row.
	 */
	public static void startRingDownload(RingItem ringItem,boolean hasSetPermission) {
		DownloadItem di = DownloadItem.fromRingItem(ringItem);
		DownloadStatusCache dsc = DownloadStatusCache.getInstance(MyApp.getInstance());
		dsc.addDownItem(di);
		RingDbHelper.getInstance(MyApp.getInstance()).insert(di);
		// A file already at the URL-derived path counts as a finished download and skips the
		// network.
		File file = new File(buildLocalPath(ringItem.getRingUrl()));
		if(file.exists()){
			//直接设置或者提示下载完成
			handleDownloadSuccess(di,hasSetPermission);
		}else{
			AppConfig.startDownload(di,hasSetPermission);
		}
	}
	
	/**
	 * Only null and "" count as empty; whitespace-only strings do not.
	 */
	public static boolean isEmpty(String url) {
		return url == null || "".equals(url);
	}

	public static String buildLocalPath(String ringUrl) {
		String path = ringUrl;
		// The name starts after the first "com/"; if there is none, indexOf gives -1 and the first
		// three characters are cut.
		path = path.substring(path.indexOf("com/") + 4);
		path = path.replaceAll("/", "");
		// The directory is filesDir without its last character, a trailing separator, since names
		// are appended to filesDir directly.
		File file = new File(RingApi.filesDir.substring(0,RingApi.filesDir.length()-1));
		if (!file.exists()) {
			file.mkdirs();
		}
		String localsavePath = RingApi.filesDir + path;
		Logger.info("jdoe", "localsavePath"+localsavePath);
		return localsavePath;
	}
	
}
