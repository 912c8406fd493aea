package com.evletix.originalring.view.MumultiActionTextvVew;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字, 可选下划线
 */
public abstract class TextClickSpan extends ClickableSpan {
	private final boolean underline;

	public TextClickSpan(boolean underline) {
		this.underline = underline;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(underline);
	}
}
