/*
 * Hosts two search result pages in a ChildViewPager with a sliding tab strip and passes each new
 * keyword to both. The child fragments are created with this instance and placed in a SparseArray
 * handed to an ExtraPagerAdapter in setData. onCreate calls setData right after initView because
 * it needs mViewPager. setKeyword stores the keyword, passes it to both children and starts both
 * searches at once. setOver clears their isAttach flags, so their search workers wait instead of
 * displaying.
 */
package com.evletix.originalring.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.ExtraPagerAdapter;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.view.ChildViewPager;
import com.evletix.originalring.view.SlidingTabLayout;

public class SearchResultFragment extends BaseFragment {
	private static final String TAG = "GB"
			+ SearchResultFragment.class.getSimpleName();
	private static final String TITLENAME = "TITLENAME";

	/**
	 * Each SearchResultFragment has its own children, which go with it and with their screen.
	 */
	private SearchUserResultFragment suFragment = SearchUserResultFragment
			.newInstance(new LabelItem(3, "用户"));
	/**
	 * Created as field initializers, so both children exist before onCreate and setKeyword can
	 * reach them before any view is built.
	 */
	private SearchOriginalResultFragment soFragment = SearchOriginalResultFragment
			.newInstance(new LabelItem(2, "原创"));

	private ViewPager parentViewPager;
	private ExtraPagerAdapter mPagerAdapter;
	private SparseArray<LabelItem> lableItems;
	private SparseArray<BaseFragment> pagerItemList;
	private ChildViewPager mViewPager = null;
	/**
	 * Starts true and setKeyword sets it true again; while true, onAttach sets the adapter again
	 * and selects page 1 once the pager exists.
	 */
	private boolean istoshow = true;

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "onresume");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return rootView;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Logger.info(TAG, "onattach");
		mContext = activity;
		// On the first attach mViewPager is still null because onCreate, which runs initView,
		// comes after onAttach; this branch acts only when an instance is attached again.
		if (istoshow && mViewPager != null) {
			Logger.info(TAG, "onattach setcurrentitem 1");
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragement_searchresult,
					null);
		}

		initView(rootView);
		// Must follow initView, since setData uses mViewPager and rootView.
		this.setData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public static SearchResultFragment newInstance(String titleName) {
		SearchResultFragment f = new SearchResultFragment();

		// Supply index input as an argument.
		Bundle bundle = new Bundle();
		bundle.putString(TITLENAME, titleName);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Returns this for chaining; the parent pager is passed on in setData during onCreate, so a
	 * value set after that is not handed to the child pager.
	 */
	public BaseFragment setParentViewPager(ViewPager parentViewPager) {
		this.parentViewPager = parentViewPager;
		return this;
	}

	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		suFragment.setKeyword(keyword);
		soFragment.setKeyword(keyword);

		suFragment.startSearch();
		soFragment.startSearch();

		istoshow = true;
	}

	public void setOver() {
		this.suFragment.isAttach = false;
		this.soFragment.isAttach = false;
	}

	private void initData() {
	}

	/**
	 * ViewPager参数设置
	 */
	private void setData() {
		lableItems = LabelItem.getLabelItems();
		mViewPager.setmViewPager(parentViewPager);
		mPagerAdapter = new ExtraPagerAdapter(this.getFragmentManager());
		mPagerAdapter.setTitleName(lableItems);
		pagerItemList = new SparseArray<BaseFragment>(lableItems.size());
		// 设置所有item
		pagerItemList.put(0, soFragment);
		pagerItemList.put(1, suFragment);

		mPagerAdapter.setPagerItemList(pagerItemList);
		mViewPager.setAdapter(mPagerAdapter);
		// A limit of 3 exceeds the two pages, so both child fragments stay alive while the user
		// switches tabs.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) rootView
				.findViewById(R.id.search_slidingtablayout);
		slidingTabLayout
				.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

					@Override
					public int getIndicatorColor(int position) {
						return mContext.getResources().getColor(
								R.color.title_selected_text);
					}

					@Override
					public int getDividerColor(int position) {
						// A color of 0 is fully transparent, so no divider is drawn between tabs.
						return 0;
					}
				});
		slidingTabLayout.setViewPager(mViewPager);
		isLoading = false;
	}

	@Override
	protected void initView(View view) {
		mViewPager = (ChildViewPager) view
				.findViewById(R.id.search_googringviewpager);
		initCurrStateView(view);// 初始化当前状态
	}

	@Override
	public void initFragment() {

	}

}
