package com.zm.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.evletix.originalring.utils.RingApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The ffmpeg steps on files made for the run: music looped under a video, videos joined, a watermark, a cut. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FFmpegTest.Retriever.class)
public class FFmpegTest {
	private File dir;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(RingApi.rootDir, "ff");
		dir.mkdirs();
	}

	@Test
	public void musicShorterThanTheVideoIsLoopedUnderIt() {
		FFmpegMainActivity a = Robolectric.buildActivity(FFmpegMainActivity.class).get();
		String video = video("video.mp4", "160x120", 6);
		String out = new File(dir, "out.mp4").getPath();
		assertEquals(0, a.doMerge_aus(ff("music.mp3", "-f lavfi -i sine=duration=2"), video, dir.getPath(), out, 0));
		assertEquals(6, Double.parseDouble(probe("a", "duration", out)), 0.5); // three plays of the music
		// an m4a can't be looped into the mp3: it goes under the video once
		assertEquals(0, a.doMerge_aus(ff("music.m4a", "-f lavfi -i sine=duration=2 -c:a aac"), video, dir.getPath(), out, 0));
		assertNotEquals(0, a.doMerge_aus(new File(dir, "gone.mp3").getPath(), video, dir.getPath(), out, 0));
	}

	@Test
	public void videosAreJoinedAndWatermarked() {
		String a = video("a.mp4", "320x240", 2), b = video("my clip.mp4", "320x240", 3), out = new File(dir, "ab.mp4").getPath();
		assertEquals(0, FFmpegSperate.compoundVideo(Arrays.asList(a, b), out));
		assertEquals(5, Double.parseDouble(probe("v", "duration", out)), 0.2);
		String logo = video("logo.mp4", "64x48", 2), marked = new File(dir, "marked.mp4").getPath();
		assertEquals(0, FFmpegSperate.addWaterMark(logo, a, marked));
		assertEquals("320x240", probe("v", "width,height", marked).replace(',', 'x'));
	}

	@Test
	public void namesWithSpacesAreGivenBack() {
		String music = ff("my music.mp3", "-f lavfi -i sine=duration=2"), video = video("my video.mp4", "160x120", 3);
		FFmpegSperate.Combine_Video_Audio(music, video, dir.getPath(), new File(dir, "merged.mp4").getPath(), false);
		FFmpegSperate.begin_Combine_Video_Audio();
		assertTrue(new File(dir, "merged.mp4").exists());
		assertTrue(new File(music).exists() && new File(video).exists());
		assertEquals(0, FFmpegSperate.cutVideo(video, new File(dir, "cut.mp4").getPath(), "1", "1"));
		assertTrue(new File(video).exists());
	}

	private String video(String name, String size, int seconds) {
		return ff(name, "-f lavfi -i testsrc=size=" + size + ":rate=25 -t " + seconds + " -c:v libx264 -pix_fmt yuv420p");
	}

	private String ff(String name, String args) {
		String p = new File(dir, name).getPath();
		run(("ffmpeg -loglevel error -y " + args).split(" "), p);
		return p;
	}

	/** A field of the file's first audio ("a") or video ("v") stream, e.g. its duration. */
	private static String probe(String stream, String fields, String path) {
		return run(("ffprobe -v error -select_streams " + stream + ":0 -show_entries stream=" + fields + " -of csv=p=0").split(" "), path);
	}

	private static String run(String[] cmd, String path) {
		try {
			List<String> argv = new ArrayList<String>(Arrays.asList(cmd));
			argv.add(path);
			Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
			p.getOutputStream().close();
			String out = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
			assertEquals(out, 0, p.waitFor());
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The phone's media framework: it reads the length of a file that is there. */
	@Implements(MediaMetadataRetriever.class)
	public static class Retriever {
		private String path;

		@Implementation
		protected void setDataSource(String path, Map<String, String> headers) {
			this.path = path;
		}

		@Implementation
		protected String extractMetadata(int key) {
			return !new File(path).exists() ? null
					: "" + Math.round(1000 * Double.parseDouble(run("ffprobe -v error -show_entries format=duration -of csv=p=0".split(" "), path)));
		}

		@Implementation
		protected void release() {
		}
	}
}
