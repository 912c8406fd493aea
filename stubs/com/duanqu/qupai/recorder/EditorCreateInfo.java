// Stand-in for the Qupai SDK's recorder settings (com.duanqu.qupai.recorder.EditorCreateInfo):
// where the recording and its thumbnail go, and the session settings.
package com.duanqu.qupai.recorder;

import android.content.Intent;
import android.net.Uri;

import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

import java.io.File;
import java.io.Serializable;

public class EditorCreateInfo implements Serializable {
	public static final String EXTRA = "qupai.editor.create_info";
	private VideoSessionCreateInfo sessionCreateInfo;
	private transient Intent nextIntent;
	private int thumbnailWidth, thumbnailHeight;
	private String outputVideoPath;
	private String outputThumbnailPath;
	private long durationNano;

	/** The session client that the recorder reports to. */
	public static class SessionClient {
	}

	public void setSessionCreateInfo(VideoSessionCreateInfo info) { sessionCreateInfo = info; }
	public VideoSessionCreateInfo get_SessionCreateInfo() { return sessionCreateInfo; }
	public void setNextIntent(Intent intent) { nextIntent = intent; }
	public Intent getNextIntent() { return nextIntent; }
	public void setOutputThumbnailSize(int w, int h) { thumbnailWidth = w; thumbnailHeight = h; }
	public int getThumbnailWidth() { return thumbnailWidth; }
	public int getThumbnailHeight() { return thumbnailHeight; }
	public void setOutputVideoPath(String path) { outputVideoPath = path; }
	public String getOutputVideoPath() { return outputVideoPath; }
	public void setOutputThumbnailPath(String path) { outputThumbnailPath = path; }
	public String getOutputThumbnailPath() { return outputThumbnailPath; }
	public void setDurationNano(long nano) { durationNano = nano; }
	public long getDurationNano() { return durationNano; }

	public Uri getFileUri() {
		return Uri.fromFile(new File(outputVideoPath));
	}

	public void putExtra(Intent intent) {
		intent.putExtra(EXTRA, this);
	}
}
