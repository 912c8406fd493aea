/*
 * Shows the users found for the current keyword. startSearch clears any rows already shown, resets
 * the state view through initData, then fetches the first page on a worker thread through
 * getListData. That worker drops its result if the keyword changed meanwhile and waits for
 * isAttach. It then either hands the rows to setData2View, which builds or refreshes the
 * SearchUserAdapter on the MyApp handler, or switches the state view to a no-data or no-network
 * message. The root view is inflated and wired in onCreate, so onCreateView only returns it.
 */
package com.evletix.originalring.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.SearchUserAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * show searched users
 */
public class SearchUserResultFragment extends BaseFragment {

	private final static String TAG = "GB"
			+ SearchUserResultFragment.class.getSimpleName();
	/**
	 * Passed to initData each time a search starts.
	 */
	private static final int LAYOUT_ID = R.layout.fragment_cmcc_ring;

	/**
	 * Argument keys written by newInstance; this class does not read them back.
	 */
	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";


	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		Logger.debug(TAG, "onresume");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {


		// rootView is built in onCreate, which runs before onCreateView, so that view is returned
		// and the given inflater is not used.
		return rootView;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		// Inflation happens only while rootView is still null, but initView runs on every
		// onCreate.
		if (null == rootView) {
			rootView = View.inflate(mContext,
					R.layout.fragment_cmcc_ring, null);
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

	/**
	 * The label id is stored as a string (id 7 becomes "7") next to the label name.
	 */
	public static SearchUserResultFragment newInstance(LabelItem lableItem) {
		SearchUserResultFragment searchUserResultFragment = new SearchUserResultFragment();
		Bundle args = new Bundle();
		args.putString(LABLEID, "" + lableItem.getId());
		args.putString(LABLENAME, lableItem.getName());
		searchUserResultFragment.setArguments(args);
		return searchUserResultFragment;
	}

	@Override
	protected void initView(View rootview) {
		// The footer is added here, before setData2View ever sets an adapter on this ListView.
		listView = (ListView) rootview.findViewById(R.id.find_lable_list);
		listView.addFooterView(initFooterView(mContext));
		initCurrStateView(rootview);
	}

	@Override
	public void initFragment() {

	}



	@Override
	public void startSearch() {
		Logger.info(TAG, "start search");
		// Clearing the shared list and pushing it to the adapter empties the screen at once, so
		// rows from the previous keyword are not shown while the new page loads.
		if(null!=adapter&&null!=list){
			Logger.info(TAG, "adapter not null");
			list.clear();
			adapter.setDataList(list);
			adapter.notifyDataSetChanged();
		}
		initData(LAYOUT_ID);
		Logger.info(TAG, "init view done");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.info(TAG, "start load "+keyword);
				// The keyword field is copied before the network call. If a later startSearch
				// changes the field while this page loads, the comparison below ends this thread
				// without touching list or the view, so only the newest search fills the list.
				String keyword = SearchUserResultFragment.this.keyword;
				List result = getListData(pageindex);
				//時間久 慢了從新開始
				if(!(SearchUserResultFragment.this.keyword).equals(keyword)){
					return;
				}
				// The result is stored first, then the thread polls isAttach once a second,
				// because the state view and getResources used next need an attached fragment.
				list = result;
				//wait to oncreate the fragment
				while (!isAttach) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}


				// When rows were found, the search is logged with "1" as fourth value. An empty or
				// null result logs "0" only when the network is up; with no network, state 2 shows
				// the set_net text and nothing is logged.
				if (null != list && list.size() > 0) {
					setData2View();
					RingApi.getInstance(mContext).recordStatEvent("F0SEARCH","9","","1",SearchUserResultFragment.this.keyword,"3");
				} else {
					if (NetworkUtil2.isNetworkAvailable(mContext)) {
						//没有数据
						changeCurrState(3);
						setCurrStateText(3,
								getResources()
								.getString(R.string.search_nodata));
						RingApi.getInstance(mContext).recordStatEvent("F0SEARCH","9","","0",SearchUserResultFragment.this.keyword,"3");
					} else {
						changeCurrState(2);
						setCurrStateText(2,
								getResources()
								.getString(R.string.set_net));
					}
				}
				Logger.info(TAG, "end load"+SearchUserResultFragment.this.keyword);
			}
		}).start();
	}



	@Override
	protected List getListData(int pageindex) {
		List list = null;
		try {
			Logger.debug("GB", "getlistdata_:"+pageindex);
			// Answers the page searchUsers returns, or null if it throws; the list field is left
			// to startSearch, which takes the rows only while their keyword is still current.
			list = RingApi.searchUsers(mContext, keyword,
					String.valueOf(pageindex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * The state view switches to 0 on the calling thread, then the adapter work is posted to
	 * MyApp.handler. The first call creates the SearchUserAdapter around list; later calls hand it
	 * the new list and re-attach it with a fresh ScrListener.
	 */
	private void setData2View() {
		changeCurrState(0);
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				if (null == adapter) {
					adapter = new SearchUserAdapter(
							mContext, (ArrayList<Object>) list,SearchUserResultFragment.this);
					adapter.setListView(listView);
					listView.setAdapter(adapter);
				}
				adapter.setDataList(list);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(new ScrListener(adapter));
				adapter.notifyDataSetChanged();
			}
		});
	}


}
