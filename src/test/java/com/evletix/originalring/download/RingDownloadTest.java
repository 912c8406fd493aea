package com.evletix.originalring.download;

import static com.evletix.originalring.download.DlSupport.app;
import static com.evletix.originalring.download.DlSupport.bytes;
import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.MineDownloadActivity;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingDownloadTest {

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

	private static String status(String id) {
		DownloadItem item = DownloadStatusCache.getInstance(app()).getDownItem(id);
		return item == null ? null : item.getDownloadStatus();
	}

	@Test
	public void detailPageDownloadLandsFileAndCountsOnServer() throws Exception {
		final RingItem ring = DlSupport.publish("2", "2024/05/01/job1.mp3", bytes(40000));
		detail(ring).findViewById(R.id.ringdetail_downlay).performClick();
		waitFor(() -> "15".equals(status(ring.getRingId())) && ShadowToast.getTextOfLatestToast() != null);

		File file = new File(RingDownloader.buildLocalPath(ring.getRingUrl()));
		assertArrayEquals(bytes(40000), Files.readAllBytes(file.toPath()));
		assertTrue(Arrays.asList(RingDbHelper.getInstance(app()).getIdsByStatus("15")).contains(ring.getRingId()));
		waitFor(() -> "1".equals(DlSupport.downloads(ring)));
		assertEquals(app().getString(R.string.first_download_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishedDownloadIsNotFetchedAgain() throws Exception {
		final RingItem ring = DlSupport.publish("2", "2024/05/01/again.mp3", bytes(3000));
		RingDownloader.downloadRing(ring);
		waitFor(() -> "15".equals(status(ring.getRingId())));
		File file = new File(RingDownloader.buildLocalPath(ring.getRingUrl()));
		file.setLastModified(1000000000000L);

		RingDownloader.downloadRing(ring);
		waitFor(() -> app().getString(R.string.file_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1000000000000L, file.lastModified());
		assertEquals("1", DlSupport.downloads(ring));
	}

	@Test
	public void ringWhoseFileIsGoneFailsWithMessage() throws Exception {
		final RingItem ring = DlSupport.publish("2", "2024/05/01/gone.mp3", null);
		RingDownloader.downloadRing(ring);
		waitFor(() -> app().getString(R.string.downloadfail).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(status(ring.getRingId()));
		assertFalse(new File(RingDownloader.buildLocalPath(ring.getRingUrl())).exists());
		assertEquals("0", DlSupport.downloads(ring));
	}

	/** A China Mobile list ring (type 7) goes through the queue: probed, fetched in ranges, listed in "my download". */
	@Test
	public void queuedDownloadIsListedInMyDownloads() throws Exception {
		final RingItem ring = DlSupport.publish("2", "2024/05/01/queue.mp3", bytes(250000));
		ring.setRingType("7");
		new DownloadClickListener(app(), ring, "queued ring", "", "").onClick(null);
		waitFor(() -> "5".equals(status(ring.getRingId())));

		assertArrayEquals(bytes(250000), Files.readAllBytes(new File(RingApi.filesDir + "queued ring.mp3").toPath()));
		assertEquals(app().getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
		Activity list = Robolectric.buildActivity(MineDownloadActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.download_list);
		boolean listed = false;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			listed |= "queued ring".equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())
					&& ((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith(app().getString(R.string.download_success));
		}
		assertTrue(listed);
	}

	/** After a restart the queue resumes from the part on disk: the first half is not fetched again. */
	@Test
	public void queueResumesFromStoredProgressAfterRestart() throws Exception {
		RingItem ring = DlSupport.publish("2", "2024/05/01/resume.mp3", bytes(200000));
		ring.setRingType("7");
		DownloadItem item = DownloadItem.fromRingItem(ring, "resumed ring", RingApi.filesDir + "resumed ring.mp3");
		item.setStatus("3");
		new File(RingApi.filesDir).mkdirs();
		RandomAccessFile part = new RandomAccessFile(item.getFilePath(), "rw");
		part.write(new byte[100000]);
		part.close();
		RingDbHelper.getInstance(app()).insert(item);
		DlSupport.reset();

		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final String id = ring.getRingId();
		waitFor(() -> "5".equals(status(id)));
		byte[] expected = bytes(200000);
		Arrays.fill(expected, 0, 100000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(new File(item.getFilePath()).toPath()));
	}

	@Test
	public void startupImageFetchedByVersionCheck() throws Exception {
		File img = new File(RingApi.startupImagePath);
		img.delete();
		RingApi.checkVersion(app(), "2");
		waitFor(() -> img.length() > 0);
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/startup.png").toPath()), Files.readAllBytes(img.toPath()));
	}
}
