package com.evletix.originalring.download;

import static com.evletix.originalring.download.DlSupport.app;
import static com.evletix.originalring.download.DlSupport.bytes;
import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.activity.SelectContactActivity;
import com.evletix.originalring.activity.SetRingSuccHint;
import com.evletix.originalring.database.PhoneDao;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingActionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetRingTest {

	@Before
	public void setUp() throws Exception {
		DlSupport.reset();
		DlSupport.login();
	}

	private Activity detail(RingItem ring) {
		Intent i = new Intent(app(), RingDetailActivity.class).putExtra(RingDetailActivity.ITEM, (Parcelable) ring)
				.putExtra(RingDetailActivity.RINGID, ring.getRingId()).putExtra(RingDetailActivity.RINGTYPE, ring.getRingType())
				.putExtra(RingDetailActivity.RINGUPID, ring.getRingUpid());
		return Robolectric.buildActivity(RingDetailActivity.class, i).setup().get();
	}

	/** A small video with sound, as a published video ring is. */
	static byte[] video() throws Exception {
		File f = File.createTempFile("ring", ".mp4");
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=96x96:rate=10", "-f", "lavfi",
				"-i", "sine=frequency=440", "-t", "1", "-c:v", "mpeg4", "-c:a", "aac", f.getPath()).redirectErrorStream(true).start();
		assertEquals(0, p.waitFor());
		return Files.readAllBytes(f.toPath());
	}

	/** Also a rule: only this file's row of the media database is replaced, the user's other songs stay. */
	@Test
	public void setAsPhoneRingFromDetailPage() throws Exception {
		FakeMedia media = FakeMedia.install();
		ContentValues song = new ContentValues();
		song.put(MediaStore.MediaColumns.DATA, "/sdcard/Music/song.mp3");
		media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		RingItem ring = DlSupport.publish("2", "2024/05/02/phone.mp3", bytes(6000));
		detail(ring).findViewById(R.id.ringdetail_ringlay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
		waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE) != null);

		String path = RingDownloader.buildLocalPath(ring.getRingUrl());
		assertTrue(new File(path).exists());
		ContentValues row = media.row(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
		assertEquals(path, row.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(2, media.rows.size());
		waitFor(() -> app().getString(R.string.set_phone_ring_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Contact picker (request 22) to a video ring for one contact: the contact's ringtone and its ring_phone row. */
	@Test
	public void setVideoRingForOneContact() throws Exception {
		FakeContacts contacts = FakeContacts.install("7", "张三", "138 0000 1111", "8", "李四", "13900002222");
		RingItem ring = DlSupport.publish("1", "2024/05/02/contact.mp4", video());
		Activity host = detail(ring);
		host.findViewById(R.id.ringdetail_ringlay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_contact).performClick();
		ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(22, req.requestCode);

		Activity pick = Robolectric.buildActivity(SelectContactActivity.class, req.intent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.contact_list);
		list.setItemChecked(0, true);
		pick.findViewById(R.id.btn_true).performClick();
		shadowOf(host).receiveResult(req.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

		final String path = RingDownloader.buildLocalPath(ring.getRingUrl());
		waitFor(() -> path.equals(PhoneDao.getInstance(app()).findByPhone("13800001111").getRingUrl()));
		assertTrue(contacts.ringtones.get("7").endsWith(ring.getRingId() + ".aac"));
		assertNull(contacts.ringtones.get("8"));
		assertNull(PhoneDao.getInstance(app()).findByPhone("13900002222").getRingUrl());
		// the hint follows the contact's row, on the separation's thread
		waitFor(() -> SetRingSuccHint.class.getName().equals(shadowOf(app()).peekNextStartedActivity().getComponent().getClassName()));
		Intent hint = shadowOf(app()).getNextStartedActivity();
		assertEquals(SetRingSuccHint.class.getName(), hint.getComponent().getClassName());

		// the ring is on disk now: the second contact's tap returns at once, the separation runs behind it
		host.findViewById(R.id.ringdetail_ringlay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_contact).performClick();
		req = shadowOf(host).getNextStartedActivityForResult();
		pick = Robolectric.buildActivity(SelectContactActivity.class, req.intent).setup().get();
		((ListView) pick.findViewById(R.id.contact_list)).setItemChecked(1, true);
		pick.findViewById(R.id.btn_true).performClick();
		shadowOf(host).receiveResult(req.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertNull(contacts.ringtones.get("8"));
		waitFor(() -> contacts.ringtones.get("8") != null);
	}

	/** A downloaded ring whose file was deleted keeps its own address and is fetched again. */
	@Test
	public void deletedDownloadIsFetchedAgain() throws Exception {
		FakeMedia.install();
		RingItem ring = DlSupport.publish("2", "2024/05/02/gone.mp3", bytes(6000));
		String url = ring.getRingUrl();
		DownloadItem cached = DownloadItem.fromRingItem(ring);
		cached.setStatus("15");
		DownloadStatusCache.getInstance(app()).addDownItem(cached);
		DownloadStatusCache.addStatus5Id(ring.getRingId());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new RingActionHelper(host, ring, 0, null, 0, "2", new TextView(host), new ImageView(host), null, null).applyRingSetType("R1");
		assertEquals(url, ring.getRingUrl());
		waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE) != null);
		assertTrue(new File(cached.getFilePath()).exists());
	}

	@Test
	public void hintNotShownAgainAfterDontRemind() {
		Intent i = new Intent(app(), SetRingSuccHint.class).putExtra("ringType", "1");
		ActivityController<SetRingSuccHint> first = Robolectric.buildActivity(SetRingSuccHint.class, i).setup();
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.content).getVisibility());
		first.get().findViewById(R.id.textView1).performClick();
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(SetRingSuccHint.class, i).setup().get();
		assertTrue(second.isFinishing());
	}

	/** Buying a China Mobile ringback tone on the stand-in ends unpaid: the app says so and sets nothing. */
	@Test
	public void ringbackPurchaseEndsUnpaid() throws Exception {
		RingItem cm = new RingItem();
		cm.setRingId("cm-600902");
		cm.setRingType("7");
		cm.setRingMobileid("600902000009");
		cm.setRingName("彩铃");
		cm.setPrice("200");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RingActionHelper helper = new RingActionHelper(host, cm, 0, null, 0, "7", new TextView(host), new ImageView(host), null, null);
		View buy = new View(host);
		buy.setId(R.id.btn_set_col);
		helper.onClick(buy);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("2.00" + app().getString(R.string.yuan), ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
		d.findViewById(R.id.btn_true).performClick();
		waitFor(() -> app().getString(R.string.datagetfail).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
		assertFalse(d.isShowing());
	}
}
