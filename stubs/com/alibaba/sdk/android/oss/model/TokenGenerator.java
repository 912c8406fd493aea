// Stand-in for the Aliyun OSS Android SDK: signs a request (returns its Authorization header).
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
	String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
			String resource);
}
