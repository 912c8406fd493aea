/*
 * Hosts one tab per label. onCreate loads every LabelItem through LabelItem.loadAll, then initView
 * builds one SeekRingFragment per label in a SparseArray keyed by position. It feeds both labels
 * and fragments to an ExtraPagerAdapter on a ChildViewPager and binds a SlidingTabLayout to that
 * pager for the tab strip. setParentViewPager has to be called before onCreate, since initView
 * hands the parent pager to the child pager at that point.
 */
package com.evletix.originalring.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.ExtraPagerAdapter;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.view.ChildViewPager;
import com.evletix.originalring.view.SlidingTabLayout;

/**
 * show lable with viewpager on the top
 */
public class SeekRingContainerFragment extends BaseFragment {
	private final static String TAG = "GB"
			+ SeekRingContainerFragment.class.getSimpleName();

	/**
	 * Argument key written by newInstance; nothing in this class reads it back.
	 */
	private static final String TITLENAME = "TITLENAME";
	private ChildViewPager mViewPager = null;

	private ExtraPagerAdapter mPagerAdapter;

	private ViewPager parentViewPager;

	/**
	 * Keyed by tab position 0 to n-1 in the same order as lableItems, so page i shows the fragment
	 * for label i.
	 */
	private SparseArray<BaseFragment> pagerItemList;

	private SparseArray<LabelItem> lableItems;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		if (null == rootView) {
			rootView = View.inflate(mContext,
					R.layout.fragment_seekring_container, null);
		}
		// initData must run before initView, because initView sizes the pager and the fragment
		// array from lableItems.
		initData();
		initView(rootView);
	}




	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	public static SeekRingContainerFragment newInstance(String titlename) {
		SeekRingContainerFragment lableContainerFragment = new SeekRingContainerFragment();
		Bundle args = new Bundle();
		args.putString(TITLENAME, titlename);
		lableContainerFragment.setArguments(args);
		return lableContainerFragment;
	}

	/**
	 * used to associate the parent viewpager
	 */
	public BaseFragment setParentViewPager(ViewPager parentViewPager) {
		// Returns this so the call can follow newInstance in one expression; the stored pager
		// takes effect only if set before onCreate runs initView.
		this.parentViewPager = parentViewPager;
		return this;
	}

	private void initData() {
		lableItems = LabelItem.loadAll();
	}

	@Override
	protected void initView(View rootView) {
		mViewPager = (ChildViewPager) rootView
				.findViewById(R.id.seek_seekringviewpager);
		mViewPager.setmViewPager(parentViewPager);
		mPagerAdapter = new ExtraPagerAdapter(getChildFragmentManager());
		mPagerAdapter.setTitleName(lableItems);
		pagerItemList = new SparseArray<BaseFragment>(lableItems.size());
		for (int i = 0; i < lableItems.size(); i++) {
			pagerItemList.put(i, SeekRingFragment.newInstance(lableItems.get(i)));
		}
		mPagerAdapter.setPagerItemList(pagerItemList);
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps two pages on each side alive, so with three labels all three SeekRingFragments
		// stay created while swiping.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setCurrentItem(0);

		SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) rootView
				.findViewById(R.id.seek_slidingtablayout);

		mSlidingTabLayout
		.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return mContext.getResources().getColor(
						R.color._28);
			}

			@Override
			public int getDividerColor(int position) {
				// 0 is the ARGB value for fully transparent, so dividers get no visible color.
				return 0;
			}

		});
		// Bound last, once the pager already has its adapter and its current item.
		mSlidingTabLayout.setViewPager(mViewPager);

	}

	@Override
	public void initFragment() {
	}

}
