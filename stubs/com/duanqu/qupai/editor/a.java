// Stand-in for the Qupai SDK's recording result (com.duanqu.qupai.editor.a): the recorded file
// and its length, read from the result intent of the recorder screen.
package com.duanqu.qupai.editor;

import android.content.Intent;

public class a {
	public static final String EXTRA_PATH = "qupai.result.path";
	public static final String EXTRA_DURATION = "qupai.result.duration";
	private final Intent intent;

	public a(Intent intent) {
		this.intent = intent;
	}

	/** Milliseconds. */
	public long getDuration() {
		return intent.getLongExtra(EXTRA_DURATION, 0);
	}

	public String getPath() {
		return intent.getStringExtra(EXTRA_PATH);
	}
}
