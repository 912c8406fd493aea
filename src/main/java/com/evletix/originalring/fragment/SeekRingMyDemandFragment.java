/*
 * Shows the rows returned by RingApi.getMyDemandList in a pull-to-refresh list, with a button that
 * opens PublishWordActivity. onCreate inflates the layout once and wires the views, and
 * onCreateView only hands back that view. initFragment fetches on a worker thread through
 * getListData, and setData2View posts the adapter update to the main thread. An empty or failed
 * fetch still renders one marker row.
 */
package com.evletix.originalring.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.PublishWordActivity;
import com.evletix.originalring.adapter.SeekRingMyDemandAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

public class SeekRingMyDemandFragment extends PtrwBaseFragment {
	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";

	private TextView sendDemandtv;

	public SeekRingMyDemandFragment() {
	}

	/**
	 * Inflation happens in onCreate, so this returns the same cached view each time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_seekring_locale,
					null);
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
	 * The label id is stored as text by appending it to an empty string; initView reads the name
	 * back as the first argument of setOnLoadListener.
	 */
	public static SeekRingMyDemandFragment newInstance(LabelItem labelItem) {
		SeekRingMyDemandFragment fragment = new SeekRingMyDemandFragment();
		Bundle args = new Bundle();
		args.putString(LABLEID, labelItem.getLabelId() + "");
		args.putString(LABLENAME, labelItem.getLabelName());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void initView(View rootView) {
		mPtrListView = (PullToRefreshListView) rootView
				.findViewById(R.id.find_lable_list);
		listView = mPtrListView.getRefreshableView();
		sendDemandtv = (TextView) rootView.findViewById(R.id.seekring_senddemand);
		sendDemandtv.setVisibility(View.VISIBLE);
		sendDemandtv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PublishWordActivity.class);
        		intent.putExtra("publishtype", "3");
        		mContext.startActivity(intent);
			}
		});
		// getArguments() must be non-null, so the fragment has to come from newInstance; a
		// fragment built with the bare constructor hits a NullPointerException here.
		setOnLoadListener(getArguments().getString(LABLENAME), "1", 1);
		listView.setOnScrollListener(new ScrListener());
	}

	@Override
	public void initFragment() {
		// isLoading stops a second call from starting another fetch while one is running; the
		// worker resets it at its end on both the data path and the no-network path.
		if (!isLoading) {
			isLoading = true;
			initData(R.layout.fragment_lable);
			new Thread(new Runnable() {
				public void run() {
					if (NetworkUtil2.isNetworkAvailable(mContext)) {
						list = getListData(pageindex);
						if (list != null && list.size() > 0) {
							setData2View();
						} else {
							// 无数据时添加结束标记项
							if (list == null) {
								list = new ArrayList();
							}
							// A null result (getListData swallows exceptions) and an empty one
							// both land here, so the adapter always gets at least one row, with
							// seek id "EOF".
							SeekRingItem eofItem = new SeekRingItem();
							eofItem.setSeekId("EOF");

							list.add(eofItem);
							setData2View();
						}
					} else {
						RingUtils.showToast(mContext, "暂无网络");
						changeCurrState(2);
						setCurrStateText(2,
								getResources().getString(R.string.set_net));
					}
					isLoading = false;
				}
			}).start();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList getListData(int pageNo) {
		ArrayList list = null;
		try {
			list = RingApi.getMyDemandList(mContext,pageNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void setData2View() {
		MyApp.handler.post(new Runnable() {
			public void run() {
				changeCurrState(0);
				// The adapter is built once around the list object present at that moment; later
				// calls only notify it, so it keeps reading that first list object.
				if (adapter == null) {
					adapter = new SeekRingMyDemandAdapter((ArrayList) list, mContext, SeekRingMyDemandFragment.this);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

}
