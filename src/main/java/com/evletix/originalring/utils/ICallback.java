package com.evletix.originalring.utils;

/** 交给主线程 Handler 执行的回调 (Message.obj) */
public interface ICallback {
	public void run();
}
