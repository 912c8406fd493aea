package com.evletix.originalring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingDetail;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.download.DlSupport;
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

	/** Offline, a request reads back its own cached reply, not that of another ring, owner or get type. */
	@Test
	public void offlineRepliesComeFromTheSameRequest() throws Exception {
		DlSupport.reset();
		String pid = DlSupport.login();
		Context app = RuntimeEnvironment.getApplication();
		String a = RingApi.publishRing(app, "1", "2", "a", "0", "1", "", "", "", "2024/01/01/a.mp3", "", "", "8").get("rid");
		String b = RingApi.publishRing(app, "1", "2", "b", "0", "1", "", "", "", "2024/01/01/b.mp3", "", "", "8").get("rid");
		RingApi.publishRing(app, "2", "2", "answer", "0", "1", "", "", "", "2024/01/01/c.mp3", a, "", "8");
		RoomItem room = new RoomItem();
		room.setTitle("my room");
		room.setType("1");
		assertTrue(RingApi.createRoom(app, room));
		assertEquals(1, RingApi.getRespRingList(app, a, "0").size());
		assertEquals(1, RingApi.getRoomList(app, "", pid).size());
		assertNotNull(RingApi.getRingDetailInfo(app, a, "2", pid, "3").getRingItem());
		RingApi.getRingDetailInfo(app, a, "2", pid, "1");

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNotNull(RingApi.getRingDetailInfo(app, a, "2", pid, "3").getRingItem());
		assertTrue(RingApi.getRespRingList(app, b, "0").isEmpty());
		assertTrue(RingApi.getRoomList(app, "", pid + "0").isEmpty());
	}

	/** A phone without Wi-Fi hardware has no Wi-Fi network info; its requests still go out. */
	@Test
	public void requestsGoOutWithoutWifiHardware() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertTrue(RingApi.sendCaptcha(app, "139" + String.format("%08d", (int) (Math.random() * 1e8))));
	}

	@Test
	public void unreadableMediaHasNoDuration() {
		assertNull(RingUtils.getMediaDuration("http://ring-api.example:6000/none.mp3"));
	}

	/** A user signing in on a phone with no account file is read back whole on the next start, and passes through a Parcel as a Person. */
	@Test
	public void signedInUserReadBackWhole() throws Exception {
		DlSupport.reset();
		String pid = DlSupport.login();
		Context app = RuntimeEnvironment.getApplication();
		String phone = Person.getPersonData(app).getUserPhone();
		Person.deleteUserInfo();
		Person.setPersonDataNull();
		assertTrue(RingApi.login(app, phone, "secret1"));
		String day = Person.getPersonData(app).getBeforeLoginDate();
		Person.setPersonDataNull();
		Person me = Person.getPersonData(app);
		assertEquals(pid, me.getUserPid());
		assertEquals(day, me.getBeforeLoginDate());

		Parcel p = Parcel.obtain();
		p.writeParcelable(me, 0);
		p.setDataPosition(0);
		Person back = p.readParcelable(Person.class.getClassLoader());
		assertEquals(pid, back.getUserPid());
		assertEquals(me.getUserName(), back.getUserName());
	}
}
