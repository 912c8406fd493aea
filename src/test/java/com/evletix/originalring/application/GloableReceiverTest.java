package com.evletix.originalring.application;

import static com.evletix.originalring.download.DlSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.evletix.originalring.activity.StartAppActivity;
import com.evletix.originalring.application.FlowWindow.FlowWindowService;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.download.DownloadItem;
import com.evletix.originalring.download.DownloadStatusCache;
import com.evletix.originalring.model.SoftItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GloableReceiverTest {

	@Before
	public void setUp() throws Exception {
		DlSupport.reset();
	}

	/** Package broadcasts carry a package: URI, which Robolectric does not match against manifest filters: hand them over as the system does. */
	private void broadcast(String action, String pkg) {
		Intent i = new Intent(action);
		if (pkg != null)
			new GloableReceiver().onReceive(app(), i.setData(Uri.parse("package:" + pkg)));
		else
			app().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheCallWindowService() {
		broadcast(Intent.ACTION_BOOT_COMPLETED, null);
		assertEquals(FlowWindowService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(StartAppActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** An app downloaded through the queue gets installed, then removed. */
	@Test
	public void installedPackageMarksItsDownloadAndRemovalDropsIt() {
		SoftItem soft = new SoftItem();
		soft.setSoftID("soft-42");
		soft.setPackageName("com.example.game");
		DownloadItem item = DownloadItem.fromSoftItem(soft, "game", "/sdcard/ID_soft-42.apk");
		item.setStatus("5");
		RingDbHelper.getInstance(app()).insert(item);

		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.game";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.publicSourceDir = "/data/app/com.example.game/base.apk";
		shadowOf(app().getPackageManager()).installPackage(pi);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
		assertEquals("6", DownloadStatusCache.getInstance(app()).getDownItem("soft-42").getDownloadStatus());
		assertTrue(Arrays.asList(RingDbHelper.getInstance(app()).getIdsByStatus("6")).contains("soft-42"));
		assertTrue(DownloadStatusCache.isInstalled("com.example.game"));
		assertFalse(DownloadStatusCache.installedItemsByPackage.get("com.example.game").isIssystemapp());

		shadowOf(app().getPackageManager()).deletePackage("com.example.game");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
		assertFalse(DownloadStatusCache.isInstalled("com.example.game"));
	}

	/** An app whose download the status cache no longer holds is removed all the same. */
	@Test
	public void removalOfAppMissingFromTheCache() {
		SoftItem soft = new SoftItem();
		soft.setSoftID("soft-43");
		soft.setPackageName("com.example.chess");
		RingDbHelper.getInstance(app()).insert(DownloadItem.fromSoftItem(soft, "chess", "/sdcard/ID_soft-43.apk"));
		DownloadStatusCache.getInstance(app()).getDownItems().remove("soft-43");
		DownloadStatusCache.addInstalledItem("com.example.chess", soft);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
		assertFalse(DownloadStatusCache.isInstalled("com.example.chess"));
	}
}
