/*
 * Runs one download task end to end on a background thread started by startDownload. The thread
 * checks the network and probes the URL, following 302 redirects, for up to five attempts in all.
 * It then checks free space, choosing internal or external storage, and skips the transfer if the
 * local file is already long enough. Otherwise it starts a DownloadThread from the file's current
 * length and polls it every 500 ms, restarting it after a failure. Workers feed downloadedBytes
 * through addProgress and threadProgress through saveThreadProgress. Outcomes go as msg.what codes
 * to messageHandler, which sets the task's status string and calls DownloadManager.
 */
package com.evletix.originalring.download;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.ProgressStore;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.utils.ErrorLog;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单个任务的下载
 * 
 */
public class RingDownloader2 {
	/**
	 * The item being downloaded; its status, percent, sizes and paths are rewritten as the
	 * download goes on.
	 */
	DownloadItem task;
	Context context;
	
	
	/**
	 * Bytes per worker: fileSize divided by the thread count, rounded up.
	 */
	private int blockSize;
	public DownloadThread[] threads;
	private ProgressStore progressStore;
	/**
	 * Keyed by one-based thread id, valued by bytes that thread has written; written from worker
	 * threads and persisted whole on each save.
	 */
	private Map<Integer,Integer> threadProgress  = new ConcurrentHashMap<Integer,Integer>();;
	/**
	 * Read by workers after each chunk and by the catch blocks below, which send no message while
	 * it is true.
	 */
	public boolean cancelled = false;
	/**
	 * Message codes sent to messageHandler as msg.what; each case there maps one code to a task
	 * status string and a DownloadManager call.
	 */
	private final int statusWaiting = 1;
	private final int statusRunning = 1;
	private final int statusDone = 2;
	private final int statusPaused = 3;
	private final int statusNoSpace = 4;
	private final int statusNoNetwork = 5;
	private final int statusCheckSpaceNet = 6;
	private final int statusCancelled = 7;
	private final int statusProgress = 8;
	private final int statusError = 9;
	private final int statusNoSpaceRetry = 10;
	private final int statusNoNetTip = 11;
	private final int statusHasDownloaded = 12;
	boolean stopped = false;
	/**
	 * Running byte total from addProgress, seeded from the local file's length before the worker
	 * starts, and compared with fileSize to decide completion.
	 */
	int downloadedBytes = 0;
	/**
	 * Content length from the probe; a double so the percent computation divides in floating
	 * point.
	 */
	double fileSize; // 文件大小
	/**
	 * Counts worker restarts over the whole download; at 5 the next failure ends it with an error
	 * message.
	 */
	int retryCount = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * background threads post here and the status changes run there.
	 */
	Handler messageHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			DownloadManager downloadManager = DownloadManager
					.getInstance(context);

			// Recomputed for every message, whatever its code. Example: 250000 of 1000000 bytes
			// gives 25; a zero fileSize gives 0.
			int percent = (fileSize != 0) ? (int) ((downloadedBytes / fileSize) * 100)
					: 0;
			task.setPercent(percent);

			switch (msg.what) {
			// Value 1 is shared with statusWaiting. Sent once, right before the worker threads
			// start, to hand the task to removeTask with status "3".
			case statusRunning:
				task.setStatus("3");
				downloadManager.removeTask(task, true);
				break;
			case statusProgress:
				// 下载中
				task.setStatus("3");
				downloadManager.notifyActivity(task);
				break;
			case statusPaused:
				// 下载暂停
				task.setStatus("4");
				downloadManager.finishTask(task);
				break;
			case statusNoNetTip:
				// 无网络提示
				task.setStatus("1");
				downloadManager.showDownloadError(task, MyApp.getInstance()
						.getResources().getString(R.string.no_net_tip), true);
				break;
			case statusError:
				// 下载错误
				task.setStatus("1");
				downloadManager.showDownloadError(task, "" + msg.obj, true);
				break;
			case statusNoSpace:
				// 存储空间不足
				task.setStatus("1");
				downloadManager.showDownloadError(task, MyApp.getInstance()
						.getResources().getString(R.string.no_space), true);
				break;
			case statusNoSpaceRetry:
				// 存储空间不足
				task.setStatus("1");
				downloadManager.showDownloadError(task, MyApp.getInstance()
						.getResources().getString(R.string.no_space), true);
				break;
			case statusHasDownloaded:
				// 彩铃已存在
				Logger.d("download", "down HAS_DOWNLOADED");
				task.setStatus("5");
				// The false flag here and true under statusDone separate a file found already
				// present from one just transferred.
				downloadManager.onDownloadSuccess(task,false);
				break;
			case statusDone:
				// 下载完成
				Logger.d("download", "down DOWN_OVER");
				task.setStatus("5");
				downloadManager.onDownloadSuccess(task,true);
				break;
			case statusCheckSpaceNet:
				task.setStatus("1");
				downloadManager.showDownloadError(task, MyApp.getInstance()
						.getResources().getString(R.string.please_check_space_net),
						true);
				break;
			case statusCancelled:
				task.setStatus("0");
				downloadManager.deleteTask(task, true);
				break;
			case statusNoNetwork:
				// Prefixes "2_" unless the code starts with "0_": "abc" becomes "2_abc", while
				// "0_abc" is kept.
				String downstatuscode = task.getStatusCode();
				if (!downstatuscode.startsWith("0_")) {
					downstatuscode = "2_" + downstatuscode;
					task.setStatusCode(downstatuscode);
				}
				task.setStatus("1");
				downloadManager.showDownloadError(task, MyApp.getInstance()
						.getResources().getString(R.string.no_network), true);
				break;
			default:
				break;
			}
		};
	};

	// 增加文件的当前下载进度
	public void addProgress(int add) {
		// Called from the worker after each written chunk; the task gets the same total as a
		// Double.
		downloadedBytes += add;
         task.setDownloadedBytes(Double.valueOf(downloadedBytes));
	}

	// 保存线程的下载进度
	public synchronized void saveThreadProgress(int i, int progress) {
		threadProgress.put(i, progress);
		progressStore = ProgressStore.getInstance(context);
		progressStore.saveProgress(task.getId(), threadProgress);
	}

	/**
	 * The address probed and then downloaded. Replaced by the Location header on each 302.
	 */
	private String currentUrl = "";

	/**
	 * Only stores its arguments; nothing runs until startDownload.
	 */
	RingDownloader2(Context context, DownloadItem task) {
		this.task = task;
		this.context = context;
	}

	/**
	 * Returns at once; the runnable below does all the work. doc.callback() runs only after a
	 * complete download or when the file already exists, not on pause, cancel or error.
	 */
	public void startDownload(final DownloadManager.downOverCallback doc) {
		
		Logger.d("download", "downLoadFileThread ");
		{
			Runnable downloadRunnable = new Runnable() {
				@Override
				public void run() {
					// With no network the task fails with statusNoNetwork before any connection is
					// tried.
					if(!NetworkUtil2.isNetworkAvailable(context))
					{
						messageHandler.sendEmptyMessage(statusNoNetwork);
						return;
					}else{
						try {
							if(task.getType()!=null&&"1".equals(task.getType())){
							  MobclickAgent.onEvent(context, "evletix_download_ev1_song");
							}
							MobclickAgent.onEvent(context, "evletix_download_ev1");
							// If getUrl throws here, currentUrl stays as set before; an empty
							// address makes new URL throw MalformedURLException, which the outer
							// catch reports as statusError.
							currentUrl = task.getUrl();
							Logger.d("test","downurl "+task.getUrl());
							Logger.d("signzmapp", "downLoadFileThread:"+ currentUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
				
						try {
							// 校验地址
							int currTime = 0;
							// Every attempt, redirect or failure, raises currTime, so five 302s in
							// a row also end the probe. Success needs code 200, a non-empty
							// Content-Type and a positive Content-Length. Example: 302, then 500,
							// then a good 200 breaks out with currTime 2.
							while (currTime < 5) {
								URL urlTmp = new URL(currentUrl);
								HttpURLConnection conn = (HttpURLConnection) urlTmp
										.openConnection();
								// Asks for an uncompressed body so Content-Length counts the bytes
								// the worker will write.
								conn.setRequestProperty("Accept-Encoding", "identity"); 
								conn.setConnectTimeout(3000);
								if (Build.VERSION.SDK != null
										&& Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
									conn.setRequestProperty("Connection", "close");
								}
								try {
									conn.connect();
									int code = conn.getResponseCode();
									if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
										// 临时转向，url需要设置为新的地址
					                   Logger.w("downloadfile","302 " + currentUrl);
										// A 302 without a Location header leaves currentUrl null;
										// new URL(null) then throws outside the inner try and ends
										// in the MalformedURLException branch.
										currentUrl = conn.getHeaderField("Location");
										currTime++;
										Logger.w("downloadfile","302 new " + currTime
												+ "次" + "  " + currentUrl);
										continue;
									} else if (code == 500)
									{
										Logger.w("downloadfile","500 " + currTime
												+ "次"  + "  "  + currentUrl);
										currTime++;
										// Failed attempts wait 600 ms before retrying; redirects
										// retry at once.
										Thread.sleep(600);
										continue;
									}else if(code!=200){
										Logger.w("downloadfile","!=200  !=500 " + currTime
												+ "次"  + "  " + currentUrl);
										currTime++;
										Thread.sleep(600);
										continue;
									}

									String cat = conn.getHeaderField("Content-Type");

									if (cat == null || "".equals(cat)) {
										currTime++;
										Thread.sleep(600);
										continue;
									} else {
										// getContentLength gives -1 when the header is absent or
										// too large for an int, which counts as a failed attempt.
										fileSize = conn.getContentLength();
										if (fileSize <= 0) {
											currTime++;
											Thread.sleep(600);
											continue;
										}
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
									currTime++;
									Thread.sleep(600);
									continue;
								}finally{
									// Runs on continue and break as well, so each attempt's
									// connection is released.
									conn.disconnect();
								}
							}
							Logger.d("download", "currTime " + currTime);
							// Five failed attempts report no network, whatever the actual cause
							// was.
							if (currTime >= 5) {
								messageHandler.sendEmptyMessage(statusNoNetwork);
								return;
							}
							if (fileSize <= 0) {
								ErrorLog.log(task.getName()+"  downloadurl_:"+ currentUrl+"  下载时 filesize <0 ");
								Logger.w("filesize0", currentUrl+" "+task.getName());
								messageHandler
										.sendEmptyMessage(statusNoNetwork);
								return;
							}
							progressStore = ProgressStore.getInstance(context);
							// 设置task的大小
							if (!cancelled) {
								double filesize = task.getSize();
								double realsize = (fileSize > 0) ? fileSize : filesize;
								task.setFileSize(realsize);


								// Both storage branches require 20 MB beyond the file size, e.g.
								// 25 MB free for a 5 MB file. Here an external path falls back to
								// the internal files directory when external storage is unmounted
								// or short, and fails only if internal space is short too.
								if (task.getFilePath()
										.startsWith(RingApi.filesDir)) {
									if (!RingUtils.isExternalStorageMounted()
											|| StorageUtil.getExternalAvailableBytes() < 1024 * 1024 * 20
													+ fileSize) {
										if (StorageUtil.getDataAvailableBytes() < 1024 * 1024 * 20
												+ fileSize) {
											messageHandler
													.sendEmptyMessage(statusNoSpace);
											return;
										}
										// 创建文件夹
										File dir = new File(
												"/data/data/evletix.originalring/files/");
										if (!dir.exists()) {
											boolean ok = dir.mkdirs();
											RingUtils.grantFullPermission(dir
													.getAbsolutePath());
											if (!ok) {
												Logger.w("create download folder failed!");
												Logger.w("devtag",
														"create download folder failed!");
												messageHandler.obtainMessage(
														statusError,
														MyApp.getInstance()
																.getResources()
																.getString(
																		R.string.downloadfail))
														.sendToTarget();
												return;
											}
										}
										// Type "1" is saved as "<name>.mp3"; other types as
										// "ID_<id>.apk".
										if (task.getType() != null
												&& "1".equals(task.getType())) {
											String localPath = "/data/data/evletix.originalring/files/"
													+ task.getName() + ".mp3";
											// The name comes from the task, so the resolved path
											// is checked to stay inside the directory; a name such
											// as "../x" fails with statusError.
											if (!isInsideDir("/data/data/evletix.originalring/files/", localPath)) {
												messageHandler.obtainMessage(
														statusError,
														MyApp.getInstance()
																.getResources()
																.getString(
																		R.string.downloadfail))
														.sendToTarget();
												return;
											}
											task.setLocalPath(localPath);
										} else {
											task.setLocalPath("/data/data/evletix.originalring/files/"
													+ "ID_" + task.getId() + ".apk");
										}
										// The location changed, so the percent is reset, the task
										// saved and any stored per-thread progress for the old
										// file dropped.
										task.setPercent(0);
										RingDbHelper.getInstance(context).save(
												task);
										progressStore.deleteProgress(task.getId());
									}
								} else {
									// 内置存储时，先检查内置，再检查外置存储
									if (StorageUtil.getDataAvailableBytes() < 1024 * 1024 * 20
											+ fileSize) {
										// 内置存储空间不足
										if (RingUtils.isExternalStorageMounted()
												&& StorageUtil
														.getExternalAvailableBytes() >= 1024 * 1024 * 20
																+ fileSize) {
											// 外置存储空间充足，转为外置存储
											// 创建文件夹
											File dir = new File(
													RingApi.filesDir);
											if (!dir.exists()) {
												boolean ok = dir.mkdirs();
												RingUtils.grantFullPermission(dir
														.getAbsolutePath());
												if (!ok) {
													Logger.w("create download folder failed!");
													messageHandler
															.obtainMessage(
																	statusError,
																	MyApp.getInstance()
																			.getResources()
																			.getString(
																					R.string.downloadfail))
															.sendToTarget();
													return;
												}
											}
											if (task.getType() != null
													&& "1".equals(task.getType())) {
												String localPath = RingApi.filesDir
														+ task.getName() + ".mp3";
												if (!isInsideDir(RingApi.filesDir, localPath)) {
													messageHandler
															.obtainMessage(
																	statusError,
																	MyApp.getInstance()
																			.getResources()
																			.getString(
																					R.string.downloadfail))
															.sendToTarget();
													return;
												}
												task.setLocalPath(localPath);
											} else {
												task.setLocalPath(RingApi.filesDir
														+ "ID_" + task.getId()
														+ ".apk");
											}
											task.setPercent(0);
											RingDbHelper.getInstance(context).save(
													task);
											progressStore.deleteProgress(task
													.getId());
										} else {
											// 内置和外置空间都不足
											messageHandler
													.sendEmptyMessage(statusNoSpace);
											return;
										}
									}
								}

								RingDbHelper.getInstance(context).save(task);

								File file = new File(task.getFilePath());
								// A file at least as long as task.getSize() is reported as already
								// downloaded, with no transfer. That is the size recorded on the
								// task, not the probed one. The running slot is freed as on a complete download.
								if (file.exists()
										&& (int) file.length() >= (int) task
												.getSize()) {
									// 判断文件是否已存在
									messageHandler.obtainMessage(
											statusHasDownloaded,
											MyApp
													.getInstance()
													.getResources()
													.getString(
															R.string.ring_has_downloaded))
											.sendToTarget();
									doc.callback();
									return;
								}
								File fpath = file.getParentFile(); // 获取文件的父路径
								if (!fpath.exists()) {
									fpath.mkdirs(); // 文件夹不存在，创建
								}

								// 创建空的文件
								RandomAccessFile randOut = new RandomAccessFile(
										task.getFilePath(), "rwd");
								randOut.close();
								
								// One worker; getThreadCount() also returns 1, and DownloadThread
								// compares against it to choose its range end.
								threads = new DownloadThread[1];
								
								// 计算每条线程下载的数据长度
								blockSize = (int) ((fileSize % threads.length) == 0 ? fileSize
										/ threads.length
										: fileSize / threads.length + 1);

								Map<Integer, Integer> logdata = null;
								if (logdata != null && logdata.size() > 0) {
									for (Map.Entry<Integer, Integer> entry : logdata
											.entrySet()) {
										threadProgress.put(entry.getKey(), entry
												.getValue());
									}
								}

								// When the map already holds one entry per thread their values are
								// summed; otherwise every id restarts at 0.
								if (threadProgress.size() == threads.length) {
									for (int i = 0; i < threads.length; i++) {
										downloadedBytes += threadProgress
												.get(i + 1);// 把已经完成的几个线程的进度加起来
									}
									Logger
											.d(
													"downLoadFileThread 已经下载的长度"
															+ downloadedBytes);

								} else {
									threadProgress.clear();
									for (int i = 0; i < threads.length; i++) {
										threadProgress.put(i + 1, 0);
									}
								}

								// The local file's length replaces any summed total, so the worker
								// resumes at the end of what is on disk. Example: 300000 bytes
								// present of 1000000 start the range at byte 300000.
								if(task.getFilePath()!=null&&!"".equals(task.getFilePath())&&new File(task.getFilePath()).exists())
								{
									downloadedBytes = (int) RingUtils.fileSize(task.getFilePath());
								}
								// Stored progress is replaced by the fresh map before any worker
								// starts.
								progressStore.deleteProgress(task.getId());
								progressStore.insertProgress(task.getId(),
										threadProgress);
								messageHandler.sendEmptyMessage(statusRunning);

								// 开启线程进行下载
								for (int i = 0; i < threads.length; i++) {
									// A slot whose part needs no download stays null; the poll
									// loop skips null slots, so with all slots null it exits after
									// one pass and the size comparison decides the result.
									if (threadProgress.get(i + 1) < blockSize
											&& downloadedBytes < fileSize) {
										threads[i] = new DownloadThread(
												RingDownloader2.this, new URL(
														currentUrl), file,
												blockSize, downloadedBytes, i + 1);
										// 设置线程优先级
										threads[i].setPriority(Thread.MAX_PRIORITY);
										threads[i].start();
									} else {
										threads[i] = null; // 表明的线程已经执行完毕
									}
								}

								// 检测下载状态
								boolean notFinished = true; // 下载未完成
								Logger.d("download","begin download");
								// Polls every 500 ms and posts a progress update on each tick. A
								// paused thread ends the download with statusPaused. A stopped one
								// deletes saved progress and ends with statusCancelled.
								while (notFinished) {
									// 循环判断所有线程是否完成下载
									Thread.sleep(500);
									// Assume all done; any live thread not finished sets it back
									// to true.
									notFinished = false;// 假定全部线程下载完成
									for (int i = 0; i < threads.length; i++) {
										if (threads[i] != null
												&& !threads[i].isFinished()) {
											// 如果发现线程未完成下载，设置标志为未完成状态
											
											notFinished = true;
											// Pause and stop end the poll loop while the worker
											// may still be running; the worker saves or drops its
											// own state.
											if (threads[i].isPaused()) {
												
												messageHandler
														.sendEmptyMessage(statusPaused);
												return;
											}
											if (threads[i].isStopped()) {
												
												// 删除下载进度文件
												progressStore.deleteProgress(task
														.getId());
												messageHandler
														.sendEmptyMessage(statusCancelled);
												return;
											}
											
											
											Logger.d("threads[i].getDownLength() ："+threads[i].getDownLength());
											
											// -1 marks a worker that caught an exception; it is
											// replaced by a new thread that starts from the offset
											// saved in threadProgress.
											if (threads[i].getDownLength() == -1) {
												// After five restarts, lastError picks the message:
												// FileNotFoundException gives statusNoSpace,
												// NoSpaceLeft gives statusNoSpaceRetry, ETIMEDOUT
												// gives statusNoNetTip, and any other value or null
												// gives statusNoNetwork.
												if (retryCount >= 5) {
													// 重试次数超过5次，停止所有线程，调用出错
													for (; i < threads.length; i++) {
														if (threads[0] != null) {
															threads[0].pause();
														}
													}
													if (lastError != null) {
														if ("FileNotFoundException"
																.equals(lastError)) {
															// 找不到文件
															messageHandler
																	.sendEmptyMessage(statusNoSpace);
														} else if ("NoSpaceLeft"
																.equals(lastError)) {
															// 存储空间不足
															messageHandler
																	.sendEmptyMessage(statusNoSpaceRetry);
														} else if ("ETIMEDOUT"
																.equals(lastError)) {
															// 请检查网络
															messageHandler
																	.sendEmptyMessage(statusNoNetTip);
														} else if ("NET_DROP"
																.equals(lastError)) {
															Logger.w("downstatus","NET_DROP");
															
															messageHandler
																	.sendEmptyMessage(statusNoNetwork);
															return;
														} else {
															// 其他错误
															messageHandler
																	.sendEmptyMessage(statusNoNetwork);
														}
													} else {
														messageHandler
																.sendEmptyMessage(statusNoNetwork);
													}
													return;
												} else {
													// 出现异常，重新下载线程
													threads[i] = new DownloadThread(
															RingDownloader2.this,
															new URL(currentUrl),
															file,
															blockSize,
															threadProgress.get(i + 1),
															i + 1);
													// 设置线程优先级
													threads[i].setPriority(Thread.MAX_PRIORITY);
													threads[i].start();
													retryCount++;
												}
											}
										}
									}
									
									Logger.d("DownLoadFile:DownLoading:", downloadedBytes + "");
									// Sent after every pass, including the one that finds all
									// threads finished.
									messageHandler.sendEmptyMessage(statusProgress);
								}
								
								Logger.d("download", "alreadyDownSize "+downloadedBytes);
								Logger.d("download", "fileSize "+fileSize);
								
								// Completion is judged by the byte total against the probed size,
								// not by the finished flags alone.
								if (downloadedBytes >= fileSize) {
									// 下载完成
									Logger.d("download", "comming in ");
									messageHandler.sendEmptyMessage(statusDone);
									progressStore.deleteProgress(task.getId());
									doc.callback();
								} else {
									// The transfer ended short of the probed size, as when the
									// connection drops.
									messageHandler.sendEmptyMessage(statusNoNetwork);
								}
							}
						}
						catch(SocketTimeoutException e)
						{
							Logger.d("download", "e "+e);
							if(!cancelled)
							{
								messageHandler.sendEmptyMessage(statusNoNetwork);
								e.printStackTrace();
							}
						}
						catch (FileNotFoundException e1) {
							if (!cancelled) {
								messageHandler.sendEmptyMessage(statusNoSpace);
								e1.printStackTrace();
							}
						} catch (MalformedURLException e2) {
							if (!cancelled) {
								messageHandler.obtainMessage(statusError,
										MyApp.getInstance().getResources().getString(R.string.downloadfail)).sendToTarget();
								e2.printStackTrace();
							}
						} catch (IOException e3) {
							if (!cancelled) {
								messageHandler.sendEmptyMessage(statusNoNetwork);
								e3.printStackTrace();
							}
						} catch (InterruptedException ee) {
							if (!cancelled) {
								messageHandler
										.sendEmptyMessage(statusCheckSpaceNet);
								ee.printStackTrace();
							}
						} catch (Exception eee) {
							// Remaining exceptions are classified by their text: "No space left"
							// as no space, "ETIMEDOUT" as no network, anything else as a download
							// failure.
							if (!cancelled) {
								Logger.w("下载文件的其他异常 "+eee);
								String e = eee.toString();
								if(e.contains("No space left"))
								{
									// 存储空间不足 // (java.io.IOException: No space left on
									// device)
									messageHandler.sendEmptyMessage(statusNoSpace);
								}else if(e.contains("ETIMEDOUT")){
									messageHandler.sendEmptyMessage(statusNoNetwork);
								}else{
									// 下载出错，请稍候再试
									messageHandler.obtainMessage(
											statusError,
											MyApp.getInstance().getResources()
													.getString(R.string.downloadfail))
											.sendToTarget();
								}	
							}
						}
					}
				}
			};// 开启一个线程进行下载网络数据
			Thread thread = new Thread(downloadRunnable);
			// The controller runs at priority 9; its workers run at Thread.MAX_PRIORITY.
			thread.setPriority(9);
			thread.start();
		}
	}

	
	/**
	 * Static, so every downloader and every worker shares one value; workers write it when they
	 * fail and the poll loop reads it once the retries are used up.
	 */
	public static String lastError;

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. Requiring base plus
	 * a separator rejects the base itself and siblings: with base "/a/files", "/a/files/../x.mp3"
	 * resolves to "/a/x.mp3" and "/a/files2/x" also fails. An IOException from resolution reaches
	 * the outer IOException branch.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	public int getThreadCount() {
		return 1;
	}

	/**
	 * Truncates the probed double to an int; DownloadThread uses it as the last thread's range
	 * end.
	 */
	public int getFileSize() {
		return (int) fileSize;
	}
}
