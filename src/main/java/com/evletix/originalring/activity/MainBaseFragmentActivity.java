package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged screens (square, chat, video editor): a ViewPager of fragments under a
 * "neck" of one or two radio titles that follow the pager and switch it.
 */
public class MainBaseFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	public String TAG = "MainBaseFragmentActivity";
	public Context mContext;
	public MyViewPager mPager;
	public RadioGroup radioGroup;
	public RadioButton necktitle_one, necktitle_two;
	public List<Fragment> pagerItemList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/** Finds the neck titles in the activity's layout; count is how many pages the neck shows. */
	public void initNeckView(Activity activity, int count) {
		necktitle_one = (RadioButton) activity.findViewById(R.id.necktitle_one);
		necktitle_two = (RadioButton) activity.findViewById(R.id.necktitle_two);
		necktitle_two.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int page = checkedId == R.id.necktitle_two ? 1 : 0;
				if (mPager.getCurrentItem() != page) {
					mPager.setCurrentItem(page);
				}
			}
		});
	}

	public void setNeckSelect(int index) {
		(index == 1 ? necktitle_two : necktitle_one).setChecked(true);
		if (mPager.getCurrentItem() != index) {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setNeckSelect(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void morePressed(View v) {
	}

	public void PopWindow() {
	}

	public void PublishPressed(View v) {
	}

	public void gosearch(View v) {
	}
}
