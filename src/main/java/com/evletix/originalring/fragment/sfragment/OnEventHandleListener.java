package com.evletix.originalring.fragment.sfragment;

/**
 * 异步加载的回调: 开始, 完成(结果), 出错
 */
public interface OnEventHandleListener<T> {
	void onStart();

	void onComplete(T result);

	void onError();
}
