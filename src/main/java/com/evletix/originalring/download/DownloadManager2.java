package com.evletix.originalring.download;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动图下载与图标显示
 */
public class DownloadManager2 {
	private static DownloadManager2 instance;
	private Context context;

	private DownloadManager2(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadManager2 getInstance(Context context) {
		if (instance == null)
			instance = new DownloadManager2(context);
		return instance;
	}

	/** 后台下载启动图到 RingApi.startupImagePath,先写临时文件,完整后再替换 */
	public void startDownload(final String url) {
		new Thread() {
			public void run() {
				File target = new File(RingApi.startupImagePath);
				File tmp = new File(target.getPath() + ".tmp");
				try {
					target.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new java.io.IOException("http " + conn.getResponseCode());
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] b = new byte[8192];
					int n;
					while ((n = in.read(b)) > 0)
						out.write(b, 0, n);
					out.close();
					in.close();
					conn.disconnect();
					if (!tmp.renameTo(target))
						throw new java.io.IOException("rename " + target);
					Logger.d("download", "startup image " + url);
				} catch (Exception e) {
					tmp.delete();
					Logger.w("download", "startup image failed " + e);
				}
			}
		}.start();
	}

	public void displayImage(String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}
}
