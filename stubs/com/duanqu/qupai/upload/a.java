// Stand-in for the Qupai SDK's licence check (com.duanqu.qupai.upload.a): it always refuses. The
// refusal is kept in the SDK's global settings, where AuthResultPresenter shows it.
package com.duanqu.qupai.upload;

import android.content.Context;

import com.duanqu.qupai.utils.GlobalSettings;

public class a {
	static final int AUTH_REFUSED = 2001;
	private static final a instance = new a();
	private QupaiAuthListener listener;

	public static a getInstance() {
		return instance;
	}

	public void setQupaiAuthListener(QupaiAuthListener listener) {
		this.listener = listener;
	}

	public void startAuth(Context context, String appKey, String appSecret, String space) {
		String message = "趣拍授权失败";
		GlobalSettings settings = new GlobalSettings(context);
		settings.saveGlobalItem("qupai.minisdk.auth.error.code", AUTH_REFUSED);
		settings.saveGlobalItem("qupai.minisdk.auth.error.message", message);
		if (listener != null) {
			listener.onAuthError(AUTH_REFUSED, message);
		}
	}
}
