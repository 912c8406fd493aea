// Stand-in for the Qupai SDK's export options (com.duanqu.qupai.engine.session.MovieExportOptions):
// the encoder and muxer settings a recording is written with.
package com.duanqu.qupai.engine.session;

import java.io.Serializable;
import java.util.HashMap;

public class MovieExportOptions implements Serializable {
	public String videoProfile;
	public String videoPreset;
	public String videoTune;
	public int videoBitrate;
	public int videoRateCRF;
	public int outputVideoLevel;
	public final HashMap<String, String> muxerOptions = new HashMap<String, String>();

	/** Builder. */
	public static class a {
		private final MovieExportOptions o = new MovieExportOptions();

		public a setVideoProfile(String v) { o.videoProfile = v; return this; }
		public a setVideoBitrate(int v) { o.videoBitrate = v; return this; }
		public a setVideoPreset(String v) { o.videoPreset = v; return this; }
		public a setVideoRateCRF(int v) { o.videoRateCRF = v; return this; }
		public a setOutputVideoLevel(int v) { o.outputVideoLevel = v; return this; }
		public a setOutputVideoTune(String v) { o.videoTune = v; return this; }
		public a configureMuxer(String key, String value) { o.muxerOptions.put(key, value); return this; }
		public MovieExportOptions build() { return o; }
	}
}
