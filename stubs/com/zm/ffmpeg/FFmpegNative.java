// Stand-in for the app's JNI ffmpeg (com.zm.ffmpeg.FFmpegNative): runs Debian's ffmpeg binary
// and returns its exit code (0 = success), as the native calls did. The child process does not read the JVM's hosts
// setting, so each URL argument goes to it with the address the JVM's own resolver gives for its host.
package com.zm.ffmpeg;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegNative {
	/** Seconds each picture stays on screen in a slideshow. */
	static final int SECONDS_PER_IMAGE = 3;
	private static final Pattern URL_HOST = Pattern.compile("^(https?://)([^/:?#]+)");

	/** Runs the command line argv (argv[0] is "ffmpeg"). */
	public int zm_audcoder(int argc, String[] argv) {
		return run(Arrays.asList(argv).subList(0, argc));
	}

	/**
	 * Makes a slideshow video: files[0] is the output, files[1] a scratch file, files[2..] the
	 * pictures in order.
	 */
	public int avcodec_concat_img(int count, String[] files) {
		try {
			File list = new File(files[1] + ".txt");
			FileWriter w = new FileWriter(list);
			for (int i = 2; i < count; i++) {
				w.write("file '" + new File(files[i]).getAbsolutePath() + "'\nduration " + SECONDS_PER_IMAGE + "\n");
			}
			if (count > 2) {
				w.write("file '" + new File(files[count - 1]).getAbsolutePath() + "'\n");
			}
			w.close();
			int ret = run(Arrays.asList("ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", list.getPath(),
					"-vf", "scale=480:480,fps=25,format=yuv420p", "-vcodec", "libx264", files[0]));
			list.delete();
			return ret;
		} catch (Exception e) {
			return -1;
		}
	}

	private static int run(List<String> argv) {
		try {
			List<String> cmd = new ArrayList<String>();
			for (String arg : argv) {
				Matcher url = URL_HOST.matcher(arg);
				if (url.find()) {
					arg = url.replaceFirst("$1" + InetAddress.getByName(url.group(2)).getHostAddress());
				}
				cmd.add(arg);
			}
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			p.getOutputStream().close();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[8192];
			while (in.read(buf) > 0) {
			}
			return p.waitFor();
		} catch (Exception e) {
			return -1;
		}
	}
}
