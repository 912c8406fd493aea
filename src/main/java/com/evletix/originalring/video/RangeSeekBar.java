package com.evletix.originalring.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 两端可拖动的范围选择条, 值在 absoluteMin..absoluteMax 之间
 */
public class RangeSeekBar<T extends Number> extends ImageView {
	private final T absoluteMinValue, absoluteMaxValue;
	private final double absoluteMin, absoluteMax;
	private double normalizedMin = 0d, normalizedMax = 1d;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	/** 0 none, 1 min thumb, 2 max thumb */
	private int pressedThumb;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (thumbRadius * 3)));
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return valueOf(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return valueOf(normalizedMax);
	}

	@SuppressWarnings("unchecked")
	private T valueOf(double normalized) {
		double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(v));
		if (absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(v));
		if (absoluteMinValue instanceof Float) return (T) Float.valueOf((float) v);
		return (T) Double.valueOf(v);
	}

	private float toScreen(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double toNormalized(float x) {
		float w = getWidth() - 2 * thumbRadius;
		return w <= 0 ? 0d : Math.min(1d, Math.max(0d, (x - thumbRadius) / w));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(0xFFBBBBBB);
		canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
		paint.setColor(0xFFFF8800);
		canvas.drawLine(toScreen(normalizedMin), cy, toScreen(normalizedMax), cy, paint);
		canvas.drawCircle(toScreen(normalizedMin), cy, thumbRadius, paint);
		canvas.drawCircle(toScreen(normalizedMax), cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dMin = Math.abs(x - toScreen(normalizedMin)), dMax = Math.abs(x - toScreen(normalizedMax));
			pressedThumb = dMin < dMax || (dMin == dMax && x < toScreen(normalizedMin)) ? 1 : 2;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			move(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != 0) move(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pressedThumb != 0) {
				move(x);
				pressedThumb = 0;
				if (!notifyWhileDragging) notifyListener();
			}
			return true;
		}
		return false;
	}

	private void move(float x) {
		double n = toNormalized(x);
		if (pressedThumb == 1) normalizedMin = Math.min(n, normalizedMax);
		else normalizedMax = Math.max(n, normalizedMin);
		invalidate();
		if (notifyWhileDragging) notifyListener();
	}

	private void notifyListener() {
		if (listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
