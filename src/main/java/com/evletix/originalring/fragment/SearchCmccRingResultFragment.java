/*
 * Runs a keyword search against the CMCC music query service on a background thread and shows the
 * hits as ring rows in a ListView that has a footer view. startSearch clears the rows on screen
 * and starts a worker that calls getListData for the current page. The worker drops the result if
 * the keyword changed meanwhile and waits until the fragment is attached. It then hands the rows
 * to setData2View or switches the state view to no-data or no-network. setData2View posts the
 * adapter work to the application's main handler.
 */
package com.evletix.originalring.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.evletix.originalring.R;
import com.evletix.originalring.adapter.OfficalRingListAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchCmccRingResultFragment extends BaseFragment {
	/**
	 * Prefixed with "GB" and also handed to the adapter as its tag.
	 */
	private static final String TAG = "GB"
			+ SearchCmccRingResultFragment.class.getSimpleName();
	/**
	 * Argument keys written by newInstance; nothing shown in this class reads them back.
	 */
	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";
	private static final int LAYOUTID = R.layout.fragment_cmcc_ring;

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		Logger.debug(TAG, "onresume");
		super.onResume();
	}

	@Override
	public void onAttach(Context activity) {
		Logger.debug(TAG, "onattach");
		super.onAttach(activity);
	}

	/**
	 * Returns the view built in onCreate and ignores the inflater and container, so one view is
	 * reused for the life of this instance.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		// Inflating only when rootView is still null keeps a view that was already built when
		// onCreate runs again on the same instance.
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_cmcc_ring,
					null);
		}

		initView(rootView);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public static SearchCmccRingResultFragment newInstance(LabelItem item) {
		SearchCmccRingResultFragment f = new SearchCmccRingResultFragment();
		Bundle bundle = new Bundle();
		// The id becomes a string by concatenation, so an id of 1 is stored as "1".
		bundle.putString(LABLEID, item.getId() + "");
		bundle.putString(LABLENAME, item.getName());
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected void initView(View view) {
		listView = (ListView) view.findViewById(R.id.find_lable_list);
		// The footer is added here, before setData2View sets any adapter, which older Android
		// versions require of addFooterView.
		listView.addFooterView(this.initFooterView(mContext));
		initCurrStateView(view);// 初始化当前状态
	}

	@Override
	public void initFragment() {
	}

	@Override
	protected void startSearch() {
		// Both are null before the first successful search; clearing and notifying makes the
		// previous keyword's rows vanish at once instead of after the network call.
		if (adapter != null && list != null) {
			list.clear();
			adapter.setDataList(list);
			adapter.notifyDataSetChanged();
		}
		super.initData(LAYOUTID);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The keyword is copied before the blocking request so the check afterwards can
				// tell whether a newer search began meanwhile.
				String key = keyword;
				// getListData leaves this.list alone; only a request still current hands its rows
				// (null when none came) to list, so an older request's rows never reach the screen.
				List result = getListData(pageindex);
				if (!keyword.equals(key)) {
					return;
				}
				list = result;
				// Polls once a second until isAttach is true, so rows fetched while detached are
				// held until the fragment is attached again.
				while (!isAttach) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The fourth statistic argument is "1" when rows came back and "0" when none did;
				// the last is "1" here and "2" in the original-ring search.
				if (list != null && list.size() > 0) {
					setData2View();
					RingApi.getInstance(mContext).recordStatEvent("F0SEARCH",
							"9", "", "1", keyword, "1");
				} else {
					// An empty or null result shows state 3 with the no-data text when the network
					// is up, otherwise state 2 with the set-network text.
					if (NetworkUtil2.isNetworkAvailable(mContext)) {
						changeCurrState(3);
						setCurrStateText(3,
								getResources().getString(R.string.search_nodata));
						RingApi.getInstance(mContext).recordStatEvent(
								"F0SEARCH", "9", "", "0", keyword, "1");
					} else {
						changeCurrState(2);
						setCurrStateText(2,
								getResources().getString(R.string.set_net));
					}
				}
			}
		}).start();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List getListData(int pageIndex) {
		List<RingItem> list = null;
		if (!TextUtils.isEmpty(keyword)) {

			MusicListRsp rsp = MusicQueryInterface.getMusicsByKey(mContext,
					URLEncoder.encode(keyword), "0", pageIndex + 1, 20);

			if (rsp == null) {
				Logger.info(TAG, "CMCC search ret null");
			} else {
				Logger.info("GB", "(msg.obj).toString() " + rsp.toString());
				List<MusicInfo> infos = rsp.getMusics();
				if (infos != null && infos.size() > 0) {

					int size = infos.size();
					List<RingItem> found = new ArrayList<RingItem>();
					for (int i = 0; i < size; i++) {
						RingItem item = new RingItem();
						item.setRingId(infos.get(i).getMusicId());
						item.setRingMobileid(infos.get(i).getMusicId());
						item.setRingValidity(infos.get(i).getCrbtValidity());
						item.setPrice(infos.get(i).getPrice());
						item.setRingName(infos.get(i).getSongName());
						item.setRingUserName(infos.get(i).getSingerName());
						item.setRingIcon(infos.get(i).getAlbumPicDir());
						item.setRingUrl(infos.get(i).getRingListenDir());
						found.add(item);
					}
					list = found;
				}
			}
		}
		return list;
	}

	private void setData2View() {
		// The state change runs on the calling thread; only the adapter and ListView work is
		// posted.
		super.changeCurrState(0);
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				// The adapter is built once with the list at that moment; later calls only swap in
				// the new list and set it on the ListView again.
				if (adapter == null) {
					adapter = new OfficalRingListAdapter(mContext,
							SearchCmccRingResultFragment.this, list,
							AppConstants.RING_TYPE_OFFICIAL, TAG);
					listView.setOnScrollListener(new ScrListener(adapter));
				}
				adapter.setDataList(list);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(new ScrListener(adapter));

				adapter.notifyDataSetChanged();
			}
		});
	}

}
