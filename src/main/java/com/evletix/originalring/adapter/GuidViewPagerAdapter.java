package com.evletix.originalring.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.activity.StartAppActivity;

import java.util.List;

/**
 * Pages of the first-run guide. The jump button ends the guide: back to the caller when the
 * guide was opened from the about screen, else on to the main tabs.
 */
public class GuidViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;
	private ViewPager viewPager;

	public GuidViewPagerAdapter(List<View> views, Activity activity, ViewPager viewPager) {
		this.views = views;
		this.activity = activity;
		this.viewPager = viewPager;
	}

	public void setJump_tv(TextView jump_tv) {
		jump_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.getIntent().getBooleanExtra("fromabout", false)) {
					activity.finish();
				} else {
					((StartAppActivity) activity).goMainTab();
				}
			}
		});
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
