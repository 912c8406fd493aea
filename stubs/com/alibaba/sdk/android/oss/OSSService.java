// Stand-in for the Aliyun OSS Android SDK's service: holds the host, the signing and the client
// settings, and hands out buckets and files whose uploads go over HTTP to that host.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OSSService {
	Context context;
	String hostId;
	AuthenticationType authenticationType;
	TokenGenerator tokenGenerator;
	ClientConfiguration configuration = new ClientConfiguration();
	long timeOffsetMillis;
	private ExecutorService executor;

	public void setApplicationContext(Context context) {
		this.context = context;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setAuthenticationType(AuthenticationType type) {
		authenticationType = type;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		tokenGenerator = generator;
	}

	public void setClientConfiguration(ClientConfiguration conf) {
		configuration = conf;
		executor = null;
	}

	/** The server's clock (seconds since the epoch), used for the Date of signed requests. */
	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		timeOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(this, bucket, objectKey);
	}

	public String getHostId() {
		return hostId;
	}

	public TokenGenerator getTokenGenerator() {
		return tokenGenerator;
	}

	public ClientConfiguration getClientConfiguration() {
		return configuration;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis() + timeOffsetMillis;
	}

	public synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(Math.max(1, configuration.getMaxConcurrentTaskNum()),
					new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "oss-upload");
							t.setDaemon(true);
							return t;
						}
					});
		}
		return executor;
	}
}
