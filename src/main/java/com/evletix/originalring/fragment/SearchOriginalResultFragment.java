/*
 * Searches the ring catalogue through a signed HTTP query and shows the results in a
 * pull-to-refresh multi-column list. startSearch clears the shown rows and runs getListData on a
 * worker for the current page. The worker discards the result if the keyword changed while it ran
 * and waits until the fragment is attached. It then displays the rows through setData2View, or
 * sets the state view to no-data or no-network and records a statistic. getListData builds paging
 * and sort parameters, has them signed, fetches the response and parses it into LabelItem2 rows.
 */
package com.evletix.originalring.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.PtrwAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.SignUtil;
import com.evletix.ptrwf.lib.MultiColumnListView;
import com.evletix.ptrwf.lib.ui.PullToRefreshMultiColumnListView;

import java.util.ArrayList;

public class SearchOriginalResultFragment extends PtrwBaseFragment {

	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";
	private static final int LAYOUT_ID = R.layout.fragment_lable;

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		Logger.debug(TAG, "onresume");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate; the inflater and container are not used.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		// Built from the runtime class, so a subclass logs under its own name; log calls before
		// this line use whatever TAG held before.
		TAG = "GB" + getClass().getSimpleName();
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_lable, null);
		}

		initView(rootView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public static SearchOriginalResultFragment newInstance(LabelItem item) {
		SearchOriginalResultFragment f = new SearchOriginalResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString(LABLEID, item.getId() + "");
		bundle.putString(LABLENAME, item.getName());
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected void initView(View view) {

		mPtrListView = (PullToRefreshMultiColumnListView) view
				.findViewById(R.id.find_lable_list);

		multiColumnListView = (MultiColumnListView) mPtrListView
				.getRefreshableView();
		// Reads the label name from the arguments, so the fragment must be created through
		// newInstance or getArguments returns null here.
		setOnLoadListener(getArguments().getString(LABLENAME), "", 0);

		initCurrStateView(view);
	}

	@Override
	public void initFragment() {

	}

	@Override
	public void startSearch() {
		// Empties the current rows at once, so the previous keyword's results don't stay visible
		// while the new request runs.
		if (adapter != null && list != null) {
			list.clear();
			adapter.setDataList(list);
			adapter.notifyDataSetChanged();
		}
		super.initData(LAYOUT_ID);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.info(TAG, "start load " + keyword);
				// Copied before the blocking request; a different keyword afterwards means a newer
				// search replaced this one and its rows are dropped.
				String key = keyword;
				ArrayList<LabelItem2> result = getListData(pageindex);
				if (!keyword.equals(key)) {
					Logger.info(TAG, "req is old");
					return;
				}
				list = result;
				// Waits in one-second steps until isAttach is true, so results are held while the
				// parent has marked this page detached.
				while (!isAttach) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (list != null && list.size() > 0) {
					Logger.info(TAG, "req data succ");
					setData2View();

					// Same statistic as the CMCC search, but with "2" as the last argument.
					RingApi.getInstance(mContext).recordStatEvent("F0SEARCH",
							"9", "", "1", keyword, "2");
				} else {
					// Null and empty results both land here: state 3 with the no-data text online,
					// state 2 with the set-network text offline.
					if (NetworkUtil2.isNetworkAvailable(mContext)) {
						Logger.info(TAG, "has net no data");
						changeCurrState(3);
						setCurrStateText(3,
								getResources().getString(R.string.search_nodata));

						RingApi.getInstance(mContext).recordStatEvent(
								"F0SEARCH", "9", "", "0", keyword, "2");
					} else {
						Logger.info(TAG, "no net");
						changeCurrState(2);
						setCurrStateText(2,
								getResources().getString(R.string.set_net));
					}
				}
				Logger.info(TAG, "end load " + keyword);
			}
		}).start();

	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<LabelItem2> getListData(int pageIndex) {
		ArrayList<LabelItem2> list = null;
		try {
			// Page offsets are counted in rows: if pageSize were 20, pageIndex 2 would give
			// "start:40,hit:20".
			String showInPage = "start:" + RingApi.pageSize * pageIndex
					+ ",hit:" + RingApi.pageSize;
			String sort = PrefsManager.getInstance(mContext).getString(
					"SEARCH_SORT");

			// A sort missing from the preferences is passed on as "" rather than null.
			if (TextUtils.isEmpty(sort)) {
				sort = "";
			}

			// query[0] is the query string and query[1] the signature appended to it. When it is null
			// no request is made and null is returned.
			String[] query = SignUtil.buildSignedParams(keyword, sort, showInPage);
			if (query != null) {
				String url = "http://opensearch-cn-hangzhou.aliyuncs.com/search?"
						+ query[0] + "&Signature=" + query[1];
				// Any failure in the request or the parsing is caught below, and the method then
				// returns null, which startSearch treats as no data.
				String res = HttpUtil.requestGet(url);
				list = RingApi.parseRingList(res);
			}
		} catch (Exception ceex) {
			ceex.printStackTrace();
		}
		return list;
	}

	private void setData2View() {
		super.changeCurrState(0);
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				// The adapter is built once; every call hands it the new list, sets it on the list
				// view again and refreshes.
				if (adapter == null) {
					adapter = new PtrwAdapter((ArrayList<LabelItem2>) list,
							mContext, SearchOriginalResultFragment.this);
				}
				adapter.setDataList(list);
				multiColumnListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

}
