// Stand-in for the Aliyun OSS Android SDK: how requests are signed (ORIGIN_AKSK: by the app's
// TokenGenerator with access key and secret).
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK
}
