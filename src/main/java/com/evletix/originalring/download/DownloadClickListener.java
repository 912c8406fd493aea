/*
 * Handles taps on a ring's download control. After a network check it takes the ring's download
 * state, letting the entry held in DownloadStatusCache override it. It then starts a fresh
 * download, retries the cached entry through DownloadManager, applies an already downloaded ring,
 * shows a toast or does nothing. The state marked on the cached entry during one tap shapes what
 * the next tap does.
 */
package com.evletix.originalring.download;

import android.content.Context;
import android.view.View;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingActionHelper;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;

/**
 * 铃声下载点击事件监听
 */
public class DownloadClickListener implements View.OnClickListener {
	private RingItem ringItem;
	/**
	 * Starts null and is replaced from DownloadStatusCache on each handled tap while ringItem is
	 * set; the retry and finished branches read it.
	 */
	private DownloadItem downloadItem;
	boolean started = false;
	Context context;
	String ringName;
	String ringAuthor;
	String ringType;
	String targetPath;

	/**
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 * @param ringItem
	 *            当前对应的铃声数据实体
	 */
	public DownloadClickListener(Context context, RingItem ringItem,
			String ringName, String ringAuthor, String ringType) {
		super();
		this.ringItem = ringItem;
		this.downloadItem = null;
		this.context = context;
		this.ringName = ringName;
		this.ringAuthor = ringAuthor;
		this.ringType = ringType;
	}

	@Override
	public void onClick(View v) {
		// handleDownloadState copies this cleared set type onto the cached entry when one exists,
		// so a plain download tap does not carry over a set type from an earlier action.
		this.ringItem.setRingSetType("");
		checkNetworkAndDownload();
	}

	/**
	 * 无网络时提示，否则按下载状态处理
	 */
	public void checkNetworkAndDownload() {
		if(!NetworkUtil2.isNetworkAvailable(context)){
			RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.no_net_tip));
			return;
		}else{
			handleDownloadState();
		}
	}

	/**
	 * When ringItem is null, downloadItem must already be set, because its state is read without a
	 * null check. Otherwise the ring's own state is used unless the cache holds an entry for the
	 * ring id, whose state then wins.
	 */
	public void handleDownloadState() {
		Logger.debug("download", "downlistener 开始");
		// 此处判断铃声状态为未开始、下载中、下载完成等，进行不同的提示和处理
		String downState = "";
		if (this.ringItem == null) {
			if (this.downloadItem.getDownState() != null) {
				downState = this.downloadItem.getDownState();
			}
		} else {
			downState = this.ringItem.getDownState();
			this.downloadItem = DownloadStatusCache.getInstance(this.context).getDownItem(this.ringItem.getRingId());
			if (this.downloadItem != null) {
				if(ringItem.getRingSetType() != null){
					this.downloadItem.setRingSetType(this.ringItem.getRingSetType());
				}
				downState = this.downloadItem.getDownState();
			}
		}
		// downState was captured above, so the branches below act on the previous state even
		// though the cached entry now reads "1". A waiting, running or finished entry keeps its
		// state, so the next click does not fetch it again.
		if (this.downloadItem != null && !"2".equals(downState) && !"3".equals(downState) && !"5".equals(downState)) {
			this.downloadItem.setDownState("1");
		}
		// No state at all means nothing has been recorded, so a fresh download starts, but only
		// when a ring item exists to download from.
		if (downState == null) {
			if (ringItem != null) {
				if (!NetworkUtil2.isNetworkAvailable(context)) {
					RingUtils.showToast(
							context,
							MyApp.getInstance().getResources()
									.getString(R.string.no_net_tip));
				} else {

					DownloadManager.getInstance(this.context).downloadRing(
							ringItem, this.ringName, targetPath);
				}
			}
		} else {
			Logger.debug("sigb", "通知了(dl):" + downState);
			// States "2" and "3" only log, so tapping a waiting or running ring leaves it alone.
			if ("2".equals(downState)) {

				Logger.debug("gbpause", "downlistener waitting");
			} else if ("3".equals(downState)) {

				Logger.debug("gbpause", "downlistener running");
			} else if ("0".equals(downState)) {

				Logger.debug("gbpause", "downlistener do");
				if (ringItem != null) {
					if (!NetworkUtil2.isNetworkAvailable(context)) {
						RingUtils.showToast(
								context,
								MyApp.getInstance().getResources()
										.getString(R.string.no_net_tip));
					} else {
						DownloadManager.getInstance(this.context)
								.downloadRing(ringItem, this.ringName, targetPath);
					}
				}
			} else if ("4".equals(downState)) {

				// A paused entry is resumed through retryDownload with the cached entry instead of
				// being started over from the ring item.
				Logger.debug("gbpause", "downlistener pause");
				if (!NetworkUtil2.isNetworkAvailable(context)) {
					RingUtils.showToast(context, MyApp.getInstance().getResources()
							.getString(R.string.no_net_tip));
				} else {
					DownloadManager.getInstance(this.context).retryDownload(
							this.downloadItem, this.ringName);
				}
			} else if ("5".equals(downState)) {

				// No cached entry, or a null local path, counts as a missing file.
				boolean fileExists = this.downloadItem != null && this.downloadItem.getLocalPath() != null ? new File(this.downloadItem.getLocalPath()).exists() : false;
				if (fileExists) {

					Logger.debug("test", "downItem.getIsSetRing() " + this.downloadItem.getIsSetRing());
					// A null or empty set flag only reports the ring as downloaded; a flag
					// containing R1, N2 or A3, such as "R1A3", reapplies the file; any other flag
					// does nothing.
					if(this.downloadItem.getIsSetRing() == null || "".equals(this.downloadItem.getIsSetRing())){
						// 已经下载好，提示已下载
						RingUtils.showToast(context, MyApp.getInstance().getResources()
								.getString(R.string.ring_has_downloaded));
					}
					else if(this.downloadItem.getIsSetRing().contains("R1") || this.downloadItem.getIsSetRing().contains("N2") || this.downloadItem.getIsSetRing().contains("A3")){
						//已经下载好点击再设置
						RingActionHelper ringHelper = new RingActionHelper(MyApp.getInstance());
						ringHelper.applyDownloadedRing(this.downloadItem);
					}
				} else {
					// The entry claims a finished download but the file is gone, so the ring is
					// reset to "0" and downloaded again.
					this.ringItem.setDownState("0");
					DownloadManager.getInstance(this.context).downloadRing(
							this.ringItem, this.ringName, targetPath);
				}
			} 
			else if ("1".equals(downState)) {
				// State "1" is the mark this method puts on the cached entry, so an entry read as
				// "4" and tapped once is read as "1" on the next tap and retried again here.
				if (!NetworkUtil2.isNetworkAvailable(context)) {
					RingUtils.showToast(context, MyApp.getInstance().getResources()
							.getString(R.string.no_net_tip));
				} else {
					DownloadManager.getInstance(this.context).retryDownload(
							this.downloadItem, this.ringName);
				}
			} else {
				// Any other code falls back to a fresh download from the ring item.
				if (!NetworkUtil2.isNetworkAvailable(context)) {
					RingUtils.showToast(context, MyApp.getInstance().getResources()
							.getString(R.string.no_net_tip));
				} else {
					DownloadManager.getInstance(this.context).downloadRing(
							this.ringItem, this.ringName, targetPath);
				}
			}
		}
	}

}
