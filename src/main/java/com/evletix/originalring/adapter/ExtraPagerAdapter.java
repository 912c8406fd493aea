package com.evletix.originalring.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.evletix.originalring.fragment.BaseFragment;
import com.evletix.originalring.model.LabelItem;

/**
 * Pages of a tabbed section: page i shows pagerItemList.get(i) under the title of titles.get(i).
 */
public class ExtraPagerAdapter extends FragmentPagerAdapter {
	private SparseArray<LabelItem> titles = new SparseArray<LabelItem>();
	private SparseArray<BaseFragment> pagerItemList = new SparseArray<BaseFragment>();

	public ExtraPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setTitleName(SparseArray<LabelItem> titles) {
		this.titles = titles;
	}

	public void setPagerItemList(SparseArray<BaseFragment> pagerItemList) {
		this.pagerItemList = pagerItemList;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return pagerItemList.get(position);
	}

	@Override
	public int getCount() {
		return pagerItemList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		LabelItem item = titles.get(position);
		return item == null ? "" : item.getName();
	}
}
