package com.evletix.originalring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The video players of the preview and detail screens, on a stand-in media player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
	private static final String URL = "http://127.0.0.1:8080/v.mp4", GONE = "http://127.0.0.1:8080/gone.mp4";
	private Activity a;
	private ImageView button;

	@Before
	public void setUp() {
		a = Robolectric.setupActivity(Activity.class);
		button = new ImageView(a);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(8000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(GONE), new IOException("unreachable"));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 240);
		});
		VideoPlayUtil_bak.mediaPlayer = null;
	}

	@Test
	public void surfacePlayerKeepsTheWindowsBrightness() throws Exception {
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		lp.screenBrightness = 0.8f;
		a.getWindow().setAttributes(lp);
		SurfaceView sv = new SurfaceView(a);
		VideoPlayUtil p = new VideoPlayUtil(a, sv, new SeekBar(a), null); // no play button given
		p.setUrl(URL);
		p.surfaceCreated(sv.getHolder());
		p.play();
		waitFor(() -> p.mediaPlayer != null && p.mediaPlayer.isPlaying());
		shadowOf(p.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		waitFor(() -> ReflectionHelpers.getField(p, "controlsEnabled"));
		assertEquals(0.8f, a.getWindow().getAttributes().screenBrightness, 0.01f);
		p.onTopScroll(0); // shrinks the video; no scroll view to take up
		assertTrue(sv.getLayoutParams().height < 240);
	}

	@Test
	public void aVideoThatCantBePreparedGivesThePlayButtonBack() throws Exception {
		SurfaceView sv = new SurfaceView(a);
		VideoPlayUtil p = new VideoPlayUtil(a, sv, new SeekBar(a), null);
		p.setPlayButton(button);
		p.setUrl(GONE);
		p.play(); // no surface yet: after ten seconds it gives up
		waitFor(() -> button.isClickable());
		p.surfaceCreated(sv.getHolder());
		p.play();
		assertFalse(button.isClickable());
		waitFor(() -> button.isClickable() && button.getVisibility() == View.VISIBLE);
		assertNull(p.mediaPlayer);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		ImageView button2 = new ImageView(a);
		TextureView tv = new TextureView(a);
		VideoPlayUtil_bak b = new VideoPlayUtil_bak(a, tv, new SeekBar(a), null);
		b.setPlayButton(button2);
		b.setVideoUrl(GONE);
		tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
		b.play();
		waitFor(() -> button2.isClickable() && button2.getVisibility() == View.VISIBLE);
		assertNull(VideoPlayUtil_bak.mediaPlayer);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void leavingWhileTheSurfaceIsAwaitedCrashesNothing() throws Exception {
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		SurfaceView sv = new SurfaceView(a);
		VideoPlayUtil p = new VideoPlayUtil(a, sv, new SeekBar(a), null);
		p.setPlayButton(button);
		p.setUrl(URL);
		p.play();
		waitFor(() -> p.mediaPlayer != null); // the player waits for the surface, which comes and goes
		p.surfaceCreated(sv.getHolder());
		p.surfaceDestroyed(sv.getHolder());
		TextureView tv = new TextureView(a);
		VideoPlayUtil_bak b = new VideoPlayUtil_bak(a, tv, new SeekBar(a), null);
		b.setPlayButton(new ImageView(a));
		b.setVideoUrl(URL);
		b.play();
		waitFor(() -> VideoPlayUtil_bak.mediaPlayer != null);
		tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
		tv.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
		Thread.sleep(10500);
		Thread.setDefaultUncaughtExceptionHandler(old);
		assertNull(crash[0]);
	}

	@Test
	public void texturePlayerKeepsOnePlayer() throws Exception {
		TextureView tv = new TextureView(a);
		VideoPlayUtil_bak b = new VideoPlayUtil_bak(a, tv, new SeekBar(a), null);
		b.setPlayButton(button);
		b.setVideoUrl(URL);
		tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
		b.play();
		waitFor(() -> VideoPlayUtil_bak.mediaPlayer != null && VideoPlayUtil_bak.mediaPlayer.isPlaying());
		MediaPlayer first = VideoPlayUtil_bak.mediaPlayer;
		shadowOf(first).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		b.play(); // again while it buffers
		assertTrue(b.isPlaying());
		Thread.sleep(200);
		assertSame(first, VideoPlayUtil_bak.mediaPlayer);
		b.onTopScroll(0); // scrolled up: the video shrinks
		b.onTopScroll(1); // and grows back by scaling
		assertTrue((float) ReflectionHelpers.getField(tv.getAnimation(), "mToY") > 1f);
		b.setVideoUrl(URL); // another ring's video
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
