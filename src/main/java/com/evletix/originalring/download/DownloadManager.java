/*
 * Queues, schedules and tracks app and ring downloads for the application through one lazily
 * created instance. A request goes through enqueue, which picks a storage path, puts a
 * RingDownloader2 in the waiting list and records the item as status 2 in the DownloadStatusCache
 * and the database. scheduleTask moves the head of the waiting list into the running map, keeping
 * at most two tasks running. Each finished or paused task frees its slot and schedules the next.
 * The status methods keep the cache's per-status id sets, the database rows and the attached
 * WebviewToShowActivity in step as an item changes state.
 */
package com.evletix.originalring.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.WebviewToShowActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.ProgressStore;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SoftItem;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingActionHelper;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	/**
	 * The only instance, built on the first getInstance call; a Context passed to later calls is
	 * ignored.
	 */
	private static DownloadManager instance = null;

	private String tag = DownloadManager.class.getSimpleName();

	/**
	 * FIFO queue of tasks not yet started; scheduleTask only ever removes entry 0.
	 */
	private List<RingDownloader2> waitingTasks;

	/**
	 * Tasks that have been started, keyed by download id; the scheduler keeps this map to fewer
	 * than three entries.
	 */
	private HashMap<String, RingDownloader2> runningTasks;

	/**
	 * Created in the constructor, so with a single instance it is built only once.
	 */
	public static ExecutorService threadPool;
	private WebviewToShowActivity webviewActivity;
	public Handler handler;

	private Context context;

	public interface downOverCallback {
		public void callback();
	}

	private DownloadManager(Context context) {
		super();
		this.waitingTasks = new ArrayList<RingDownloader2>();
		this.runningTasks = new HashMap<String, RingDownloader2>();
		this.handler = MyApp.getInstance().handler;
		threadPool = Executors.newFixedThreadPool(10);
		this.context = context;
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two managers with separate
	 * queues.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	/**
	 * Returns true for both started and queued tasks, so callers can skip ids already in flight.
	 */
	public boolean isDownloading(String URLID) {
		if (runningTasks != null && runningTasks.containsKey(URLID)) {
			return true;
		}
		if (waitingTasks != null) {
			for (RingDownloader2 warit : waitingTasks) {
				if (URLID.equals(warit.task.getDownOnlyId())) {
					return true;
				}
			}
		}
		return false;
	}

	boolean enabled = true;

	/**
	 * The count report runs on its own thread so the network call does not block the caller;
	 * queuing happens right away, without waiting for the report.
	 */
	public synchronized void downloadSoft(final SoftItem item, String softName,
			String fileSavePath) {

		new Thread() {
			public void run() {
				// 上报下载数目
				RingApi.getInstance(MyApp.getInstance()).reportDownload(
						MyApp.getInstance(), item.getSoftID(),
						"9", AppConstants.REPORT_DOWNLOAD);
			}
		}.start();

		DownloadItem di = DownloadItem.fromSoftItem(item, softName, fileSavePath);
		enqueue(di);
	}

	/**
	 * Same flow as downloadSoft, but it also shows a start toast and reports with type "7" instead
	 * of "9".
	 */
	public synchronized void downloadRing(final RingItem item, String ringName,
			String fileSavePath) {
		new Thread() {
			public void run() {
				// 上报下载数目
				RingApi.getInstance(MyApp.getInstance()).reportDownload(
						MyApp.getInstance(), item.getRingId(),
						"7", AppConstants.REPORT_DOWNLOAD);
			}
		}.start();

		RingUtils.showToast(context, MyApp.getInstance().getResources()
				.getString(R.string.startDowloadText));
		DownloadItem di = DownloadItem.fromRingItem(item, ringName, fileSavePath);
		enqueue(di);
	}

	/**
	 * A missing network only produces a toast; the item is still queued and waits in the
	 * scheduler.
	 */
	public synchronized void enqueue(DownloadItem di) {
		if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
			RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
					.getResources().getString(R.string.no_net_tip));
		}
		// Items without a soft name take their title, so the name used for ".mp3" files in
		// prepareStorage is never null from this path.
		if (di.getSoftName() == null) {
			di.setName(di.getTitle());
		}

		// prepareStorage also writes the file save path into di, which the empty-id branch below
		// reads.
		if (!prepareStorage(di)) {
			// 发一个Toast提示出去
			RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
					.getResources().getString(R.string.no_space));
		} else {
			// An item with a blank id cannot be tracked in the running map or the cache, so any
			// leftover file and records are removed and it is reported as failed.
			if (di.getDownOnlyId() == null || di.getDownOnlyId().trim().equals("")) {
				// 下载ID为空
				File f = new File(di.getFileSavePath());
				if (f.exists())
					f.delete();
				DownloadStatusCache.getInstance(MyApp.getInstance())
						.removeDownItem(di.getDownOnlyId());
				RingDbHelper.getInstance(MyApp.getInstance()).delete(di.getDownOnlyId());
				RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
						.getResources().getString(R.string.downloadfail));
			} else {
				// The task is queued first and the item marked waiting after; scheduleTask drops
				// duplicates by id, but markWaiting still inserts a database row on every call.
				scheduleTask(new RingDownloader2(context, di));
				markWaiting(di, true);
			}

		}
	}

	/**
	 * Only started tasks are handled; an id still in the waiting list is not removed and will
	 * start later.
	 */
	public synchronized void pauseDownload(String downOnlyID) {
		Logger.debug("gbpause", downOnlyID);
		if (downOnlyID != null) {
			RingDownloader2 dLoadFile = runningTasks.get(downOnlyID);
			if (dLoadFile == null) {
				Logger.debug("gbpause", "暂停的任务不在正在正在下载的队列了");
				return;
			}

			// Each DownloadThread is paused in turn; null slots are skipped.
			DownloadThread[] downLoadThreads = dLoadFile.threads;
			if (downLoadThreads != null) {
				for (int i = 0; i < downLoadThreads.length; i++) {
					if (downLoadThreads[i] != null) {
						Logger.debug("gbpause", "停了" + i);
						downLoadThreads[i].pause();
					}
				}
			}
			// Removing the entry frees a running slot, and scheduleTask(null) then starts the next
			// waiting task.
			runningTasks.remove(downOnlyID);
			scheduleTask(null);
		}
	}

	/**
	 * tempPath, when not null, replaces the item's temp path before the new RingDownloader2 is
	 * built, so the retry uses it.
	 */
	public synchronized void retryDownload(DownloadItem di, String tempPath) {
		Logger.debug("item:" + di);

		if (di != null) {

			if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
				RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
						.getResources().getString(R.string.no_net_tip));
			} else {
				if (di.getDownOnlyId() == null || di.getDownOnlyId().trim().equals("")) {
					RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
							.getResources().getString(R.string.downloadfail));
				} else {

					// The cache and database are moved back to status 2 before the task is queued.
					resumeTask(di, true);

					if (tempPath != null) {
						di.setTempPath(tempPath);
					}

					scheduleTask(new RingDownloader2(context, di));
				}
			}
		}
	}

	/**
	 * Not synchronized; it only updates the cache, the item and the database and does not queue
	 * anything.
	 */
	public void resumeTask(DownloadItem item, boolean needNotify) {

		DownloadStatusCache dsc = DownloadStatusCache
				.getInstance(MyApp.getInstance());

		String downId = item.getDownOnlyId();

		// Status 5, 4 and 7 ids are dropped and status 2 added, so the item appears in one of
		// these sets only.
		dsc.removeStatus5Id(downId);

		dsc.removeStatus4Id(downId);

		dsc.removeStatus7Id(downId);

		dsc.addStatus2Id(downId);

		dsc.addDownItem(item);
		Logger.debug("resume2running", item.getDownloadStatus());

		item.setDownloadStatus("2");

		// 下载过程中的文件被删除检查
		if (item.getFileSavePath() != null) {
			File rcvFile = new File(item.getFileSavePath());

			// If the partial file has vanished, stored progress is cleared so the download
			// restarts from zero instead of resuming at a stale offset.
			if (!rcvFile.exists()) {
				item.setProgress(0);
				ProgressStore.getInstance(MyApp.getInstance()).clearProgress(
						item.getDownOnlyId());
			}
		}

		updateDbState(downId, item.getDownloadStatus());

		if (needNotify)
			notifyActivity(item);
	}

	/**
	 * Returns false when neither external storage nor internal data has at least 20971520 bytes
	 * (20 × 1024 × 1024) free; the caller turns false into a no-space toast.
	 */
	public boolean prepareStorage(DownloadItem di) {

		String downPID = di.getDownOnlyId();

		String dirPath = null;

		// 首先在SD卡上准备，至少需要 20MB 可用空间
		if (!(RingUtils.isExternalStorageMounted() && StorageUtil
				.getExternalAvailableBytes() >= 20971520L)) {

			// SD卡空间不足时检查内部ROM
			if (StorageUtil.getDataAvailableBytes() >= 20971520L) {
				// Fallback to internal storage, used only when the external path is unusable and
				// internal space is enough.
				dirPath = "/data/data/evletix.originalring/files/";
			}
		} else {
			dirPath = RingApi.filesDir;
		}

		Logger.debug("download", "tempFilePath " + dirPath);

		if (dirPath != null) {
			StringBuilder path = new StringBuilder(dirPath);
			final File dir = new File(dirPath);
			if (!dir.exists()) {
				// grantFullPermission is called whether or not mkdirs succeeded.
				boolean isSuccess = dir.mkdirs();
				RingUtils.grantFullPermission(dir.getAbsolutePath());
				if (!isSuccess) {

					// If the external directory cannot be created, the internal path is tried when
					// it has room; otherwise the same path is tried again and false is returned if
					// that fails too.
					if (StorageUtil.getDataAvailableBytes() >= 20971520L) {
						dirPath = "/data/data/evletix.originalring/files/";
					}
					path = new StringBuilder(dirPath);
					File dir2 = new File(dirPath);
					if (!dir2.exists()) {
						boolean isSuccess2 = dir2.mkdirs();
						RingUtils.grantFullPermission(dir2.getAbsolutePath());
						if (!isSuccess2) {
							Logger.info("create download folder failed!");
							return false;
						}
					}
				}
			}

			// Soft type "1" gets "<softName>.mp3" and anything else "ID_<id>.apk"; for example id
			// 42 gives "ID_42.apk".
			if (di.getSoftType() != null && "1".equals(di.getSoftType())) {
				path.append(lastPathSegment(di.getSoftName() + ".mp3"));
			} else {
				path.append(lastPathSegment("ID_" + downPID + ".apk"));
			}

			di.setFileSavePath(path.toString());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps only the last name component, so a soft name "a/b" becomes "b.mp3" and the file always
	 * lands directly in the chosen directory.
	 */
	private static String lastPathSegment(String fileName) {
		return new File(fileName).getName();
	}

	/**
	 * A null task only fills a free slot; a non-null task is added only if its id is neither
	 * running nor waiting.
	 */
	public void scheduleTask(RingDownloader2 task) {
		Logger.debug("checkDownLoadTask:downLoadFile:" + task);

		if (task != null) {
			if (runningTasks.containsKey(task.task.getDownOnlyId())) {
				return;
			}

			for (RingDownloader2 df : waitingTasks) {
				if (df.task.getDownOnlyId().equals(task.task.getDownOnlyId())) {
					return;
				}
			}
			waitingTasks.add(task);
		}

		// At most two tasks run at once; with two running, new tasks just wait until a callback or
		// pause calls back in.
		if (runningTasks.size() < 2 && waitingTasks.size() > 0) {
			// start download
			final RingDownloader2 downloadTask = waitingTasks.get(0);
			// The task is removed before the net-state check, so the recursive call below sees the
			// queue without it.
			waitingTasks.remove(0);

			// 仅限WIFI下载的任务在非WIFI网络下跳过
			// It goes back to the queue once the tasks behind it are scheduled, and waits for a
			// run on WIFI.
			if (downloadTask.task.getNetState().startsWith("0")
					&& downloadTask.task.getNetState().endsWith("1")
					&& !"WIFI".equals(NetworkUtil2.getNetworkType())) {

				// A task whose net state starts with "0" and ends with "1" is held back off WIFI:
				// the tasks behind it get a chance first, then it goes to the tail of the queue.
				scheduleTask(null);
				waitingTasks.add(downloadTask);
			} else {
				final String key = downloadTask.task
						.getDownOnlyId();
				// The completion callback frees this task's slot by its id and pulls in the next
				// waiting task.
				downloadTask.startDownload(new downOverCallback() {

					@Override
					public void callback() {
						runningTasks.remove(key);
						scheduleTask(null);

					}
				});

				// The task is put in the running map after startDownload returns.
				runningTasks.put(downloadTask.task.getDownOnlyId(),
						downloadTask);
			}

		}
	}

	/**
	 * Uses insert rather than update, so this is meant for items entering the queue.
	 */
	public synchronized void markWaiting(DownloadItem di,
			boolean needNotify) {
		if (di == null)
			return;

		di.setDownloadStatus("2");

		DownloadStatusCache dsc = DownloadStatusCache.getInstance(MyApp
				.getInstance());

		dsc.addStatus2Id(di.getDownOnlyId());
		dsc.addDownItem(di);
		RingDbHelper.getInstance(MyApp.getInstance()).insert(di);

		Logger.debug("DownLoadManager:addNewWattingUI.........close()");

		if (needNotify) {
			notifyActivity(di);
		}
	}

	/**
	 * Moves the id from status 3 to status 4 in the cache and stores the item's size and percent
	 * in the database.
	 */
	public void finishTask(DownloadItem item) {

		if (item != null) {
			DownloadStatusCache dsc = DownloadStatusCache
					.getInstance(MyApp.getInstance());

			String downId = item.getDownOnlyId();

			dsc.removeStatus3Id(downId);

			dsc.addStatus4Id(downId);

			dsc.addDownItem(item);

			updateDbStatus(downId, item.getDownloadStatus(), item.getDownloadSize(),
					item.getCompletePercent());

			notifyActivity(item);
		}

	}

	/**
	 * Clears the id from statuses 1, 2, 4, 5, 6 and 7 and leaves it only in status 3, then writes
	 * the whole item back to the database.
	 */
	public void removeTask(DownloadItem item, boolean needNotify) {
		if (item == null) {
			return;
		}

		DownloadStatusCache dsc = DownloadStatusCache
				.getInstance(MyApp.getInstance());

		String downId = item.getDownOnlyId();
		dsc.removeStatus5Id(downId);

		dsc.removeStatus4Id(downId);
		dsc.removeStatus6Id(downId);
		dsc.removeStatus7Id(downId);
		dsc.removeStatus1Id(downId);
		dsc.removeStatus2Id(downId);
		dsc.addStatus3Id(downId);
		dsc.addDownItem(item);
		RingDbHelper.getInstance(MyApp.getInstance()).update(item);

		if (needNotify)
			notifyActivity(item);

	}

	/**
	 * Ids marked fixed in the cache are left unchanged, and no notification is sent for them.
	 */
	public void discardTask(DownloadItem item, boolean needNotify) {
		if (item == null) {
			return;
		}

		DownloadStatusCache dsc = DownloadStatusCache
				.getInstance(MyApp.getInstance());

		String downId = item.getDownOnlyId();
		// 如果下载的应用在list中，那么不删除
		if (!dsc.isFixedId(downId)) {
			dsc.removeStatus6Id(downId);

			dsc.addDownItem(item);

			if (needNotify) {
				notifyActivity(item);
			}

		}
	}

	/**
	 * Removes every trace of the item: cache status sets and item, database row and the saved
	 * file; the running or waiting task is not touched.
	 */
	public void deleteTask(DownloadItem item, boolean needNotify) {
		if (item == null) {
			return;
		}

		DownloadStatusCache dsc = DownloadStatusCache
				.getInstance(MyApp.getInstance());

		String downId = item.getDownOnlyId();
		dsc.removeStatus5Id(downId);

		dsc.removeStatus4Id(downId);

		dsc.removeStatus7Id(downId);

		dsc.removeStatus2Id(downId);

		dsc.removeStatus3Id(downId);

		dsc.removeDownItem(downId);

		// delete from database
		removeFromDb(downId);

		// delete the downloaded file
		deleteFile(item.getFileSavePath());

		// The activity is notified after the records are gone, using the item passed in.
		if (needNotify)
			notifyActivity(item);

	}

	/**
	 * Sets status "6" on both the item and the database and moves the id from status 5 to status 6
	 * in the cache.
	 */
	public void markStopped(DownloadItem item, boolean needNotify) {
		if (item == null)
			return;

		DownloadStatusCache dsc = DownloadStatusCache
				.getInstance(MyApp.getInstance());

		String downId = item.getDownOnlyId();

		item.setDownloadStatus("6");

		dsc.removeStatus5Id(downId);

		dsc.addStatus6Id(downId);

		dsc.addDownItem(item);

		// update database status
		updateDbState(downId, "6");

		if (needNotify) {
			Logger.debug("gbd", "通知刷新界面");
			notifyActivity(item);
		}
	}

	public void onDownloadSuccess(DownloadItem item,
			boolean needNotify) {

		// Report type stays "9" for apps and becomes "7" for soft type "1".
		String reportType = "9";

		Logger.debug("download", "down success");

		Logger.debug("test", "下载完成 " + item.getSoftName());

		if (item != null) {

			// Soft type "1" items get a public save path equal to the save path and are applied as
			// a ring when isSetRing is set; otherwise only a toast is shown.
			if ("1".equals(item.getSoftType())) {
				// 类型是彩铃的
				Logger.debug("download", "song " + item.getDownloadStatus());

				reportType = "7";

				item.setFilePublicSavePath(item.getFileSavePath());

				DownloadStatusCache dsc = DownloadStatusCache
						.getInstance(MyApp.getInstance());

				String downId = item.getDownOnlyId();
				item.setProgress(100);
				dsc.removeStatus3Id(downId);
				dsc.addStatus5Id(downId);
				dsc.addDownItem(item);

				// update the database
				RingDbHelper.getInstance(MyApp.getInstance()).update(item);

				// 设置铃音
				if (item.getIsSetRing() != null && !"".equals(item.getIsSetRing())) {
					// When isSetRing is empty, the toast text depends on needNotify:
					// download_success when true, ring_has_downloaded when false.
					new RingActionHelper(MyApp.getInstance())
							.applyDownloadedRing(item);
				} else {
					// 只需要下载，暂不需要设置

					if (needNotify) {
						RingUtils.showToast(
								MyApp.getInstance(),
								MyApp.getInstance()
										.getResources()
										.getString(
												R.string.download_success));
					} else {
						RingUtils.showToast(MyApp.getInstance(), MyApp
								.getInstance()
								.getResources()
								.getString(R.string.ring_has_downloaded));
					}

				}

			} else {

				DownloadStatusCache dsc = DownloadStatusCache
						.getInstance(MyApp.getInstance());

				String downId = item.getDownOnlyId();
				// status5 means finished
				item.setProgress(100);
				dsc.removeStatus3Id(downId);
				dsc.addStatus5Id(downId);

				dsc.addDownItem(item);

				// update database status
				RingDbHelper.getInstance(MyApp.getInstance()).update(item);

				// The package name is read from the archive after the row update and is kept only
				// when it is not null or empty.
				String pkgName = getApkPackageName(item.getFileSavePath(),
						MyApp.getInstance());
				if (pkgName != null && !"".equals(pkgName)) {
					item.setPackageName(pkgName);
				}

				// Stores progress 100 and the download percent together with the temp path in the
				// finished-download row.
				updateDbProgress(downId, item.getDownloadStatus(), item.getTempPath(),
						100, item.getDownloadPercent());

				notifyActivity(item);

				try {
					reportDownloadEvent(item, "9");
				} catch (Exception e) {
				}

				// install the downloaded file
				if (RingUtils.isApkValid(item.getFileSavePath())) {
					// The installer is launched only when RingUtils accepts the file as an APK;
					// otherwise an install-fail toast is shown.
					installApk(item.getFileSavePath());
				} else {
					// 安装失败
					RingUtils.showToast(MyApp.getInstance(), MyApp
							.getInstance().getResources()
							.getString(R.string.install_fail));
				}

			}

			reportDownloadEvent(item, reportType);

		}
	}

	/**
	 * Runs on a new thread; any exception from the report or the analytics event is swallowed, so
	 * a failed report does not affect the caller.
	 */
	public void reportDownloadEvent(final DownloadItem item, final String type) {
		new Thread() {
			public void run() {
				try {
					RingApi.getInstance(context).reportDownload(context,
							item.getDownOnlyId(), type, AppConstants.REPORT_DOWNLOAD_SUCCESS);
					// The analytics event name differs for soft type "1" items and for all others.
					if (item.getSoftType() != null && "1".equals(item.getSoftType())) {
						MobclickAgent.onEvent(context,
								"evletix_downloadsucc_ev2_song");
					} else {
						MobclickAgent.onEvent(context, "evletix_downloadsucc_ev2");
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Moves the id from status 2 or 3 to status 7, stores the progress, then pauses the task so
	 * its running slot is released.
	 */
	public void showDownloadError(DownloadItem item, String note,
			boolean needNotify) {

		if (item != null) {
			DownloadStatusCache dsc = DownloadStatusCache
					.getInstance(MyApp.getInstance());

			String downId = item.getDownOnlyId();

			dsc.removeStatus2Id(downId);

			dsc.removeStatus3Id(downId);

			dsc.addStatus7Id(downId);

			dsc.addDownItem(item);

			// update database status
			updateDbStatus(downId, item.getDownloadStatus(), item.getDownloadSize(),
					item.getCompletePercent());

			pauseDownload(downId);

			if (needNotify) {
				notifyActivity(item);

				// The error toast is skipped for items whose net state starts with "0", even when
				// needNotify is true.
				if (!item.getNetState().startsWith("0")) {
					RingUtils.showToast(MyApp.getInstance(), note);
				}
			}
		}
	}

	/**
	 * Notifications reach the activity only while it is set here; clearActivity drops it, after
	 * which notifyActivity does nothing.
	 */
	public void setWebviewActivity(WebviewToShowActivity activity) {
		this.webviewActivity = activity;
	}

	public void clearActivity() {
		this.webviewActivity = null;

	}

	public void notifyActivity(DownloadItem item) {

		if (this.webviewActivity != null) {

			// A net state starting with "4" carries extra data after the first character: "4abc"
			// passes "abc" to Download_Notify; other states pass an empty string.
			if (item.getNetState().startsWith("4")) {
				String extra = item.getNetState().substring(1);
				this.webviewActivity.Download_Notify(item.getDownloadStatus(),
						item.getTempPath(), extra);
			} else {
				this.webviewActivity.Download_Notify(item.getDownloadStatus(),
						item.getTempPath(), "");
			}
		}

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application context,
	 * not from an activity.
	 */
	public synchronized void installApk(String fileSavePath) {
		RingUtils.grantFullPermission("/data/data/evletix.originalring/images/");
		RingUtils.grantFullPermission(fileSavePath);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file URI and the package-archive MIME type let the system installer open the file.
		intent.setDataAndType(Uri.parse("file://" + fileSavePath),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApp.getInstance().startActivity(intent);
	}

	// -------------------- About Database -----------------------
	/*
	 * To update database status.
	 */
	public void updateDbProgress(String downPID, String status, String path,
			int downloadSize, double completePercent) {
		RingDbHelper.getInstance(MyApp.getInstance()).updateDownloadStatusFinish(downPID, status, path,
				downloadSize, completePercent);
		Logger.debug("DownLoadManager:UpdateDBStatus.........close()");
	}

	/**
	 * Unlike updateDbProgress it does not store a path.
	 */
	public void updateDbStatus(String downPID, String status,
			int downloadSize, double completePercent) {
		RingDbHelper.getInstance(MyApp.getInstance()).updateDownloadStatus(downPID, status,
				downloadSize, completePercent);
		Logger.debug("DownLoadManager:UpdateDBStatus.........close()");
	}

	public void removeFromDb(String downPID) {
		RingDbHelper.getInstance(MyApp.getInstance()).delete(downPID);

	}

	public void updateDbState(String downPID, String status) {
		RingDbHelper.getInstance(MyApp.getInstance()).updateStatus(downPID, status);
		Logger.debug("DownLoadManager:UpdateDBStatus.........close()");
	}

	/**
	 * Only existing regular files are deleted; a directory at the path is left alone.
	 */
	public void deleteFile(String filePath) {
		File f = new File(filePath);
		if (f.exists() && f.isFile()) {
			f.delete();
		}
	}

	/**
	 * Returns null when PackageManager cannot parse the archive at apkPath.
	 */
	public String getApkPackageName(String apkPath, Context context) {
		String result = null;
		// 得到包管理器
		PackageManager pm = context.getPackageManager();
		// 得到包的描述
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);

		if (info != null) {
			// 应用信息
			ApplicationInfo appInfo = info.applicationInfo;
			result = appInfo.packageName;

		}
		return result;
	}

	/**
	 * Runs over every item in the cache and restarts work that was left unfinished, for example
	 * after the app restarts.
	 */
	public void restoreTasks() {

		DownloadStatusCache dsc = DownloadStatusCache
				.getInstance(MyApp.getInstance());

		Map<String, DownloadItem> mapStatus = dsc.getDownItems();
		for (Map.Entry<String, DownloadItem> mapEntry : mapStatus.entrySet()) {
			DownloadItem df = mapEntry.getValue();

			// For soft type "1", status "11" resumes an upload, statuses "14" and "16" go to
			// RingDownloader, and a ring type of "7" that is not status "5" is re-queued here.
			if (df.getSoftType() != null && "1".equals(df.getSoftType())) {
				// 彩铃

				if ("11".equals(df.getDownloadStatus())) {
					UploadManager.startUpload(df);
				} else if ("14".equals(df.getDownloadStatus()) || "16".equals(df.getDownloadStatus())) {
					RingDownloader.downloadItem(df);
				}

				if (df.getRingType() != null && "7".equals(df.getRingType())
						&& !"5".equals(df.getDownloadStatus())) {
					enqueue(df);
				}

			} else {

				if (!"5".equals(df.getDownloadStatus())) {
					if ("3".equals(df.getDownloadStatus()) || "2".equals(df.getDownloadStatus())) {
						// the download should be restored
						if (!DownloadManager.getInstance(MyApp.getInstance())
								.isDownloading(df.getDownOnlyId())) {
							// App items in status 2 or 3 are re-queued unless they are already
							// running or waiting, which keeps duplicate tasks out.
							Logger.debug("download", "df.getSoftName() " + df.getSoftName());
							enqueue(df);
						}
					}
				}

			}

		}
	}
}
