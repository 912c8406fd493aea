/*
 * Stand-in for the app's payment manager and the payment service behind it (Alipay), which can't be had.
 * It creates the order on the backend (RingApi.createOrder) and hands it to a billing service that answers
 * unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package com.evletix.originalring.utils.pay;

import android.content.Context;
import android.text.TextUtils;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RechargeItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

public class PayManager {
	private static PayManager instance;
	private static boolean paid;
	private final Context context;

	private PayManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PayManager getInstance(Context context) {
		if (instance == null) {
			instance = new PayManager(context);
		}
		return instance;
	}

	public static void setPaid(boolean answer) {
		paid = answer;
	}

	/** Orders the package with pay type "1" (the one pay method) and reports the billing answer. */
	public void pay(final RechargeItem item) {
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String order = null;
				try {
					order = RingApi.createOrder(context, item.getBid(), "1", item.getType());
				} catch (Exception e) {
					Logger.log("PayManager", "createOrder:" + e.getMessage());
				}
				if (TextUtils.isEmpty(order)) {
					RingUtils.showToast(context, context.getString(R.string.pay_order_fail));
				} else if (!paid) {
					RingUtils.showToast(context, context.getString(R.string.pay_unpaid));
				} else {
					try {
						RingApi.refreshUserAttribute(context);
					} catch (Exception e) {
						Logger.log("PayManager", "refresh:" + e.getMessage());
					}
					RingUtils.showToast(context, context.getString(R.string.pay_succ));
				}
			}
		});
	}
}
