package com.evletix.originalring.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evletix.originalring.application.GloableReceiver;
import com.evletix.originalring.application.FlowWindow.MyReceiver;

import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.RingApi;
import com.evletix.stub.backend.BackendServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Test setup for the download and call-window tests: a signed-in user with published rings on the backend stand-in. */
public class DlSupport {
	static final String OSS = "http://oss-cn-hangzhou.aliyuncs.com/originalring/";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Robolectric keeps the app's statics between tests: drop the singletons that hold the previous test's context. */
	public static void reset() throws Exception {
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// RingApi's paths stay in the first test's sd card; both it and this test's have room
		ShadowStatFs.registerStats(RingApi.externalStoragePath, 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		Field first = GloableReceiver.class.getDeclaredField("firstConnectivityChange");
		first.setAccessible(true);
		first.set(null, true);
		Field shown = MyReceiver.class.getDeclaredField("floatWindowShown");
		shown.setAccessible(true);
		shown.set(null, false);
		for (String name : new String[] { "database.DownFileOpenHelper", "database.RingDbHelper", "database.ProgressStore",
				"database.PhoneOpenHelper", "database.PhoneDao", "download.DownloadStatusCache", "download.DownloadManager",
				"download.DownloadManager2", "utils.PrefsManager", "model.Person", "utils.RingUtils",
				"application.FlowWindow.MyReceiver", "fragment.SquareAllFragment" }) {
			Class<?> c = Class.forName("com.evletix.originalring." + name);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
						&& (f.getType() == c || f.getType().getName().startsWith("android.") || f.getType().getName().endsWith("FlowWindowView"))) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Registers and signs in a new user; returns the user id. */
	public static String login() throws Exception {
		String phone = "138" + String.format("%08d", (int) (Math.random() * 1e8));
		assertTrue(RingApi.sendCaptcha(app(), phone));
		String sms = HttpUtil.requestGet("http://ring-api.example:6003/sms?phone=" + phone);
		assertTrue(RingApi.checkCaptcha(app(), phone, new JSONObject(sms).getString("code")));
		assertTrue(RingApi.registerUser(app(), phone, "secret1"));
		assertTrue(RingApi.login(app(), phone, "secret1"));
		return com.evletix.originalring.model.Person.getPersonData(app()).getUserPid();
	}

	/** Publishes a ring of the given type whose file (when given) lies on the server; returns it as the app reads it. */
	public static RingItem publish(String ringType, String key, byte[] file) throws Exception {
		if (file != null) {
			upload(key, file);
		}
		String rid = RingApi.publishRing(app(), "1", ringType, "ring " + key, "0", "1", "", "", "", key, "", "", "8").get("rid");
		return RingApi.getRingDetailInfo(app(), rid, ringType, "", "3").getRingItem();
	}

	/** Puts a file in the OSS bucket, as the app's uploads do. */
	public static void upload(String key, byte[] file) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(OSS + key).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(file);
		out.close();
		assertTrue(c.getResponseCode() == 200);
	}

	public static String downloads(RingItem ring) throws Exception {
		return RingApi.getRingDetailInfo(app(), ring.getRingId(), ring.getRingType(), "", "3").getRingItem().getRingDownTimes();
	}

	public static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + 7);
		return b;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// Robolectric's clock stands still: bound the wait by count (about 10 s)
		for (int i = 0; i < 330; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(30);
		}
		assertTrue("timed out", cond.call());
	}

	/** The same, laying the activity out each turn (its lists fill only when laid out). */
	public static void waitFor(Activity a, Callable<Boolean> cond) throws Exception {
		waitFor(() -> {
			View root = a.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			return cond.call();
		});
	}
}
