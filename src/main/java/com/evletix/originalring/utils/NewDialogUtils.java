package com.evletix.originalring.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Gift;

/**
 * 送鲜花的对话框: 选数量, 送出 (RingApi.sendGift), 送成功后通知监听者
 */
public class NewDialogUtils {
	private static final int[] COUNTS = { 1, 5, 10, 50 };
	private static OnCompleteListener onCompleteListener;

	public interface OnCompleteListener {
		void onCommplete(int count);
	}

	public static void setOnCompleteListener(OnCompleteListener listener) {
		onCompleteListener = listener;
	}

	public static void showGiftDialog(final Context context, final Gift gift) {
		String[] items = new String[COUNTS.length];
		for (int i = 0; i < COUNTS.length; i++) {
			items[i] = "送 " + COUNTS[i] + " 朵鲜花";
		}
		new AlertDialog.Builder(context).setTitle("送鲜花")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendGift(context, gift, COUNTS[which]);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void sendGift(final Context context, final Gift gift, final int count) {
		gift.setCount(String.valueOf(count));
		if (gift.getGiftId() == null) {
			gift.setGiftId("1");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (RingApi.sendGift(context, gift)) {
						MyApp.handler.post(new Runnable() {
							@Override
							public void run() {
								if (onCompleteListener != null) {
									onCompleteListener.onCommplete(count);
								}
							}
						});
					} else {
						RingUtils.showToast(context, "赠送失败!");
					}
				} catch (Exception e) {
					RingUtils.showToast(context, e.getMessage());
				}
			}
		}).start();
	}
}
