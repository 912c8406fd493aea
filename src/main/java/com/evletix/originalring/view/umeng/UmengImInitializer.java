package com.evletix.originalring.view.umeng;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.evletix.originalring.application.MyApp;

/**
 * IM start-up, called from MyApp.onCreate in the app's main process: binds the app's three
 * customisations of the IM pages and notifications, then logs the saved user in.
 */
public class UmengImInitializer {

	public static void initialize(MyApp app) {
		SysUtil.setApplication(app);
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustomSample.class);
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, ChattingOperationCustomSample.class);
		AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitSampleHelper.class);
		UmengImManager.relogin();
	}
}
