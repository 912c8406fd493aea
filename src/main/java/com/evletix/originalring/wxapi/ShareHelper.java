/*
 * Builds WeChat messages that share a ring or any webpage to the timeline or to a single chat, and
 * also starts the WeChat login request. Every entry point recreates the static api, checks that
 * WeChat is installed and new enough, and then records what is in progress in static fields:
 * shareMode is 1 for a share and 2 for a login, and ringType and ringId hold the ring being
 * shared. WXEntryActivity reads those fields when WeChat responds. Each thumbnail goes through
 * scaleBitmap, which downsamples it and compresses it to about 32 KB, and then through
 * toThumbData, which crops it square and returns JPEG bytes.
 */
package com.evletix.originalring.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class ShareHelper {

	/**
	 * Each share or login call replaces this instance; isApiAvailable and ThumbnailShareTask use
	 * whichever instance was assigned last.
	 */
	private static IWXAPI api;
	/**
	 * Set from the ring being shared and read by WXEntryActivity when it reports the result;
	 * shareWebpage does not update these two fields.
	 */
	public static String ringType = "";
	public static String ringId = "";
	/**
	 * 1 while a share is pending, 2 for a login and 0 before either; WXEntryActivity.onResp
	 * chooses its messages and follow-up work from this value.
	 */
	public static int shareMode = 0;
	// 分享到朋友圈
	public static void shareRingToTimeline(final Context context, RingItem ringItem, Bitmap thumbBm) {
		// The api must be created before the availability check, because isApiAvailable queries
		// this static field.
		api = WXAPIFactory.createWXAPI(MyApp.getAppContext(), WXEntryActivity.APP_ID);
		api.registerApp(WXEntryActivity.APP_ID);
		if (!isApiAvailable()) {
			return;
		}
		shareMode = 1;
		String targetUrl = "http://ringweb.example:8080/wap/ring/sharemusic.htm?ringid=" + ringItem.getRingId();
		// A random int, which may be negative, is appended so that each share yields a distinct
		// URL.
		targetUrl += "&r=" + new Random().nextInt();
		Logger.log("XRF", "targetUrl: " + targetUrl);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		// An empty or null memo falls back to a fixed promotional title; otherwise emoji tags are
		// stripped through RingUtils.removeEmojiTags.
		if (TextUtils.isEmpty(ringItem.getRingMemo())) {
			msg.title = "视频也能做铃声啦！快来录制你的专属铃声吧！好朋友一起玩！";
		} else {
			msg.title = RingUtils.removeEmojiTags(ringItem.getRingMemo());
		}
		if (TextUtils.isEmpty(ringItem.getRingName())) {
			msg.description = "51视频铃声";
		} else {
			msg.description = RingUtils.removeEmojiTags(ringItem.getRingName());
		}
		Logger.log("XRF", "分享title:" + msg.title);
		Logger.log("XRF", "分享图片url:" + ringItem.getRingIcon());
		// Stored before sending so that WXEntryActivity can attach them to the gift request after
		// a successful share.
		ringType = ringItem.getRingType();
		ringId = ringItem.getRingId();
		// The thumbnail comes from one of three sources, in this order of preference: the caller's
		// bitmap, the ring's icon URL loaded by Glide, or the launcher icon when that URL is
		// empty.
		if (thumbBm == null) {
			if (TextUtils.isEmpty(ringItem.getRingIcon())) {
				Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getAppContext().getResources(),
						R.mipmap.ic_launcher);
				msg.thumbData = toThumbData(scaleBitmap(bitmap), true);
				Logger.log("XRF", "分享封面:" + bitmap);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = createTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				// False means WeChat could not be launched; true only means the request was handed
				// over, and the outcome arrives later in WXEntryActivity.onResp.
				boolean result = api.sendReq(req);
				if (!result) {
					RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
				} else {
					Toast.makeText(MyApp.getAppContext(), "正在打开微信...", Toast.LENGTH_SHORT).show();
				}
				Logger.log("XRF", "result: " + result);
			} else {
				// Glide loads the icon asynchronously, so this method returns before anything is
				// sent; the request is sent only from onResourceReady.
				com.bumptech.glide.Glide.with(context).load(ringItem.getRingIcon()).asBitmap().centerCrop()
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation anim) {
								msg.thumbData = toThumbData(scaleBitmap(resource), true);
								Logger.log("XRF", "分享封面:" + resource);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = createTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								boolean result = api.sendReq(req);
								if (!result) {
									RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
								} else {
									Toast.makeText(MyApp.getAppContext(), "正在打开微信...", Toast.LENGTH_SHORT).show();
								}
								Logger.log("XRF", "result: " + result);
							}
						});
			}
		} else {
			msg.thumbData = toThumbData(scaleBitmap(thumbBm), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			boolean result = api.sendReq(req);
			if (!result) {
				RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
			} else {
				Toast.makeText(MyApp.getAppContext(), "正在打开微信...", Toast.LENGTH_SHORT).show();
			}
			Logger.log("XRF", "result: " + result);
		}
	}
	// 分享给好友
	public static void shareRingToSession(final Context context, RingItem ringItem, Bitmap thumbBm) {
		// Same flow as shareRingToTimeline; the only difference is that the target scene is
		// WXSceneSession, a single chat, instead of the timeline.
		api = WXAPIFactory.createWXAPI(MyApp.getAppContext(), WXEntryActivity.APP_ID);
		api.registerApp(WXEntryActivity.APP_ID);
		if (!isApiAvailable()) {
			return;
		}
		shareMode = 1;
		String targetUrl = "http://ringweb.example:8080/wap/ring/sharemusic.htm?ringid=" + ringItem.getRingId();
		targetUrl += "&r=" + new Random().nextInt();
		Logger.log("XRF", "targetUrl: " + targetUrl);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		if (TextUtils.isEmpty(ringItem.getRingMemo())) {
			msg.title = "视频也能做铃声啦！快来录制你的专属铃声吧！好朋友一起玩！";
		} else {
			msg.title = RingUtils.removeEmojiTags(ringItem.getRingMemo());
		}
		if (TextUtils.isEmpty(ringItem.getRingName())) {
			msg.description = "51视频铃声";
		} else {
			msg.description = RingUtils.removeEmojiTags(ringItem.getRingName());
		}
		Logger.log("XRF", "分享title:" + msg.title);
		Logger.log("XRF", "分享图片url:" + ringItem.getRingIcon());
		ringType = ringItem.getRingType();
		ringId = ringItem.getRingId();
		if (thumbBm == null) {
			if (TextUtils.isEmpty(ringItem.getRingIcon())) {
				Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getAppContext().getResources(),
						R.mipmap.ic_launcher);
				msg.thumbData = toThumbData(scaleBitmap(bitmap), true);
				Logger.log("XRF", "分享封面:" + bitmap);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = createTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				boolean result = api.sendReq(req);
				if (!result) {
					RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
				} else {
					Toast.makeText(MyApp.getAppContext(), "正在打开微信...", Toast.LENGTH_SHORT).show();
				}
				Logger.log("XRF", "result: " + result);
			} else {
				com.bumptech.glide.Glide.with(context).load(ringItem.getRingIcon()).asBitmap().centerCrop()
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation anim) {
								msg.thumbData = toThumbData(scaleBitmap(resource), true);
								Logger.log("XRF", "分享封面:" + resource);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = createTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								boolean result = api.sendReq(req);
								if (!result) {
									RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
								} else {
									Toast.makeText(MyApp.getAppContext(), "正在打开微信...", Toast.LENGTH_SHORT).show();
								}
								Logger.log("XRF", "result: " + result);
							}
						});
			}
		} else {
			msg.thumbData = toThumbData(scaleBitmap(thumbBm), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			boolean result = api.sendReq(req);
			if (!result) {
				RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
			} else {
				Toast.makeText(MyApp.getAppContext(), "正在打开微信...", Toast.LENGTH_SHORT).show();
			}
			Logger.log("XRF", "result: " + result);
		}
	}

	// 选择分享到朋友圈或好友
	public static void share(final Context context, final RingItem ringItem, final Bitmap thumbBm) {
		// Index 0 goes to the timeline and any other index goes to a single chat, so the order of
		// the two string resources must match this check.
		new android.app.AlertDialog.Builder(context).setItems(new String[] {
				context.getString(R.string.together_circle), context.getString(R.string.together_friend) },
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						if (which == 0) {
							shareRingToTimeline(context, ringItem, thumbBm);
						} else {
							shareRingToSession(context, ringItem, thumbBm);
						}
					}
				}).show();
	}

	// 分享网页
	public static void shareWebpage(final Context context, final boolean timeline, final String targetUrl, String imageLoc,
			String title, String subtitle) {
		
		// Unlike the ring shares, title and subtitle are used exactly as given, with no fallback
		// text, and ringType and ringId keep their previous values.
		api = WXAPIFactory.createWXAPI(MyApp.getAppContext(), WXEntryActivity.APP_ID);
		api.registerApp(WXEntryActivity.APP_ID);
		if (!isApiAvailable()) {
			return;
		}
		shareMode = 1;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = subtitle;
		Logger.log("XRF", "分享title:" + title);
		Logger.log("XRF", "分享subtitle:" + subtitle);
		Logger.log("XRF", "分享的图片url" + imageLoc);
		// The image is downloaded on a background thread, and the share request is sent only from
		// the task's onPostExecute.
		ThumbnailShareTask task = new ThumbnailShareTask(timeline, imageLoc, msg);
		task.execute();
	}

	/**
	 * Starts WeChat authorization with the snsapi_userinfo scope; shareMode 2 tells
	 * WXEntryActivity to treat the response as a login and exchange its token. The wait dialog is
	 * dismissed here only when WeChat is unavailable.
	 */
	public static void sendLoginRequest() {
		api = WXAPIFactory.createWXAPI(MyApp.getAppContext(), WXEntryActivity.APP_ID);
		api.registerApp(WXEntryActivity.APP_ID);
		if (!isApiAvailable()) {
			RingUtils.dismissWaitDialog();
			return;
		}
		shareMode = 2;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_zmlogin";
		api.sendReq(req);
	}

	/**
	 * Crops the top-left square whose side is the shorter edge and encodes it as JPEG at quality
	 * 50. For example, a 480x320 input gives a 320x320 thumbnail made of its leftmost 320 columns.
	 * When recycle is true the source bitmap is recycled after drawing, so callers must not use it
	 * again.
	 */
	public static byte[] toThumbData(Bitmap src, boolean recycle) {
		int width;
		int height;
		if (src.getHeight() > src.getWidth()) {
			width = src.getWidth();
			height = src.getWidth();
		} else {
			width = src.getHeight();
			height = src.getHeight();
		}
		Bitmap thumbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(thumbBitmap);
		while (true) {
			canvas.drawBitmap(src, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
			if (recycle) {
				src.recycle();
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
			// The thumbnail bitmap is recycled right after encoding; only the byte array remains.
			thumbBitmap.recycle();
			byte[] data = os.toByteArray();
			try {
				os.close();
				Logger.log("XRF", "size:" + data.length);
				return data;
			} catch (Exception e) {
				width = src.getHeight();
				height = src.getHeight();
			}
		}
	}

	/**
	 * Re-encodes the bitmap at falling JPEG quality until the encoded size divided by 1024 is at
	 * most 32. It then decodes those bytes into a new Bitmap, so the result carries the artifacts
	 * of the quality that was chosen.
	 */
	private static Bitmap compressToLimit(Bitmap b) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The first loop pass compresses at quality 100 again, because options starts at 100; the
		// quality only starts to drop from the second pass.
		b.compress(Bitmap.CompressFormat.JPEG, 100, os);
		int options = 100;
		// Quality drops by 10 per pass until the JPEG fits, or stops after quality 0. Integer division
		// makes the limit effectively under 33 KB: 33,791 bytes / 1024 = 32, which stops the loop.
		while (os.toByteArray().length / 1024 > 32 && options >= 0) {
			Logger.log("XRF", "Size:" + os.toByteArray().length / 1024 + "kb");
			Logger.log("XRF", "options:" + options);
			os.reset();
			b.compress(Bitmap.CompressFormat.JPEG, options, os);
			options -= 10;
		}
		Logger.log("XRF", "final size:" + os.toByteArray().length / 1024);
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		b = BitmapFactory.decodeStream(is, null, null);
		return b;
	}

	/**
	 * Encodes the bitmap as JPEG and downsamples it on decode, so that a landscape image's width
	 * fits roughly 480 or a portrait image's height fits roughly 800. The result then goes to
	 * compressToLimit.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		// If the quality-100 JPEG is larger than 1024 KB, it is re-encoded at quality 50 before
		// decoding.
		if (os.toByteArray().length / 1024 > 1024) {
			os.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(os.toByteArray());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions into opts; inJustDecodeBounds is reset
		// afterwards so that the second decode produces pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int beWidth = 1;
		// The factor is the truncated ratio. For example, 1920x1080 gives 1920/480 = 4 and
		// 1080x1920 gives 1920/800 = 2; a square image, or one already within the bounds, keeps a
		// factor of 1.
		if (w > h && w > ww) {
			beWidth = (int) (opts.outWidth / ww);
		} else if (w < h && h > hh) {
			beWidth = (int) (opts.outHeight / hh);
		}
		if (beWidth <= 0) {
			beWidth = 1;
		}
		opts.inSampleSize = beWidth;
		// A fresh stream is needed because the bounds pass has already consumed the first one.
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		bitmap = BitmapFactory.decodeStream(is, null, opts);

		return compressToLimit(bitmap);
	}

	/**
	 * Appends the current time in milliseconds to the type, such as "webpage" followed by the
	 * digits; a null type yields only the digits. Two calls in the same millisecond produce the
	 * same value.
	 */
	private static String createTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Reads the version reported by the static api, so api must be assigned before this is called.
	 * A value of zero or less shows a not-installed toast, and a positive value below the
	 * threshold shows a too-old toast; only the first branch returns true.
	 */
	private static boolean isApiAvailable() {
		boolean result = false;
		int wxSdkVersion = api.getWXAppSupportAPI();
		// minimum WeChat API level required for sharing
		if (wxSdkVersion >= 553779201) {
			result = true;
		} else {
			if (wxSdkVersion <= 0) {
				RingUtils.showToast(MyApp.getInstance(), "未安装微信");
			} else {
				RingUtils.showToast(MyApp.getInstance(), "微信版本过低");
			}
		}
		return result;
	}

	/**
	 * Downloads a thumbnail off the main thread, then builds and sends the WeChat request in
	 * onPostExecute. It reads the static api at that moment, not when the task was created.
	 */
	private static class ThumbnailShareTask extends AsyncTask {

		private String imageUrl;
		private boolean timeline;
		private WXMediaMessage message;
		/**
		 * Filled by doInBackground and read by onPostExecute; it stays null when the download or
		 * the decode fails.
		 */
		private Bitmap thumbnail;

		public ThumbnailShareTask(boolean timeline, String imageUrl, WXMediaMessage message) {
			this.imageUrl = imageUrl;
			this.timeline = timeline;
			this.message = message;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				URL fileUrl = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
				int code = conn.getResponseCode();
				// Only HTTP 200 leads to a decode; any other status code, or an IOException,
				// leaves thumbnail null.
				if (code == HttpURLConnection.HTTP_OK) {
					thumbnail = BitmapFactory.decodeStream(conn.getInputStream());
					Logger.log("XRF", "图片加载成功!");
				} else {
					Logger.log("XRF", "图片加载失败!");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			Logger.log("XRF", "分享封面b" + thumbnail);
			// A missing thumbnail aborts the share with a failure toast instead of sending the
			// message without an image.
			if (thumbnail == null) {
				RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
				return;
			}
			// Uses the same two-step thumbnail pipeline as the ring shares; toThumbData recycles
			// the scaled bitmap.
			Bitmap bitmap = scaleBitmap(thumbnail);
			message.thumbData = toThumbData(bitmap, true);
			Logger.log("XRF", "分享封面a" + thumbnail);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("webpage");
			req.message = message;
			if (timeline) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			boolean result = api.sendReq(req);
			if (!result) {
				RingUtils.showToast(MyApp.getAppContext(), "分享失败!");
			} else {
				Toast.makeText(MyApp.getAppContext(), "正在打开微信...", Toast.LENGTH_SHORT).show();
			}
			Logger.log("XRF", "result: " + result);
		}
	}
}
