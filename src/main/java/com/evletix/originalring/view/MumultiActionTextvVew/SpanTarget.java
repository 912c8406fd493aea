package com.evletix.originalring.view.MumultiActionTextvVew;

import android.text.SpannableStringBuilder;

/**
 * 文本里一段可点击的文字 [start, end) 和点击时的处理
 */
public class SpanTarget {
	public interface OnTextClickListener {
		void onTextClick(SpanTarget target);
	}

	private final SpannableStringBuilder text;
	private final int start;
	private final int end;
	private final OnTextClickListener clickListener;

	public SpanTarget(SpannableStringBuilder text, int start, int end, OnTextClickListener clickListener) {
		this.text = text;
		this.start = start;
		this.end = end;
		this.clickListener = clickListener;
	}

	public SpannableStringBuilder getText() { return text; }
	public int getStart() { return start; }
	public int getEnd() { return end; }
	public OnTextClickListener getClickListener() { return clickListener; }
}
