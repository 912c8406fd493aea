package com.evletix.originalring.application.FlowWindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 每分钟的 TIME_TICK (MyApp 注册),检查两个来电窗服务是否还在,不在就拉起
 */
public class STimeTickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			FlowWindowService.start(context, intent);
			FwService.start();
		}
	}
}
