package com.evletix.originalring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.utils.GlobalSettings;
import com.evletix.originalring.R;
import com.evletix.originalring.Tabs;
import com.evletix.originalring.model.FrameItem;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.VideoPlayUtil;
import com.evletix.originalring.video.RangeSeekBar;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;
import com.evletix.stub.backend.BackendServer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Making a ring (record, pick, edit video, MV from pictures and its frame list, sound), on media made for the run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's bitmaps
@Config(shadows = MakeRingTest.ProbingRetriever.class)
public class MakeRingTest {
	private static final int FRAME = 480 * 480 * 3 / 2;
	private File made;
	private String ringid = "d42", otherpid = "u7";

	@Before
	public void setUp() {
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
				ms((String) ReflectionHelpers.getField(ds, "dataSource")), 0));
		Media.rows.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ReflectionHelpers.setStaticField(ActivityStack.class, "instance", null);
		ReflectionHelpers.setStaticField(RingUtils.class, "toast", null);
		MainActivity.mSystemBarTintManager = new SystemBarTintManager(Robolectric.setupActivity(Activity.class)); // as the tab host leaves it
		made = new File(RingApi.rootDir, "made");
		made.mkdirs();
	}

	@Test
	public void chooserPassesThePublishContextOn() {
		SelectPublishActivity a = start(chooser(8));
		View page = a.getSupportFragmentManager().getFragments().get(0).getView();
		int[] ids = { R.id.textView, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(i < 4, page.findViewById(ids[i]).isClickable()); // a demand reply: video, sound, MV, self
		}
		page.findViewById(R.id.textView1).performClick();
		assertContext(next(a), RecordAudioActivity.class);
		page.findViewById(R.id.textView2).performClick();
		Intent mv = next(a);
		assertContext(mv, SelectMorePictureActivity.class);
		assertEquals(30, mv.getIntExtra("num", 0));
	}

	@Test
	public void recorderShowsTheLicenceRefusal() {
		SelectPublishActivity a = start(new Intent(app(), SelectPublishActivity.class));
		a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.textView).performClick();
		Intent rec = next(a);
		assertEquals(VideoActivity.class.getName(), rec.getComponent().getClassName());
		VideoActivity v = start(rec);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("趣拍授权失败", shadowOf(d).getMessage().toString());
		assertNull(ReflectionHelpers.getField(v, "camera"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v).getResultCode());
	}

	@Test
	public void recorderBehindTheCheckHandsTheFileToTheEditor() throws Exception {
		SelectPublishActivity a = start(chooser(2));
		VideoActivity v = recorder(a, R.id.textView3); // self: front camera
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera cam = ReflectionHelpers.getField(v, "camera");
		int[] shown = { 0 };
		Button record = ReflectionHelpers.getField(v, "recordButton");
		frame(cam, shown);
		idle();
		record.performClick();
		for (int i = 0; i < 75; i++) { // 2.5 s at 30 frames a second
			frame(cam, shown);
			Thread.sleep(33);
			idle();
		}
		record.performClick();
		waitFor(() -> {
			frame(cam, shown);
			return v.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(v).getResultIntent());
		Intent edit = next(a);
		assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
		String video = edit.getStringExtra("videofilename");
		assertEquals(RingApi.videoPath + "/record_video.mp4", video);
		long recorded = new com.duanqu.qupai.editor.a(shadowOf(v).getResultIntent()).getDuration();
		assertTrue(recorded >= 2000);
		assertEquals(recorded, ms(video), 100);
		assertEquals("video", streams(video));
		assertEquals("4", edit.getStringExtra("publishtype"));
		assertEquals(recorded / 1000, edit.getIntExtra("total_during", 0));
	}

	@Test
	public void aLocalVideoPublishedFromTheSquareLandsOnTopOfTheSquare() throws Exception {
		DlSupport.reset();
		DlSupport.login();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SquareActivity square = (SquareActivity) Tabs.open(main.get(), 0);
		ListView feed = ((PullToRefreshListView) square.findViewById(R.id.square_lable_list)).getRefreshableView();
		Tabs.open(main.get(), 1);
		main.pause();
		String video = video("local", 6, 2);
		Media.add("video", "_data", video, "duration", ms(video));
		square.showPublishDialog();
		SelectPublishActivity chooser = start(next(square));
		chooser.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.textView5).performClick();
		LocalVideoActivity local = start(next(chooser));
		ListView list = (ListView) local.findViewById(R.id.local_video_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent edit = next(local);
		assertEquals(video, edit.getStringExtra("videofilename"));
		assertEquals(ms(video), edit.getIntExtra("total_during", 0));
		EditVideoActivity e = editor(edit);
		waitFor(() -> ((LinearLayout) e.findViewById(R.id.ll_cut_range)).getChildCount() > 0);
		PublishRingActivity p = start(cut(e));
		String memo = "local " + System.nanoTime();
		((android.widget.EditText) p.findViewById(R.id.et_content)).setText(memo);
		p.findViewById(R.id.btn_publish).performClick();
		waitFor(p::isFinishing);
		assertTrue(e.isFinishing() && local.isFinishing() && chooser.isFinishing());
		main.resume(); // back on the tabs: the square, its feed reloaded
		assertEquals(0, main.get().getTabHost().getCurrentTab());
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1
				&& memo.equals(((RingItem) feed.getAdapter().getItem(1)).getRingMemo()));
	}

	@Test
	public void editorCutsTheRangeAndMixesTheChosenMusic() throws Exception {
		demand();
		String video = video("tocut", 10, 2);
		String music = tone("music", 4);
		DlSupport.upload("2024/01/01/d.mp3", java.nio.file.Files.readAllBytes(new File(music).toPath()));
		Media.add("audio", "_id", 1, "title", "拍子", "artist", "<unknown>", "duration", ms(music), "_data", music);
		EditVideoActivity e = editor(chooser(8).putExtra("videofilename", video));
		LinearLayout range = (LinearLayout) e.findViewById(R.id.ll_cut_range);
		waitFor(() -> range.getChildCount() > 0);
		RangeSeekBar<?> bar = (RangeSeekBar<?>) range.getChildAt(0);
		drag(bar, 0, 0.2);
		drag(bar, 1, 0.7);
		assertEquals("00:05", ((TextView) e.findViewById(R.id.editvideo_totletime)).getText().toString());

		e.chooseMusicOnPress(null);
		Intent pick = next(e);
		BgMusicCombineActivity m = start(pick);
		ListView online = (ListView) m.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.new_lv);
		waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() > 1);
		assertEquals("原创音频", online.getAdapter().getItem(0)); // the backend's dub tag, then its tracks
		assertTrue(online.getAdapter().getItem(1) instanceof RingItem);
		m.mPager.setCurrentItem(1);
		View localPage = m.getSupportFragmentManager().getFragments().get(1).getView();
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		ListView local = (ListView) localPage.findViewById(R.id.new_lv);
		waitFor(() -> local.getAdapter() != null && local.getAdapter().getCount() == 1);
		View row = local.getAdapter().getView(0, null, local);
		assertEquals("未知歌手  00:04", ((TextView) row.findViewById(R.id.bg_music_info)).getText().toString());
		online.getAdapter().getView(1, null, online).performClick(); // the online track, mixed by ffmpeg from its URL
		assertTrue(m.isFinishing());
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		assertEquals("配乐一", ((TextView) e.findViewById(R.id.tv_bg_music_name)).getText().toString());

		Intent publish = cut(e);
		assertContext(publish, PublishRingActivity.class);
		assertTrue(publish.getBooleanExtra("haveMusicCombine", false));
		assertEquals(5, publish.getIntExtra("during_seconds", 0));
		assertEquals(5000, ms(publish.getStringExtra("videofilename")), 300);
		String out = published(publish);
		assertEquals(5000, ms(out), 300);
		assertEquals("audio,1 video", streams(out)); // the mono music, not the video's own stereo sound
	}

	@Test
	public void mvFromPicturesGetsItsFramesAndMusic() throws Exception {
		demand();
		for (int i = 0; i < 2; i++) {
			String pic = new File(made, "pic" + i + ".jpg").getPath();
			ff("-f lavfi -i testsrc=size=" + (640 - 300 * i) + "x427 -frames:v 1 " + pic);
			Media.add("images", "_data", pic);
		}
		File frames = new File(RingApi.mvFramesPath, "heart");
		frames.mkdirs();
		java.nio.file.Files.write(new File(frames, "MVINI").toPath(),
				"{\"fname\":\"心形\",\"fpic\":\"heart.png\",\"framsp\":\"a.png|b.png\"}".getBytes("UTF-8"));
		SelectMorePictureActivity s = start(chooser(8).setClass(app(), SelectMorePictureActivity.class).putExtra("num", 30));
		GridView grid = (GridView) s.findViewById(R.id.gridview);
		for (int i = 1; i <= 2; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.check).performClick();
		}
		s.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent edit = next(s);
		assertContext(edit, EditVideoActivity.class);
		assertTrue(edit.getBooleanExtra("isMV", false));
		String slideshow = edit.getStringExtra("videofilename");
		assertEquals(6000, ms(slideshow), 300); // 3 s a picture

		EditVideoActivity e = editor(edit);
		assertEquals(View.GONE, e.findViewById(R.id.navigation).getVisibility());
		RecyclerView strip = (RecyclerView) e.findViewById(R.id.mv_recyclerview);
		waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
		Intent publish = cut(e);
		assertContext(publish, PublishRingActivity.class);
		assertEquals(slideshow, publish.getStringExtra("videofilename"));
		String out = published(publish);
		assertEquals(6000, ms(out), 300);
		assertEquals("audio,1 video", streams(out));
	}

	@Test
	public void picturesLeaveTheStripWithoutTouchingOtherChecks() throws Exception {
		for (int i = 0; i < 2; i++) {
			String pic = new File(made, "strip" + i + ".jpg").getPath();
			ff("-f lavfi -i testsrc=size=64x64 -frames:v 1 " + pic);
			Media.add("images", "_data", pic);
		}
		SelectMorePictureActivity s = start(chooser(8).setClass(app(), SelectMorePictureActivity.class).putExtra("num", 30));
		GridView grid = (GridView) s.findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(1, null, grid);
		cell.findViewById(R.id.check).performClick();
		grid.getAdapter().getView(2, cell, grid).findViewById(R.id.check).performClick(); // the cell scrolled to the next picture
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv).performClick();
		shadowOf(s).receiveResult(next(s), Activity.RESULT_OK, null); // and a photo from the camera
		GridView strip = (GridView) s.findViewById(R.id.horizontallistview);
		strip.getAdapter().getView(2, null, strip).performClick(); // the photo leaves the strip
		strip.getAdapter().getView(0, null, strip).performClick(); // and the first picture
		idle();
		assertEquals(1, strip.getAdapter().getCount());
		assertTrue(cell.findViewById(R.id.check).isSelected()); // the picture it shows is still picked
	}

	@Test
	public void framesGotWhileAwayShowWhenTheStripComesBack() throws Exception {
		new File(RingApi.filesDir).mkdirs();
		ff("-f lavfi -i sine=duration=3 -c:a aac " + RingApi.filesDir + "normal.m4a"); // the MV's default music
		EditVideoActivity e = editor(chooser(8).putExtra("isMV", true).putExtra("videofilename", video("mv", 2, 1)));
		RecyclerView strip = (RecyclerView) e.findViewById(R.id.mv_recyclerview);
		waitFor(() -> strip.getAdapter() != null);
		int tiles = strip.getAdapter().getItemCount();
		File frame = new File(RingApi.mvFramesPath, "star" + System.nanoTime());
		frame.mkdirs();
		java.nio.file.Files.write(new File(frame, "MVINI").toPath(),
				"{\"fname\":\"星\",\"fpic\":\"star.png\",\"framsp\":\"a.png\"}".getBytes("UTF-8"));
		android.support.v4.app.Fragment frames = e.getSupportFragmentManager().findFragmentById(R.id.mv_frames);
		try {
			e.getSupportFragmentManager().beginTransaction().detach(frames).commitNow();
			e.getSupportFragmentManager().beginTransaction().attach(frames).commitNow();
			waitFor(() -> strip.getAdapter().getItemCount() == tiles + 1);
		} finally { // the other MV tests count the frames
			new File(frame, "MVINI").delete();
			frame.delete();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theMoreTileListsTheServicesFramesAndPreviewsThem() throws Exception {
		new File(RingApi.filesDir).mkdirs();
		ff("-f lavfi -i sine=duration=3 -c:a aac " + RingApi.filesDir + "normal.m4a"); // the MV's default music
		EditVideoActivity e = editor(chooser(8).putExtra("isMV", true).putExtra("videofilename", video("mv", 2, 1)));
		RecyclerView strip = (RecyclerView) e.findViewById(R.id.mv_recyclerview);
		waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null);
		strip.findViewHolderForAdapterPosition(0).itemView.performClick();
		PhotoFrameListActivity list = start(next(e));
		ListView frames = (ListView) list.findViewById(R.id.list);
		waitFor(() -> frames.getAdapter().getCount() == 2); // the operator's free and priced frames
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { // the decoded clip's size
			ReflectionHelpers.setField(shadow, "videoWidth", 160);
			ReflectionHelpers.setField(shadow, "videoHeight", 120);
		});
		for (int i = 0; i < 2; i++) {
			FrameItem frame = (FrameItem) frames.getAdapter().getItem(i);
			frames.getAdapter().getView(i, null, frames).findViewById(R.id.imageView).performClick();
			ShowVideoActivity s = start(next(list));
			SurfaceView sv = (SurfaceView) s.findViewById(R.id.ringdetail_videoview);
			for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
				cb.surfaceCreated(sv.getHolder());
			}
			s.findViewById(R.id.ringdetail_controliv).performClick();
			VideoPlayUtil player = ReflectionHelpers.getField(s, "player");
			waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
			assertEquals(frame.getVideoUrl(), ReflectionHelpers.getField(shadowOf(player.mediaPlayer).getDataSource(), "dataSource"));
			Button button = (Button) s.findViewById(R.id.button1);
			assertEquals("0".equals(frame.getPrice()) ? "下载" : "解锁", button.getText().toString());
			if (!"0".equals(frame.getPrice())) {
				button.performClick();
				assertEquals("需要" + frame.getPrice() + "朵玫瑰",
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView4)).getText().toString());
			}
		}
		list.findViewById(R.id.btn_back).performClick();
		assertTrue(list.isFinishing());

		Map<String, Object> operator = (Map<String, Object>) System.getProperties().get("evletix.backend.data");
		Object offered = operator.put("frames", new ArrayList<Object>());
		try {
			strip.findViewHolderForAdapterPosition(0).itemView.performClick();
			PhotoFrameListActivity none = start(next(e));
			TextView head = (TextView) none.findViewById(R.id.list_head);
			waitFor(() -> head.getVisibility() == View.VISIBLE);
			assertEquals("暂无数据", head.getText().toString());
		} finally {
			operator.put("frames", offered);
		}
	}

	@Test
	public void recordedSoundIsCutForPublishing() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				try {
					Thread.sleep(len / 88); // 44100 samples of 2 bytes a second
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < len / 2; i++) {
					short v = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
					b[off + 2 * i] = (byte) v;
					b[off + 2 * i + 1] = (byte) (v >> 8);
				}
				return len;
			}
		});
		RecordAudioActivity r = start(chooser(8).setClass(app(), RecordAudioActivity.class));
		Button record = (Button) r.findViewById(R.id.record_audio_btn);
		record.performClick();
		Thread.sleep(2500);
		record.performClick();
		Intent edit = next(r);
		assertContext(edit, EditSoundActivity.class);
		String wav = edit.getStringExtra("soundfilename");
		assertTrue(ms(wav) > 1500 && ms(wav) < 2700); // what the microphone gave in those 2.5 s
		EditSoundActivity e = start(edit);
		e.onNext(null);
		waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
		Intent publish = next(e);
		assertContext(publish, PublishRingActivity.class);
		String mp3 = publish.getStringExtra("soundfilename");
		assertTrue(mp3.endsWith(".mp3"));
		assertEquals(ms(wav), ms(mp3), 100);
		assertEquals(ms(wav) / 1000, publish.getIntExtra("during_seconds", 0));
	}

	// ---- rules

	@Test
	public void aRangeUnderFiveSecondsIsNotCut() throws Exception {
		EditVideoActivity e = editor(chooser(8).putExtra("videofilename", video("short", 4, 2)));
		waitFor(() -> ((LinearLayout) e.findViewById(R.id.ll_cut_range)).getChildCount() > 0);
		e.onCut(null);
		idle();
		assertEquals("视频不能短于5秒", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void theBarFollowsPlayPastTheMiddleOfALongRange() throws Exception {
		String p = new File(made, "long.mp4").getPath();
		ff("-f lavfi -i testsrc=size=64x64:rate=1 -t 60 -pix_fmt yuv420p " + p);
		EditVideoActivity e = editor(chooser(8).putExtra("videofilename", p));
		waitFor(() -> ((LinearLayout) e.findViewById(R.id.ll_cut_range)).getChildCount() > 0);
		((android.media.MediaPlayer) ReflectionHelpers.getField(e, "videoPlayer")).seekTo(50000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(50, ((android.widget.SeekBar) e.findViewById(R.id.editvideo_seekbar)).getProgress() / 1000);
	}

	@Test
	public void afterACutTheEditorPlaysAgainAndHoldsTheScreenOnlyInFront() throws Exception {
		EditVideoActivity e = editor(chooser(8).putExtra("videofilename", video("again", 6, 2)));
		waitFor(() -> ((LinearLayout) e.findViewById(R.id.ll_cut_range)).getChildCount() > 0);
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		cut(e); // the publish screen comes to the front
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(e);
		assertFalse(lock.isHeld());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(e); // back
		assertTrue(lock.isHeld());
		e.onPlayPressed(null);
		assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(e, "videoPlayer")).isPlaying());
	}

	@Test
	public void aRoomVideoGoesBackToTheRoomWithItsMusic() throws Exception {
		SelectPublishActivity chooser = start(room(R.id.chat_video_tv));
		assertEquals("4", chooser.getIntent().getStringExtra("publishtype"));
		EditVideoActivity e = editor(new Intent().putExtras(chooser.getIntent())
				.putExtra("videofilename", video("room", 6, 2)));
		waitFor(() -> ((LinearLayout) e.findViewById(R.id.ll_cut_range)).getChildCount() > 0);
		RingItem item = new RingItem();
		item.setRingName("room");
		item.setRingUrl(tone("roommusic", 4));
		e.chooseMusicOnPress(null);
		shadowOf(e).receiveResult(next(e), Activity.RESULT_OK,
				new Intent().putExtra("ringItem", (android.os.Parcelable) item));
		idle();
		e.onCut(null);
		waitFor(() -> chooser.isFinishing() && e.isFinishing() && roomGot().contains("/combine"));
		assertNull(shadowOf(e).getNextStartedActivity());
		String out = roomGot();
		assertEquals("audio,1 video", streams(out));
		assertEquals(6000, ms(out), 300);
	}

	@Test
	public void aRoomsCoverLeavesItsSoundInPlace() throws Exception {
		DlSupport.login();
		CreateRoomActivity room = start(new Intent(app(), CreateRoomActivity.class));
		room.findViewById(R.id.chat_music_tv).performClick();
		String sound = tone("roomsong", 2), cover = new File(made, "cover.png").getPath();
		ff("-f lavfi -i testsrc=size=64x64 -frames:v 1 " + cover);
		app().sendBroadcast(new Intent("get_room_resource").putExtra("soundfilename", sound));
		idle();
		room.findViewById(R.id.chose_pic).performClick();
		shadowOf(room).receiveResult(next(room), Activity.RESULT_OK, new Intent().putExtra("selectedpicPath", cover));
		assertEquals(sound, roomGot());
	}

	@Test
	public void theRecorderKeepsGoingUntilTheShortestLength() throws Exception {
		VideoActivity v = recorder(start(new Intent(app(), SelectPublishActivity.class)), R.id.textView);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // video: back camera
		Camera cam = ReflectionHelpers.getField(v, "camera");
		int[] shown = { 0 };
		frame(cam, shown);
		idle();
		Button record = ReflectionHelpers.getField(v, "recordButton");
		record.performClick();
		assertFalse(isOpen(((com.duanqu.qupai.recorder.EditorCreateInfo) ReflectionHelpers.getField(v, "info")).getOutputThumbnailPath()));
		frame(cam, shown);
		record.performClick();
		assertEquals("至少要录2秒", ShadowToast.getTextOfLatestToast());
		assertFalse(v.isFinishing());
		assertTrue((Boolean) ReflectionHelpers.getField(v, "recording"));
	}

	@Test
	public void aRoomSoundGoesBackToTheRoom() throws Exception {
		String wav = new File(made, "room.wav").getPath();
		ff("-f lavfi -i sine=frequency=330:duration=3 " + wav);
		SelectPublishActivity chooser = start(room(R.id.chat_music_tv));
		View page = chooser.getSupportFragmentManager().getFragments().get(0).getView();
		assertTrue(page.findViewById(R.id.textView1).isClickable()); // a room's sound: only the sound entry
		assertFalse(page.findViewById(R.id.textView).isClickable());
		EditSoundActivity e = start(new Intent(app(), EditSoundActivity.class).putExtras(chooser.getIntent())
				.putExtra("soundfilename", wav));
		e.onNext(null);
		waitFor(() -> chooser.isFinishing() && e.isFinishing() && roomGot().endsWith(".mp3"));
		assertNull(shadowOf(e).getNextStartedActivity());
		String out = roomGot();
		assertEquals(3000, ms(out), 100);
	}

	// ---- helpers

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private Intent chooser(int needshow) {
		return new Intent(app(), SelectPublishActivity.class).putExtra("needshow", needshow)
				.putExtra("publishtype", needshow == 2 ? "4" : "2").putExtra("ringid", ringid)
				.putExtra("otherpid", otherpid).putExtra("otherprice", 5).putExtra("otherpricetype", 2);
	}

	private void assertContext(Intent i, Class<?> target) {
		assertEquals(target.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("publishtype"));
		assertEquals(ringid, i.getStringExtra("ringid"));
		assertEquals(otherpid, i.getStringExtra("otherpid"));
		assertEquals(5, i.getIntExtra("otherprice", 0));
		assertEquals(2, i.getIntExtra("otherpricetype", 0));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent i) {
		try {
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, i).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
	}

	/** The editor with its video playing (the surface is there) and the players' lengths known. */
	private EditVideoActivity editor(Intent i) {
		EditVideoActivity e = start(i.setClass(app(), EditVideoActivity.class));
		SurfaceView sv = (SurfaceView) e.findViewById(R.id.video_surface);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		idle();
		return e;
	}

	/** Cuts in the editor; returns what it starts. */
	private Intent cut(EditVideoActivity e) throws InterruptedException {
		e.onCut(null);
		waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
		return next(e);
	}

	/** Publishes on the publish screen what the editor handed over; returns the published file as the square serves it. */
	private String published(Intent publish) throws Exception {
		PublishRingActivity p = start(publish);
		String memo = "made " + System.nanoTime();
		((android.widget.EditText) p.findViewById(R.id.et_content)).setText(memo);
		p.findViewById(R.id.btn_publish).performClick();
		waitFor(p::isFinishing);
		for (RingItem r : RingApi.loadSquareList(app(), 0, "0", "", "0", "", false, "")) {
			if (memo.equals(r.getRingMemo())) {
				assertEquals("5", r.getPrice()); // the demand's reward
				File f = new File(made, "published" + System.nanoTime() + ".mp4");
				waitFor(() -> RingApi.isUrlReachable(r.getRingUrl()));
				try (InputStream in = new java.net.URL(r.getRingUrl()).openStream()) {
					java.nio.file.Files.copy(in, f.toPath());
				}
				return f.getPath();
			}
		}
		throw new AssertionError(memo);
	}

	/** Someone asks for a ring (with a sound ring of theirs out already); then another user answers it. */
	private void demand() throws Exception {
		DlSupport.login();
		RingApi.publishRing(app(), "1", "2", "配乐一", "0", "1", "", "", "2024/01/01/c.png", "2024/01/01/d.mp3", "", "", "8");
		ringid = RingApi.publishRing(app(), "3", "4", "求一段视频", "5", "2", "", "", "", "", "", "", "0").get("rid");
		otherpid = com.evletix.originalring.model.Person.getPersonData(app()).getUserPid();
		DlSupport.login();
	}

	private static void drag(RangeSeekBar<?> bar, int thumb, double to) {
		float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
		float from = thumb == 0 ? r : r + w;
		float x = (float) (r + to * w);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Opens the recorder from the chooser's entry, behind the licence check. */
	private static VideoActivity recorder(SelectPublishActivity a, int entry) {
		new GlobalSettings(app()).saveGlobalItem("qupai.minisdk.auth.error.code", 200);
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			ci.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, ci);
		}
		a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(entry).performClick();
		return start(shadowOf(a).peekNextStartedActivityForResult().intent);
	}

	/** Whether this process holds the file open. */
	private static boolean isOpen(String path) throws Exception {
		String file = new File(path).getCanonicalPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (file.equals(fd.getCanonicalPath())) return true;
		}
		return false;
	}

	/** The camera fills its next buffer with a picture (moving bars) and hands it over. */
	private static void frame(Camera cam, int[] shown) {
		ShadowCamera sc = shadowOf(cam);
		List<byte[]> bufs = sc.getAddedCallbackBuffers();
		if (shown[0] >= bufs.size()) return;
		byte[] b = bufs.get(shown[0]);
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) ((i % 480) + shown[0] * 4);
		}
		shown[0]++;
		sc.invokePreviewCallback(b);
	}

	private String video(String name, int seconds, int channels) {
		String p = new File(made, name + ".mp4").getPath();
		ff("-f lavfi -i testsrc=size=320x240:rate=25 -f lavfi -i sine=frequency=300 -ac " + channels + " -t " + seconds
				+ " -c:v libx264 -g 25 -pix_fmt yuv420p -c:a aac " + p);
		return p;
	}

	private String tone(String name, int seconds) {
		String p = new File(made, name + ".m4a").getPath();
		ff("-f lavfi -i sine=frequency=660:duration=" + seconds + " -ac 1 -c:a aac " + p);
		return p;
	}

	private static String run(String cmd) {
		try {
			Process p = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start();
			p.getOutputStream().close();
			InputStream in = p.getInputStream();
			String out = new String(in.readAllBytes(), "UTF-8").trim();
			assertEquals(out, 0, p.waitFor());
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void ff(String args) {
		run("ffmpeg -loglevel error -y " + args);
	}

	private static int ms(String path) {
		if (path != null && path.startsWith("http://")) path = path.replaceFirst("//[^/:]+", "//127.0.0.1"); // the media player streams it
		else if (path == null || !new File(path).exists()) return 0;
		return (int) (1000 * Double.parseDouble(run("ffprobe -v error -show_entries format=duration -of csv=p=0 " + path)));
	}

	/** The streams of a file, e.g. "audio,1 video" (audio with its channels). */
	private static String streams(String path) {
		return run("ffprobe -v error -show_entries stream=codec_type,channels -of csv=p=0 " + path)
				.replaceAll(",\\s*$", "").replaceAll("video,?", "video").replace('\n', ' ').trim();
	}

	/** The phone's media framework on this host: it reads the length of real files. */
	@Implements(MediaMetadataRetriever.class)
	public static class ProbingRetriever {
		private String path;

		@Implementation
		protected void setDataSource(String path, Map<String, String> headers) {
			this.path = path;
		}

		@Implementation
		protected String extractMetadata(int key) {
			return key == MediaMetadataRetriever.METADATA_KEY_DURATION && ms(path) > 0 ? "" + ms(path) : null;
		}

		@Implementation
		protected void release() {
		}
	}

	/** A signed-in user's new room, its content picked with the given kind; returns what the room starts. */
	private static Intent room(int kind) throws Exception {
		DlSupport.login();
		CreateRoomActivity room = start(new Intent(app(), CreateRoomActivity.class));
		room.findViewById(kind).performClick();
		room.findViewById(R.id.chose_pic).performClick();
		return next(room);
	}

	/** The content the room screen got back. */
	private static String roomGot() {
		return ReflectionHelpers.getStaticField(CreateRoomActivity.class, "path");
	}

	/** The phone's media database: rows of videos, audio and pictures. */
	public static class Media extends ContentProvider {
		static final Map<String, List<Map<String, Object>>> rows = new HashMap<String, List<Map<String, Object>>>();

		static void add(String kind, Object... kv) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 0; i < kv.length; i += 2) {
				row.put((String) kv[i], kv[i + 1]);
			}
			rows.computeIfAbsent(kind, k -> new ArrayList<Map<String, Object>>()).add(row);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			List<Map<String, Object>> list = rows.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>());
			String[] cols = projection != null ? projection
					: list.isEmpty() ? new String[] { "_data" } : list.get(0).keySet().toArray(new String[0]);
			MatrixCursor c = new MatrixCursor(cols);
			for (Map<String, Object> r : list) {
				Object[] v = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					v[i] = r.get(cols[i]);
				}
				c.addRow(v);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle(); // a file handed to the camera is scanned: its own URI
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
}
