package com.evletix.originalring;

import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.evletix.originalring.application.exception.UserException;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.download.RingDownloader;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.RingDetail;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.AppConfig;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.SignUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The app's RingApi against the backend stand-in: the whole life of a published ring, and the error retcodes. */
@RunWith(RobolectricTestRunner.class)
public class BackendFlowTest {

	private final Context app = DlSupport.app();

	@Before
	public void setUp() throws Exception {
		DlSupport.reset();
	}

	@Test
	public void uploadedRingIsPublishedFoundCommentedCollectedAndDownloaded() throws Exception {
		final String pid = DlSupport.login();
		File local = new File(app.getCacheDir(), "flow.mp3");
		Files.write(local.toPath(), DlSupport.bytes(5000));
		final String key = "2024/06/01/" + pid + ".mp3";
		AppConfig.uploadAudio(key, local.getPath());
		waitFor(() -> RingApi.isUrlReachable(AppConfig.resourceBaseUrl + key));

		String memo = "flow" + pid;
		String rid = RingApi.publishRing(app, "1", "2", memo, "0", "1", "", "", "", key, "", "", "8").get("rid");
		RingItem ring = null;
		for (RingItem r : RingApi.loadSquareList(app, 0, "0", "", "0", "", false, ""))
			if (rid.equals(r.getRingId()))
				ring = r;
		assertEquals(AppConfig.resourceBaseUrl + key, ring.getRingUrl());
		assertEquals("5000", ring.getRingSize());

		String[] query = SignUtil.buildSignedParams(memo, "", "start:0,hit:" + RingApi.pageSize);
		List<LabelItem2> found = RingApi.parseRingList(HttpUtil.requestGet(
				"http://opensearch-cn-hangzhou.aliyuncs.com/search?" + query[0] + "&Signature=" + query[1]));
		assertEquals(1, found.size());
		assertEquals(ring.getRingUrl(), found.get(0).getRingItem().getRingUrl());

		CommentItem comment = new CommentItem();
		comment.setRingId(rid);
		comment.setRingUid(pid);
		comment.setFirstContent("nice ring");
		assertNotNull(RingApi.setComment(app, comment));
		assertEquals("1", RingApi.requestCollect(app, rid, "2", "1").get("ret"));
		final RingItem downloaded = ring;
		RingDownloader.downloadRing(downloaded);
		waitFor(() -> "1".equals(DlSupport.downloads(downloaded)));

		RingDetail detail = RingApi.getRingDetailInfo(app, rid, "2", pid, "3");
		assertEquals("1", detail.getCommentCount());
		assertEquals("1", detail.getCollectState());
		assertEquals("1", detail.getDownloadTimes());
		assertEquals("nice ring", ((CommentItem) RingApi.getCommentList(app, rid, "0", "").get(0)).getFirstContent());
		assertEquals(rid, RingApi.getCollectList(app, "0").get(0).getRingId());
	}

	@Test
	public void wrongSmsCodeAndWrongPasswordGetTheirMessages() throws Exception {
		String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
		assertTrue(RingApi.sendCaptcha(app, phone));
		String code = new JSONObject(HttpUtil.requestGet("http://ring-api.example:6003/sms?phone=" + phone)).getString("code");
		try {
			RingApi.checkCaptcha(app, phone, code + "0");
			fail();
		} catch (UserException e) {
			assertEquals("手机号码与输入的验证码不匹配!", e.getMessage());
		}
		assertFalse(RingApi.registerUser(app, phone, "pw1"));
		assertTrue(RingApi.checkCaptcha(app, phone, code));
		assertTrue(RingApi.registerUser(app, phone, "pw1"));
		try {
			RingApi.login(app, phone, "pw2");
			fail();
		} catch (UserException e) {
			assertEquals("用户名密码不匹配", e.getMessage());
		}
		assertTrue(RingApi.login(app, phone, "pw1"));
	}
}
