package com.evletix.originalring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingDetail;
import com.evletix.originalring.model.RingItem;
import com.evletix.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RingApiTest {

	@BeforeClass
	public static void backend() {
		BackendServer.start();
	}

	@Test
	public void loginRingListAndDetailComeBackFilled() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
		assertTrue(RingApi.sendCaptcha(app, phone));
		String sms = HttpUtil.requestGet("http://ring-api.example:6003/sms?phone=" + phone);
		assertTrue(RingApi.checkCaptcha(app, phone, new JSONObject(sms).getString("code")));
		assertTrue(RingApi.registerUser(app, phone, "secret1"));

		assertTrue(RingApi.login(app, phone, "secret1"));
		String pid = Person.getPersonData(app).getUserPid();
		assertFalse(pid.isEmpty());
		assertTrue(PrefsManager.getInstance(app).isLogin());

		Map<String, String> published = RingApi.publishRing(app, "1", "2", "my first ring", "0", "1", "", "",
				"2024/01/01/1.png", "2024/01/01/2.mp3", "", "", "8");
		assertEquals("1", published.get("ret"));
		String rid = published.get("rid");

		List<RingItem> square = RingApi.loadSquareList(app, 0, "1", "", "0", "", true, "");
		RingItem item = null;
		for (RingItem r : square) {
			if (rid.equals(r.getRingId())) {
				item = r;
			}
		}
		assertNotNull(item);
		assertEquals("my first ring", item.getRingMemo());
		assertEquals("2", item.getRingType());
		assertEquals(pid, item.getRingUpid());
		assertTrue(item.getRingUrl().startsWith("http://") && item.getRingUrl().endsWith("2024/01/01/2.mp3"));

		RingDetail detail = RingApi.getRingDetailInfo(app, rid, "2", pid, "3");
		assertEquals("1", detail.getStatus());
		assertEquals("0", detail.getCollectState());
		assertEquals("0", detail.getCommentCount());
		assertNotNull(detail.getFlowerUsers());
		assertEquals("my first ring", detail.getRingItem().getRingMemo());
		assertEquals(item.getRingUrl(), detail.getRingItem().getRingUrl());
	}

	@Test
	public void loginFlagsAreOneStoreUnderEveryName() {
		PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
		prefs.setLoggedIn(true);
		prefs.setWxLogin(true);
		prefs.setLogin(false);
		prefs.setWeixinLogin(false);
		assertFalse(prefs.isLoggedIn());
		assertFalse(prefs.isWeChatLogin());
		prefs.setLoginFlag(true);
		assertTrue(prefs.isLogin());
	}

	@Test
	public void clearCacheDropsOnlyRequestCaches() {
		PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("squareList&pagesize=26&pageindex=1", "{}");
		prefs.putString("DEVICEID", "d1");
		prefs.clearCache();
		assertEquals("", prefs.getString("squareList&pagesize=26&pageindex=1"));
		assertEquals("d1", prefs.getString("DEVICEID"));
	}

	@Test
	public void unusableRepliesAreErrorsAndArraysAreSeen() {
		assertTrue(new JsonResponse(null).isError());
		assertTrue(new JsonResponse("null").hasError());
		assertTrue(new JsonResponse("<html>").isFailed());
		JsonResponse list = new JsonResponse("[{\"rid\":\"1\"}]");
		assertFalse(list.isEmpty());
		assertTrue(list.isArray());
		assertEquals(1, list.getArray().length());
		JsonResponse obj = new JsonResponse("{\"retcode\":\"1\"}");
		assertEquals("1", obj.getValue("retcode"));
		assertNull(obj.getValue("ringlist"));
	}
}
