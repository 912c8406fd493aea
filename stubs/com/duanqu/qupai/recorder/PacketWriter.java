// Stand-in for the Qupai SDK's muxer (com.duanqu.qupai.recorder.PacketWriter): collects the
// encoder's packets and, at the end of the stream, writes them into the mp4 with ffmpeg. H.264
// packets (the encoder gave its config) are copied; packets of a raw encoder are NV21 frames,
// encoded at the rate they were recorded.
package com.duanqu.qupai.recorder;

import com.zm.ffmpeg.FFmpegNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketWriter {
	private final String outPath;
	private final File raw;
	private FileOutputStream out;
	private int width, height, frames;
	private byte[] config;
	private long lastPtsUs;
	private int result = -1;

	public PacketWriter(String outPath) throws IOException {
		this.outPath = outPath;
		new File(outPath).getAbsoluteFile().getParentFile().mkdirs();
		raw = new File(outPath + ".raw");
		out = new FileOutputStream(raw);
	}

	public void configure(int width, int height, byte[] csd) {
		this.width = width;
		this.height = height;
		if (csd != null && config == null) {
			config = csd;
			write(ByteBuffer.wrap(csd), csd.length, 0, 0, true, false);
			frames--;
		}
	}

	public void write(ByteBuffer data, int size, int offset, long ptsUs, boolean key, boolean last) {
		try {
			ByteBuffer b = data.duplicate();
			b.limit(offset + size).position(offset);
			out.getChannel().write(b);
			frames++;
			lastPtsUs = ptsUs;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeEOS() {
		try {
			out.close();
		} catch (IOException e) {
		}
		String in = config != null ? "-f h264 -i " + raw + " -c copy"
				: String.format("-f rawvideo -pix_fmt nv21 -s %dx%d -framerate %.3f -i %s -c:v libx264 -pix_fmt yuv420p",
						width, height, frames * 1e6 / (lastPtsUs + 1e6 / 30), raw);
		String[] argv = ("ffmpeg -y " + in + " " + outPath).split(" ");
		result = new FFmpegNative().zm_audcoder(argv.length, argv);
	}

	/** ffmpeg's exit code, 0 when the file was written. */
	public int getResult() {
		return result;
	}

	public void dispose() {
		raw.delete();
	}
}
