package com.evletix.originalring.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be switched off (pages then change only in code). */
public class MyViewPager extends ViewPager {
	private boolean canSlip = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanSlip(boolean canSlip) {
		this.canSlip = canSlip;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canSlip && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canSlip && super.onTouchEvent(ev);
	}
}
