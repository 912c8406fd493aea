// Stand-in for the Aliyun OSS Android SDK: timeouts and concurrency of the uploads.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
	private int connectTimeout = 15000, socketTimeout = 15000, maxConnections = 50, maxConcurrentTaskNum = 5;

	public void setConnectTimeout(int ms) {
		connectTimeout = ms;
	}

	public void setSocketTimeout(int ms) {
		socketTimeout = ms;
	}

	public void setMaxConnections(int n) {
		maxConnections = n;
	}

	public void setMaxConcurrentTaskNum(int n) {
		maxConcurrentTaskNum = n;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getMaxConcurrentTaskNum() {
		return maxConcurrentTaskNum;
	}
}
