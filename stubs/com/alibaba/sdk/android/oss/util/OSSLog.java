// Stand-in for the Aliyun OSS Android SDK: switches the SDK's logging on.
package com.alibaba.sdk.android.oss.util;

public class OSSLog {
	static boolean enabled;

	public static void enableLog() {
		enabled = true;
	}
}
