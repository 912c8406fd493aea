package com.evletix.originalring.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.download.DownloadItem;
import com.evletix.originalring.download.RingDownloader;
import com.evletix.originalring.download.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 资源地址 (阿里云 OSS), 上传和铃声下载
 */
public class AppConfig {
	/** 上传用的 OSS bucket, 上传的文件以 resourceBaseUrl + 文件名 访问 */
	public static final String BUCKET = "originalring";
	public static String aliCloudPre = "http://oss-cn-hangzhou.aliyuncs.com/" + BUCKET + "/";
	public static String resourceBaseUrl = aliCloudPre;
	public static String iconBaseUrl = aliCloudPre;

	public static void uploadVideo(String objectKey, String filePath) {
		upload(objectKey, filePath, "video/mp4", "1");
	}

	public static void uploadAudio(String objectKey, String filePath) {
		upload(objectKey, filePath, "audio/mpeg", "2");
	}

	public static void uploadImage(String objectKey, String filePath) {
		upload(objectKey, filePath, "image/png", "3");
	}

	private static void upload(final String objectKey, final String filePath, String contentType,
			final String fileType) {
		try {
			OSSBucket bucket = MyApp.getInstance().ossService.getOssBucket(BUCKET);
			OSSFile ossFile = MyApp.getInstance().ossService.getOssFile(bucket, objectKey);
			ossFile.setUploadFilePath(filePath, contentType);
			ossFile.uploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String key) {
					UploadManager.onUploadSuccess(objectKey, filePath, fileType);
				}

				@Override
				public void onProgress(String key, int byteCount, int totalSize) {
				}

				@Override
				public void onFailure(String key, OSSException e) {
					Logger.e("AppConfig", "upload " + key + " failed: " + e);
					UploadManager.onUploadFail(objectKey, filePath, fileType);
				}
			});
		} catch (Exception e) {
			Logger.e("AppConfig", "upload " + objectKey + " failed: " + e);
			UploadManager.onUploadFail(objectKey, filePath, fileType);
		}
	}

	/** 后台下载铃声文件, 完成后交给 RingDownloader (主线程) */
	public static void startDownload(final DownloadItem item, final boolean hasSetPermission) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(item.getDownloadUrl(), item.getFileSavePath());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							RingDownloader.handleDownloadSuccess(item, hasSetPermission);
						} else {
							RingDownloader.handleDownloadFailed(item);
						}
					}
				});
			}
		}).start();
	}

	private static boolean download(String url, String path) {
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Logger.e("AppConfig", "download " + url + " failed: " + e);
			tmp.delete();
			return false;
		}
	}
}
