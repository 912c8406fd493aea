package com.evletix.originalring.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evletix.originalring.application.MyApp;

/**
 * 外部存储卡的媒体扫描完成
 */
public class ScanSdOutsideReceive extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
			MyApp.HaveScanSDCard_finish_out = true;
		}
	}
}
