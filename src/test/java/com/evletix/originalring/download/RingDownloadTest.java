package com.evletix.originalring.download;

import static com.evletix.originalring.download.DlSupport.app;
import static com.evletix.originalring.download.DlSupport.bytes;
import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.MineDownloadActivity;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingApi;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingDownloadTest {

	@Before
	public void setUp() throws Exception {
		DlSupport.reset();
		DlSupport.login();
	}

	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
		HttpURLConnection.setFollowRedirects(true);
	}

	/** A file server of the test's own: "/moved" answers 302 to "/ok"; "/short" sends half the file to a ranged request. */
	private String serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			if ("/moved".equals(path)) {
				x.getResponseHeaders().set("Location", base + "/ok");
				x.sendResponseHeaders(302, -1);
			} else {
				byte[] body = bytes("/short".equals(path) && x.getRequestHeaders().containsKey("Range") ? 1000 : 2000);
				x.getResponseHeaders().set("Content-Type", "audio/mpeg");
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
			}
			x.close();
		});
		server.start();
		return base;
	}

	private static DownloadItem task(String id, String url, String path) {
		DownloadItem item = new DownloadItem();
		item.setId(id);
		item.setUrl(url);
		item.setName(id);
		item.setSoftType("1");
		item.setFilePath(path);
		return item;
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
		final RingItem ring = DlSupport.publish("2", "2024/05/01/detail.mp3", bytes(40000));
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

	/** A ring marked downloaded that the status cache does not hold is fetched; a click on the finished ring then leaves it be. */
	@Test
	public void ringMarkedDownloadedWithoutRecordIsFetchedOnce() throws Exception {
		final RingItem ring = DlSupport.publish("2", "2024/05/01/marked.mp3", bytes(3000));
		ring.setDownState("5");
		DownloadClickListener click = new DownloadClickListener(app(), ring, "marked ring", "", "");
		click.onClick(null);
		waitFor(() -> "5".equals(status(ring.getRingId())));
		click.onClick(null);
		assertEquals("5", status(ring.getRingId()));
		waitFor(() -> app().getString(R.string.ring_has_downloaded).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** With redirects not followed (as after RingApi.isUrlReachable), a redirected download comes from the new address. */
	@Test
	public void redirectedDownloadComesFromTheNewAddress() throws Exception {
		String base = serve();
		HttpURLConnection.setFollowRedirects(false);
		DownloadManager.getInstance(app()).enqueue(task("moved", base + "/moved", null));
		waitFor(() -> "5".equals(status("moved")));
		assertArrayEquals(bytes(2000), Files.readAllBytes(new File(RingApi.filesDir + "moved.mp3").toPath()));
	}

	/** A transfer that ends short of the probed size shows the failure. */
	@Test
	public void transferEndingShortFails() throws Exception {
		DownloadManager.getInstance(app()).enqueue(task("short", serve() + "/short", null));
		waitFor(() -> "1".equals(status("short")));
		assertEquals(app().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	/** Internal storage is short and the sd card roomy: a task kept on internal storage moves to the sd card's folder. */
	@Test
	public void taskMovesToTheSdCardWhenInternalStorageIsShort() throws Exception {
		String base = serve();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
		DownloadManager.getInstance(app()).retryDownload(task("inside", base + "/ok", "/data/data/evletix.originalring/files/inside.mp3"), null);
		waitFor(() -> "5".equals(status("inside")));
		assertArrayEquals(bytes(2000), Files.readAllBytes(new File(RingApi.filesDir + "inside.mp3").toPath()));
	}

	/** A wifi-only task met on mobile data stays queued, and downloads once the queue runs on wifi. */
	@Test
	public void wifiOnlyTaskWaitsForWifi() throws Exception {
		DownloadItem item = task("wifi", serve() + "/ok", null);
		item.setNetState("01");
		DownloadManager.getInstance(app()).enqueue(item);
		assertTrue(DownloadManager.getInstance(app()).isDownloading("wifi"));
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DownloadManager.getInstance(app()).scheduleTask(null);
		waitFor(() -> "5".equals(status("wifi")));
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
