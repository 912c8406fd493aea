/*
 * Wraps ringback-tone operations of the CMMusic library (buying, querying an ask-for record and
 * gifting), running each on a new thread so the library call does not block the caller. A
 * completed purchase is reported to the server through RingApi.payForRing. The ask-for query posts
 * its result to the shared static handler, which only logs it, and the gift result is only logged.
 */
package com.evletix.originalring.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;

public class RingUtil {


    public static void buyRing(final Context context, final String musicId, final RingItem item) {
        new Thread() {
            public void run() {
                Logger.d("dev", "musicId" + musicId);
                // A null result shows the data-fetch-failure toast. Any non-null result, whatever
                // its content, is treated as a purchase, and the item's ring id and price are
                // reported.
                RingbackManagerInterface.buyRingBack(context, musicId, new CMMusicCallback<Result>() {

                    @Override
                    public void operationResult(Result arg0) {
                        handleResult(arg0);
                    }

                    public void handleResult(Result result) {
                        Logger.d("dev", "ret " + result);

                        if (result != null) {
                            Logger.d("test", "ret " + result.toString());
                            RingApi.getInstance(MyApp.getInstance()).payForRing(MyApp.getInstance(), item.getRingId(), item.getPrice(), "2", "1");

                        } else {
                            Logger.d("test", "else ");
                            RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.datagetfail));
                        }
                    }

                });
            }
        }.start();

    }


    /**
     * The handler is created when RingUtil is first initialized, so it binds to that thread's
     * Looper. The first use of the class must therefore come from a thread with a Looper, such as
     * the main thread.
     */
    public static ResultHandler handler = new ResultHandler();

    public static class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 carries the ask-for Result from queryAskFor and is only logged;
                // message 1 is accepted and ignored.
                case 0:

                    if (msg.obj != null) {

                        Logger.e("test", "(msg.obj).toString() " + (msg.obj).toString());
                    }
                    break;
                case 1:
                    break;
            }
        }
    }

    public static void queryAskFor(final Context context, final String ringId, final String phoneNumber) {
        new Thread() {
            public void run() {
                // This call blocks on the worker thread, and its result, possibly null, is handed
                // to the handler's thread as message 0.
                Result result = RingbackManagerInterface.getCrbtAskFor(context, phoneNumber, ringId, "");
                handler.obtainMessage(0, result).sendToTarget();
            }
        }.start();

    }


    /**
     * Only logs the outcome; the caller gets no result back.
     */
    public static void giveRing(final Context context, final String phone, final String ringId, final RingItem item) {

        new Thread() {
            public void run() {
                RingbackManagerInterface.giveRingbackByCustom(context, phone, ringId, new CMMusicCallback<Result>() {

                    @Override
                    public void operationResult(Result arg0) {
                        handleResult(arg0);
                    }

                    public void handleResult(Result result) {
                        Logger.d("test", "ret " + result);

                        if (result != null) {
                            Logger.d("test", "ret " + result.toString());
                        }
                    }

                });
            }
        }.start();

    }


}
