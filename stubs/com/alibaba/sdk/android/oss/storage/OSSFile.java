// Stand-in for the Aliyun OSS Android SDK: an object of a bucket. uploadInBackground PUTs the
// local file to http://<host>/<bucket>/<key> (the backend stand-in stores it and serves it back
// there), reporting progress, success or failure to the callback.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFile {
	private final OSSService service;
	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadFilePath;
	private String contentType;

	public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
		this.service = service;
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String filePath, String contentType) {
		uploadFilePath = filePath;
		this.contentType = contentType;
	}

	public void uploadInBackground(final SaveCallback callback) {
		service.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					upload(callback);
					callback.onSuccess(objectKey);
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
				}
			}
		});
	}

	private void upload(SaveCallback callback) throws Exception {
		File file = new File(uploadFilePath);
		int total = (int) file.length();
		String resource = "/" + bucket.getBucketName() + "/" + objectKey;
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date(service.currentTimeMillis()));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + service.getHostId() + resource).openConnection();
		conn.setConnectTimeout(service.getClientConfiguration().getConnectTimeout());
		conn.setReadTimeout(service.getClientConfiguration().getSocketTimeout());
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(total);
		conn.setRequestProperty("Content-Type", contentType);
		conn.setRequestProperty("Date", date);
		if (service.getTokenGenerator() != null) {
			conn.setRequestProperty("Authorization",
					service.getTokenGenerator().generateToken("PUT", "", contentType, date, "", resource));
		}
		InputStream in = new FileInputStream(file);
		OutputStream out = conn.getOutputStream();
		try {
			byte[] buf = new byte[64 * 1024];
			int n, sent = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				sent += n;
				callback.onProgress(objectKey, sent, total);
			}
		} finally {
			in.close();
			out.close();
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		if (code / 100 != 2) {
			throw new Exception("HTTP " + code);
		}
	}
}
