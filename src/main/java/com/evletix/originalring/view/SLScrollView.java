package com.evletix.originalring.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView that reports reaching its bottom (onBottom) and, while it is at the top, a drag
 * down (onTopScroll(1)) or up (onTopScroll(0)).
 */
public class SLScrollView extends ScrollView {
	public interface OnGetBottomListener {
		void onBottom();
	}

	public interface OnTopScrollListener {
		void onTopScroll(int flag);
	}

	private OnGetBottomListener bottomListener;
	private OnTopScrollListener topScrollListener;
	private final int touchSlop;
	private float downY;
	private int lastFlag = -1;
	private boolean atBottom;

	public SLScrollView(Context context) {
		this(context, null);
	}

	public SLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setBottomListener(OnGetBottomListener listener) {
		bottomListener = listener;
	}

	public void setOnTopScrollListener(OnTopScrollListener listener) {
		topScrollListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			lastFlag = -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getScrollY() == 0
				&& topScrollListener != null && Math.abs(ev.getY() - downY) > touchSlop) {
			int flag = ev.getY() > downY ? 1 : 0;
			if (flag != lastFlag) {
				lastFlag = flag;
				topScrollListener.onTopScroll(flag);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		boolean bottom = child != null && t + getHeight() >= child.getMeasuredHeight();
		if (bottom && !atBottom && bottomListener != null) {
			bottomListener.onBottom();
		}
		atBottom = bottom;
	}
}
