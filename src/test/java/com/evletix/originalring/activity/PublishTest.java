package com.evletix.originalring.activity;

import static com.evletix.originalring.download.DlSupport.app;
import static com.evletix.originalring.download.DlSupport.login;
import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.database.WorkSpaceDao;
import com.evletix.originalring.database.WorkSpaceOpenHelper;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.download.DownloadItem;
import com.evletix.originalring.download.DownloadManager;
import com.evletix.originalring.download.DownloadStatusCache;
import com.evletix.originalring.download.UploadManager;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.WorkSpaceItem;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.AppConfig;
import com.evletix.originalring.utils.RingApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Publishing a video, sound or picture ring, drafts, picking a picture, background uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's bitmaps
public class PublishTest {

	/** The phone's gallery: one picture. */
	public static class Gallery extends ContentProvider {
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture });
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		DlSupport.reset();
		for (Class<?> c : new Class<?>[] { WorkSpaceDao.class, WorkSpaceOpenHelper.class, ActivityStack.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	private static File png(String path, int color) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static File video() throws Exception {
		File f = new File(RingApi.recordPath + "/v" + System.nanoTime() + ".mp4");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), DlSupport.bytes(7000));
		return f;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i.setClass(app(), cls)).setup().get();
	}

	/** Starts the screen the given one asked a result of, and hands what it answers back. */
	private static Activity answer(Activity from, Class<? extends Activity> cls) throws Exception {
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(cls, asked).setup().get();
	}

	private static void giveBack(Activity from, Activity sub, Intent asked) {
		shadowOf(from).receiveResult(asked, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	private static RingItem inSquare(String memo) throws Exception {
		for (RingItem r : RingApi.loadSquareList(app(), 0, "0", "", "0", "", false, ""))
			if (memo.equals(r.getRingMemo()))
				return r;
		return null;
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	private static void press(int text) {
		Dialog d = ShadowDialog.getLatestDialog();
		String label = app().getString(text);
		clickLabel(d.getWindow().getDecorView(), label);
	}

	private static boolean clickLabel(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickLabel(((ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	@Test
	public void publishesVideoRingWithFrameCoverRemindAndPrice() throws Exception {
		String friend = login();
		login();
		assertTrue(RingApi.addOrDeleteAttention(app(), friend, "1"));
		final File video = video();
		Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF3366CC);
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, frame);
		final PublishRingActivity a = start(PublishRingActivity.class,
				new Intent().putExtra("videofilename", video.getPath()).putExtra("during_seconds", 8));

		a.findViewById(R.id.btn_pic).performClick();
		final Activity album = answer(a, SelectAlbumActivity.class);
		final GridView frames = (GridView) album.findViewById(R.id.select_album_grid);
		waitFor(() -> frames.getAdapter().getCount() == 1);
		frames.performItemClick(null, 0, 0);
		giveBack(a, album, album.getIntent());
		String cover = shadowOf(album).getResultIntent().getStringExtra("album_url");

		a.findViewById(R.id.rl_remind).performClick();
		final Activity remind = answer(a, PublishRemindActivity.class);
		final ListView people = (ListView) remind.findViewById(R.id.publish_user_list);
		waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
		people.setItemChecked(0, true);
		remind.findViewById(R.id.publish_user_ok).performClick();
		giveBack(a, remind, remind.getIntent());

		a.findViewById(R.id.rl_free).performClick();
		Activity limit = answer(a, PublishLimitActivity.class);
		((EditText) limit.findViewById(R.id.publish_limit_price)).setText("5");
		limit.findViewById(R.id.publish_limit_diamond).performClick();
		limit.findViewById(R.id.publish_user_ok).performClick();
		giveBack(a, limit, limit.getIntent());
		assertEquals(a.getString(R.string.all_pay_money), ((TextView) a.findViewById(R.id.tv_limit)).getText().toString());

		String memo = "my video " + System.nanoTime();
		((EditText) a.findViewById(R.id.et_content)).setText(memo);
		a.findViewById(R.id.btn_publish).performClick();
		waitFor(a::isFinishing);
		RingItem ring = inSquare(memo);
		assertEquals("5", ring.getPrice());
		assertEquals("1", ring.getRingType());
		waitFor(() -> RingApi.isUrlReachable(ring.getRingUrl()) && RingApi.isUrlReachable(ring.getRingIcon()));
		assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(ring.getRingUrl()));
		assertArrayEquals(Files.readAllBytes(new File(cover).toPath()), fetch(ring.getRingIcon()));
		assertTrue(video.exists());
		assertTrue(new File(cover).exists());
	}

	@Test
	public void publishesPictureRing() throws Exception {
		login();
		final PublishPicActivity a = start(PublishPicActivity.class, new Intent().putExtra("publishtype", "1"));
		a.findViewById(R.id.publish_pic_image).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectPictureActivity.class.getName(), asked.getComponent().getClassName());
		File pic = png(RingApi.picPath + "p.jpg", 0xFFCC3333);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("selectedpicPath", pic.getPath()));
		String memo = "my picture " + System.nanoTime();
		((EditText) a.findViewById(R.id.publish_pic_memo)).setText(memo);
		a.findViewById(R.id.publish_pic_send).performClick();
		waitFor(a::isFinishing);
		RingItem ring = inSquare(memo);
		assertEquals("3", ring.getRingType());
		waitFor(() -> RingApi.isUrlReachable(ring.getRingIcon()));
		assertArrayEquals(Files.readAllBytes(pic.toPath()), fetch(ring.getRingIcon()));
	}

	@Test
	public void draftIsSavedListedAfterRestartUpdatedAndLeavesListWhenPublished() throws Exception {
		login();
		File video = video();
		PublishRingActivity a = start(PublishRingActivity.class,
				new Intent().putExtra("videofilename", video.getPath()).putExtra("during_seconds", 12));
		((EditText) a.findViewById(R.id.et_content)).setText("draft one");
		final WorkSpaceDao dao = WorkSpaceDao.getInstance(app()); // before the save thread makes the helper too
		a.onBackPress(null);
		press(R.string.menu_save);
		waitFor(() -> dao.getAll().size() == 1);
		setUp(); // the app starts again

		final WorkSpaceActivity ws = start(WorkSpaceActivity.class, new Intent());
		final ListView list = (ListView) ws.findViewById(R.id.workspace_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("draft one", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		row.findViewById(R.id.textView3).performClick();
		Intent open = shadowOf(ws).getNextStartedActivity();
		assertEquals(12, open.getIntExtra("during_seconds", 0));
		final PublishRingActivity draft = start(PublishRingActivity.class, open);
		assertEquals("draft one", ((EditText) draft.findViewById(R.id.et_content)).getText().toString());

		((EditText) draft.findViewById(R.id.et_content)).setText("draft two");
		draft.onBackPress(null);
		press(R.string.menu_update);
		waitFor(() -> "draft two".equals(WorkSpaceDao.getInstance(app()).getAll().get(0).getMemo()));
		assertEquals(1, WorkSpaceDao.getInstance(app()).getAll().size());

		final PublishRingActivity again = start(PublishRingActivity.class, open);
		again.findViewById(R.id.btn_publish).performClick();
		waitFor(again::isFinishing);
		ws.onResume();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertNotNull(inSquare("draft one"));
	}

	@Test
	public void draftIsDeletedFromList() throws Exception {
		WorkSpaceItem item = new WorkSpaceItem();
		item.setType("3");
		item.setMemo("picture draft");
		item.setSaveTime(String.valueOf(System.currentTimeMillis()));
		WorkSpaceDao.getInstance(app()).insert(item);
		WorkSpaceActivity ws = start(WorkSpaceActivity.class, new Intent());
		final ListView list = (ListView) ws.findViewById(R.id.workspace_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.relativelayout).performClick();
		press(R.string.deletetip);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(WorkSpaceDao.getInstance(app()).getAll().isEmpty());
	}

	@Test
	public void aVideoDraftsRowReusedForAPictureDraftOpensNothing() throws Exception {
		for (String type : new String[] { "1", "3" }) {
			WorkSpaceItem item = new WorkSpaceItem();
			item.setType(type);
			item.setFilePath("1".equals(type) ? video().getPath() : null);
			item.setDuration("7");
			item.setSaveTime(String.valueOf(System.currentTimeMillis()));
			WorkSpaceDao.getInstance(app()).insert(item);
		}
		WorkSpaceActivity ws = start(WorkSpaceActivity.class, new Intent());
		final ListView list = (ListView) ws.findViewById(R.id.workspace_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		int pic = "3".equals(((WorkSpaceItem) list.getAdapter().getItem(0)).getType()) ? 0 : 1;
		View row = list.getAdapter().getView(pic, list.getAdapter().getView(1 - pic, null, list), list);
		row.findViewById(R.id.imageView).performClick();
		row.findViewById(R.id.relativelayout1).performClick();
		assertNull(shadowOf(ws).getNextStartedActivity());
	}

	@Test
	public void picksPictureFromGalleryCroppedAndFromCamera() throws Exception {
		Gallery.picture = png(new File(app().getExternalFilesDir(null), "DCIM/g.png").getPath(), 0xFF33AA33).getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		SelectPictureActivity s = start(SelectPictureActivity.class, new Intent());
		GridView grid = (GridView) s.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv).performClick();
		s.findViewById(R.id.btn_ok).performClick();
		Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(out.getPath(), 0xFF000000);
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), shadowOf(s).getResultIntent().getStringExtra("selectedpicPath"));

		SelectPictureActivity cam = start(SelectPictureActivity.class, new Intent().putExtra("needcut", false));
		GridView g = (GridView) cam.findViewById(R.id.gridview);
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		Intent shot = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(photo.getPath(), 0xFF0000FF);
		shadowOf(cam).receiveResult(shot, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), shadowOf(cam).getResultIntent().getStringExtra("selectedpicPath"));
	}

	@Test
	public void failedUploadIsKeptAndRetriedAtNextStart() throws Exception {
		File sound = new File(app().getCacheDir(), "s" + System.nanoTime() + ".m4a");
		File image = new File(app().getCacheDir(), "i" + System.nanoTime() + ".png");
		final String key = UploadManager.getFileSavePath("2"), imageKey = UploadManager.getFileSavePath("3");
		UploadManager.uploadInBackground(key, sound.getPath(), "2");
		UploadManager.uploadInBackground(imageKey, image.getPath(), "3");
		waitFor(() -> RingDbHelper.getInstance(app()).getIdsByStatus("11").length == 2
				&& DownloadStatusCache.getInstance(app()).getDownItem(key) == null
				&& DownloadStatusCache.getInstance(app()).getDownItem(imageKey) == null);

		Files.write(sound.toPath(), DlSupport.bytes(3000));
		Files.write(image.toPath(), DlSupport.bytes(2000));
		DlSupport.reset(); // the app starts again
		assertEquals("2", DownloadStatusCache.getInstance(app()).getDownItem(key).getFileType());
		DownloadManager.getInstance(app()).restoreTasks();
		waitFor(() -> RingApi.isUrlReachable(AppConfig.resourceBaseUrl + key) && RingApi.isUrlReachable(AppConfig.resourceBaseUrl + imageKey));
		waitFor(() -> RingDbHelper.getInstance(app()).getIdsByStatus("11").length == 0);
		assertArrayEquals(Files.readAllBytes(sound.toPath()), fetch(AppConfig.resourceBaseUrl + key));
		assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(AppConfig.resourceBaseUrl + imageKey));
	}

	/** An upload without its file stops with the data-error message. */
	@Test
	public void uploadWithoutFileShowsDataError() throws Exception {
		UploadManager.doUpload(UploadManager.getFileSavePath("3"), null, "3");
		waitFor(() -> app().getString(R.string.data_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadReportFailureShowsServerMessage() throws Exception {
		login();
		DownloadItem record = new DownloadItem();
		record.setTaskId("2024/01/01/11");
		record.setPublishType("1");
		record.setUploadId("no-such-ring");
		DownloadStatusCache.getInstance(app()).addDownItem(record);
		UploadManager.onUploadSuccess(record.getTaskId(), "", "1");
		waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(DownloadStatusCache.getInstance(app()).getDownItem(record.getTaskId()));
	}

	@Test
	public void publishFailureShowsServerMessageAndStays() throws Exception {
		login();
		File sound = video(), cover = png(RingApi.imagesPath + "s.png", 0xFF888888);
		final PublishRingActivity a = start(PublishRingActivity.class, new Intent().putExtra("publishtype", "2")
				.putExtra("ringid", "gone").putExtra("soundfilename", sound.getPath()).putExtra("iconpath", cover.getPath()));
		((EditText) a.findViewById(R.id.et_content)).setText("answer");
		a.findViewById(R.id.btn_publish).performClick();
		waitFor(() -> "该求铃已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void pictureScreenRefusesEmptyPublish() throws Exception {
		PublishPicActivity a = start(PublishPicActivity.class, new Intent());
		a.findViewById(R.id.publish_pic_send).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.publish_pic_need), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
