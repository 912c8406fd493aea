package com.evletix.originalring.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a screen, one fragment each. A page is known by its fragment, so a new list of
 * fragments shows the new ones rather than the ones kept from an earlier list.
 */
public class MyFpAdapter extends FragmentPagerAdapter {
	private List<Fragment> pagerItemList = new ArrayList<Fragment>();

	public MyFpAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setPagerItemList(List<Fragment> pagerItemList) {
		this.pagerItemList = pagerItemList;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return pagerItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return System.identityHashCode(pagerItemList.get(position));
	}

	@Override
	public int getCount() {
		return pagerItemList.size();
	}
}
