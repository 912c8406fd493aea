package com.evletix.originalring.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evletix.originalring.application.MyApp;

/**
 * 手机内部存储的媒体扫描完成
 */
public class ScanSdInsideReceive extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
			MyApp.HaveScanSDCard_finish_in = true;
		}
	}
}
