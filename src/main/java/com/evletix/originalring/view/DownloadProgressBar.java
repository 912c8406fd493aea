package com.evletix.originalring.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The horizontal bar of an item's download; tapping it starts the download (or its unlock). */
public class DownloadProgressBar extends ProgressBar {
	public DownloadProgressBar(Context context) {
		this(context, null);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setClickable(true);
	}
}
