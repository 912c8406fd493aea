package com.evletix.originalring.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager: one title a page, a tap turns to that page, and an indicator under
 * the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final TabStrip strip;
	private ViewPager viewPager;
	private TabColorizer colorizer = new TabColorizer() {
		@Override
		public int getIndicatorColor(int position) {
			return 0xFF33B5E5;
		}

		@Override
		public int getDividerColor(int position) {
			return 0x20000000;
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		colorizer = tabColorizer;
		strip.invalidate();
	}

	public void setViewPager(ViewPager pager) {
		strip.removeAllViews();
		viewPager = pager;
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				strip.moveTo(position, offset);
			}

			@Override
			public void onPageSelected(int position) {
				strip.moveTo(position, 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		strip.moveTo(pager.getCurrentItem(), 0);
	}

	private class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private final float density = getResources().getDisplayMetrics().density;
		private int selected;
		private float offset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		void moveTo(int position, float positionOffset) {
			selected = position;
			offset = positionOffset;
			for (int i = 0; i < getChildCount(); i++) {
				((TextView) getChildAt(i)).setTextColor(i == position && positionOffset < 0.5f
						|| i == position + 1 && positionOffset >= 0.5f
						? colorizer.getIndicatorColor(i) : 0xFF666666);
			}
			View tab = getChildAt(position);
			if (tab != null) {
				smoothScrollTo(tab.getLeft() - (SlidingTabLayout.this.getWidth() - tab.getWidth()) / 2, 0);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int height = getHeight();
			for (int i = 0; i < getChildCount() - 1; i++) {
				paint.setColor(colorizer.getDividerColor(i));
				View tab = getChildAt(i);
				canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + density, height * 3 / 4, paint);
			}
			View tab = getChildAt(selected);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft(), right = tab.getRight();
			View next = getChildAt(selected + 1);
			if (next != null && offset > 0) {
				left += (next.getLeft() - left) * offset;
				right += (next.getRight() - right) * offset;
			}
			paint.setColor(colorizer.getIndicatorColor(selected));
			canvas.drawRect(left, height - 3 * density, right, height, paint);
		}
	}
}
