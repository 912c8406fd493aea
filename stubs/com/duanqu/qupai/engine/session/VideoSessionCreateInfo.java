// Stand-in for the Qupai SDK's recording session settings
// (com.duanqu.qupai.engine.session.VideoSessionCreateInfo).
package com.duanqu.qupai.engine.session;

import java.io.Serializable;

public class VideoSessionCreateInfo implements Serializable {
	/** Seconds. */
	public float durationLimit;
	public float durationMin;
	public MovieExportOptions exportOptions;
	public int beautyProgress;
	public boolean beautySkinOn;
	public boolean beautySkinViewOn;
	public int cameraFacing;
	public int videoWidth;
	public int videoHeight;
	public float captureHeight;
	public boolean flashLightOn;
	public boolean timelineTimeIndicator;

	/** Builder. */
	public static class a {
		private final VideoSessionCreateInfo i = new VideoSessionCreateInfo();

		public a setOutputDurationLimit(float v) { i.durationLimit = v; return this; }
		public a setOutputDurationMin(float v) { i.durationMin = v; return this; }
		public a setMovieExportOptions(MovieExportOptions v) { i.exportOptions = v; return this; }
		public a setBeautyProgress(int v) { i.beautyProgress = v; return this; }
		public a setBeautySkinOn(boolean v) { i.beautySkinOn = v; return this; }
		public a setBeautySkinViewOn(boolean v) { i.beautySkinViewOn = v; return this; }
		public a setCameraFacing(int v) { i.cameraFacing = v; return this; }
		public a setVideoSize(int w, int h) { i.videoWidth = w; i.videoHeight = h; return this; }
		public a setCaptureHeight(float v) { i.captureHeight = v; return this; }
		public a setFlashLightOn(boolean v) { i.flashLightOn = v; return this; }
		public a setTimelineTimeIndicator(boolean v) { i.timelineTimeIndicator = v; return this; }
		public VideoSessionCreateInfo build() { return i; }
	}
}
