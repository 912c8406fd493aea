/*
 * Downloads one byte range of a URL into a shared local file on its own thread, resuming from a
 * given offset. run() sends a ranged GET, seeks the file to the range start, and copies the stream
 * chunk by chunk. After each chunk it reports the byte count to the owning RingDownloader2 and
 * checks the pause and stop flags. On failure it saves its progress, sets its downloaded count to
 * -1 for the owner's poll loop to see, and records an error kind in the static
 * RingDownloader2.lastError.
 */
package com.evletix.originalring.download;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

public class DownloadThread extends Thread {

	private URL url; // 下载路径
	private File targetFile; // 下载文件
	private int blockSize; // 每条线程下载的数据长度
	/**
	 * Bytes this thread has written in its block; set to -1 after any caught exception, which the
	 * owner reads through getDownLength() as the signal to restart it.
	 */
	private int downloaded; // 已经下载的文件大小
	private boolean paused = false; // 标记为暂停状态
	private boolean stopped = false;
	private RingDownloader2 owner;
	/**
	 * One-based: thread 1 covers the first block, and the thread whose id equals
	 * owner.getThreadCount() covers the tail.
	 */
	private int threadId = -1; // 线程ID
	/**
	 * Set only when the stream reaches its end without pause, stop or exception.
	 */
	private boolean finished = false;

	// 构造方法
	public DownloadThread(RingDownloader2 owner, URL url, File targetFile,
			int blockSize, int downLength, int threadId) {
		this.url = url;
		this.targetFile = targetFile;
		this.blockSize = blockSize;
		this.owner = owner;
		this.threadId = threadId;
		this.downloaded = downLength;
	}

	// 线程执行方法
	public void run() {
		InputStream input = null;
		RandomAccessFile threadFile = null;
		// A block already fully written makes run() return without opening a connection.
		if (downloaded < blockSize) // 在文件未完成下载的情况下
		{
			try {
				Logger.d("下载进入了实际线程下载");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(3000);
				// A read stall past 10 s raises SocketTimeoutException, an IOException but not a
				// SocketException, so it lands in the IOException branch below.
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", url.toString());
				conn.setRequestProperty("Charset", "UTF-8");
				// 将指针指向该线程上一次下载到的位置
				int startPos = blockSize * (threadId - 1) + downloaded;
				// The last thread runs to the owner's file size; the others stop one byte before
				// the next block begins.
				int endPos = (threadId == owner.getThreadCount()) ? owner
						.getFileSize()
						: (blockSize * threadId - 1);

				conn.setRequestProperty("Range", "bytes=" + startPos + "-"
						+ endPos);
				input = conn.getInputStream();

				byte[] b;
				// 614400-byte buffer on a 3G network, 102400 bytes otherwise.
				if (NetworkUtil2.is3gNetwork(MyApp.getInstance())) {
					b = new byte[120 * 1024 * 5];
				} else {
					b = new byte[100 * 1024];

				}

				// The file is opened per thread in "rwd" mode and seeked, so each thread writes at
				// its own offset without truncating earlier bytes.
				threadFile = new RandomAccessFile(targetFile, "rwd");
				int length = 0;
				threadFile.seek(startPos);
				// The flags are checked once before reading, so a pause or stop set while
				// connecting ends the thread without transfer.
				if(paused)
				{
					Logger.d("gbpause", "在外面停了");
					owner.saveThreadProgress(threadId, downloaded);
					threadFile.close();
					input.close();
				}else if(stopped||owner.cancelled)
				{
					threadFile.close();
					input.close();
				}else
				{
					int start = -1;
					int count = 0;
					while ((length = input.read(b)) > 0) {
						if(start >= downloaded)
						{
							count ++;
						}else{
							count = 0;
						}
						
						if(count >= 100)
						{
							throw new Exception("NET_DROP");
						}
						threadFile.write(b, 0, length);
						start = downloaded;
						// downloaded advances before addProgress, so a pause saved just after
						// holds the bytes of the chunk already written.
						downloaded += length;
						owner.addProgress(length); // 把当前下载长度告诉下载任务
						if (paused) {
							// 把下载进度保存起来
							Logger.d("gbpause", "在里面停了");
							owner.saveThreadProgress(threadId, downloaded);
							threadFile.close();
							input.close();
							return;
						} else if (stopped||owner.cancelled) {
							threadFile.close();
							input.close();
							return;
						} else {
							continue;
						}
					}
					threadFile.close();
					input.close();
					finished = true;
				}

				
			} catch (FileNotFoundException e) {
				Logger.d("DownloadThread 出现了异常fn");
				owner.saveThreadProgress(threadId, downloaded);
				downloaded = -1;
				// 标志下载错误
				RingDownloader2.lastError = "FileNotFoundException";
				try {
					if (null != threadFile)
						threadFile.close();
					if (null != input)
						input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (SocketException e) {
				Logger.d("DownloadThread 出现了异常socket");
				owner.saveThreadProgress(threadId, downloaded);
				downloaded = -1;
				// 标志下载错误
				RingDownloader2.lastError = "SocketException";
				try {
					if (null != threadFile)
						threadFile.close();
					if (null != input)
						input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				Logger.d("DownloadThread 出现了异常io");
				owner.saveThreadProgress(threadId, downloaded);
				downloaded = -1;
				// 标志下载错误
				RingDownloader2.lastError = "IOException";
				try {
					if (null != threadFile)
						threadFile.close();
					if (null != input)
						input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} catch (Exception eee) {
				Logger.d("clearheap","--------------thread is killed---------------");
				
				Logger.d("DownloadThread 出现了异常eee");
				owner.saveThreadProgress(threadId, downloaded);
				downloaded = -1;
				String e = eee.toString();
				if (e.contains("No space left")) {
					RingDownloader2.lastError = "NoSpaceLeft";
				}

				if (e.contains("ETIMEDOUT")) {
					RingDownloader2.lastError = "ETIMEDOUT";
				}

				if (e.contains("NET_DROP")) {
					RingDownloader2.lastError = "NET_DROP";
				}
				try {
					if (null != threadFile)
						threadFile.close();
					if (null != input)
						input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		}
	}

	public void pause() {
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isStopped() {
		return stopped;
	}
	
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Returns -1 once run() has caught an exception.
	 */
	public long getDownLength() {
		return downloaded;
	}
}
