package com.evletix.originalring.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager inside a page of another one: it keeps the swipes while it can turn its own
 * pages that way, and leaves them to the outer pager (once set) at its first or last page.
 */
public class ChildViewPager extends ViewPager {
	private ViewPager mViewPager;
	private float downX;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mViewPager != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (mViewPager != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			getParent().requestDisallowInterceptTouchEvent(dx == 0 || canScrollHorizontally(dx > 0 ? -1 : 1));
		}
		return super.dispatchTouchEvent(ev);
	}
}
