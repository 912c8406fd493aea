/*
 * Shows one seek-ring list chosen by the integer label id in its arguments: id 1 loads the square
 * list, 2 the user's demands and 3 the user's responses, each with its own adapter. initFragment,
 * guarded by isLoading, fetches the current page on a worker thread. It either posts the rows
 * through setData2View or updates the state view. For id 2 an empty result still shows a single
 * placeholder row whose seek id is "EOF", and only id 2 shows the button that opens
 * PublishWordActivity. Pull-to-refresh and paging go through PtrwBaseFragment via
 * setOnLoadListener, setCanpaging and setIscanrefresh.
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
import com.evletix.originalring.adapter.SeekRingLocaleAdapter;
import com.evletix.originalring.adapter.SeekRingMyDemandAdapter;
import com.evletix.originalring.adapter.SeekRingMyResponsAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

/**
 * show ring 
 *
 */
public class SeekRingFragment extends PtrwBaseFragment {

	/**
	 * LABLEID is stored here as an int, and every lookup in this class reads it with getInt.
	 */
	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";
	private TextView sendDemandtv;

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
			if(2==getArguments().getInt(LABLEID)){
				rootView = View.inflate(mContext,
						R.layout.fragment_seekring_demand, null);
			}else{
				//locale and reply
				rootView = View.inflate(mContext,
						R.layout.fragment_seekring_demand, null);
			}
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

	public static SeekRingFragment newInstance(LabelItem lableItem) {
		SeekRingFragment lableFragment = new SeekRingFragment();
		// The label object is also kept in the lableItem field, besides the id and name copied
		// into the arguments bundle.
		lableFragment.lableItem = lableItem;
		Bundle args = new Bundle();
		args.putInt(LABLEID, lableItem.getId());
		args.putString(LABLENAME, lableItem.getName());
		lableFragment.setArguments(args);
		return lableFragment;
	}

	@Override
	protected void initView(View rootView) {
		mPtrListView = (PullToRefreshListView) rootView
				.findViewById(R.id.find_lable_list);
		listView = mPtrListView.getRefreshableView();
		if(2==getArguments().getInt(LABLEID)){
			// Only the demand list (id 2) shows the send-demand text view; its click starts
			// PublishWordActivity with publishtype "3".
			sendDemandtv = (TextView) rootView.findViewById(R.id.seekring_senddemand);
			sendDemandtv.setVisibility(View.VISIBLE);
			sendDemandtv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,PublishWordActivity.class);
					mIntent.putExtra("publishtype", "3");
					mContext.startActivity(mIntent);
				}
			});
		}
		// Registers pull-to-refresh loading, with the label name as its first value.
		setOnLoadListener(getArguments().getString(LABLENAME), "", 0);
	}

	@Override
	public void initFragment() {
		// isLoading stops a second call from starting another thread until the running one sets it
		// back to false at its end.
		if (!isLoading) {
			isLoading = true;
			initData(R.layout.fragment_lable);
			new Thread(new Runnable() {

				@Override
				public void run() {
					list = getListData(pageindex);
					// Paging is turned on only after a non-empty page; an empty or failed load on
					// a working network turns it off.
					if(null!=list&&list.size()>0){
						//set have data
						Logger.debug("GBSEEKRING", "HAS DATA");
						setData2View();
						setCanpaging(true);
					}else {
						if (NetworkUtil2.isNetworkAvailable(mContext)) {
							if(2==getArguments().getInt(LABLEID)){
								Logger.debug("GBSEEKRING", "NO DATA");
								// getListData can return null, so a new list is made before the
								// "EOF" marker item is added; the demand adapter then gets a
								// one-row list instead of the empty state.
								if (null == list) {
									list = new ArrayList();
								}
								SeekRingItem itemtMsg = new SeekRingItem();
								itemtMsg.setSeekId("EOF");
								list.add(itemtMsg);
								setData2View();
							}else{
								//没有数据
								changeCurrState(3);
							}
							setCanpaging(false);
						} else {
							// With no network, refreshing is disabled and state 2 shows the
							// set_net text.
							setIscanrefresh(false);
							changeCurrState(2);
							setCurrStateText(2, getResources().getString(R.string.set_net));
						}
					}

					isLoading = false;
				}
			}).start();

		}
	}


	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList getListData(int pageIndex) {
		try {
			int lableId = getArguments().getInt(LABLEID);
			// Any id other than 1, 2 or 3, and any exception from RingApi, falls through to null,
			// which initFragment treats like an empty page.
			if(1==lableId){
				return RingApi.getSeekRingSquareList(mContext,pageIndex,"");
			}else if(2==lableId){
				return RingApi.getMyDemandList(mContext,pageIndex);
			}else if(3==lableId){
				// The response list takes the page as a string, so page 2 is sent as "2".
				return RingApi.getMyResponseList(mContext, pageIndex+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setData2View() {
		changeCurrState(0);
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				int lableId = getArguments().getInt(LABLEID);

				// The adapter is created once, on the first load that reaches here, with the type
				// matching ids 1 to 3; later loads only swap its data list.
				if (null == adapter) {
					if(1==lableId){
						adapter = new SeekRingLocaleAdapter(
								(ArrayList<Object>) list,mContext, SeekRingFragment.this);
						adapter.setListView(listView);
					}else if(2==lableId){
						adapter = new SeekRingMyDemandAdapter(
								(ArrayList<Object>) list,mContext, SeekRingFragment.this);
						adapter.setListView(listView);
					}else if(3==lableId){
						adapter = new SeekRingMyResponsAdapter(
								(ArrayList<Object>) list,mContext, SeekRingFragment.this);
						adapter.setListView(listView);
					}
					listView.setAdapter(adapter);
					listView.setOnScrollListener(new ScrListener());
				}
				if(1==lableId){
					adapter.setDataList((ArrayList<Object>) list);
				}else if(2==lableId){
					Logger.debug("GBSEEKRING", "ADA SETDATA NOTIFY");
					adapter.setDataList((ArrayList<Object>) list);
				}else if(3==lableId){
					adapter.setDataList((ArrayList<Object>) list);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * set no data ui
	 */
	public void setNoDataUI(){
		// Ids 3 and 1 get state 3 with a fixed message; id 2 and any other id leave the state view
		// unchanged.
		int lableId = getArguments().getInt(LABLEID);
		if(3==lableId){
			changeCurrState(3);
			setCurrStateText(3, "没有回复了");
		}else if(1==lableId){
			changeCurrState(3);
			setCurrStateText(3, "暂时没需求，下拉刷新奥");
		}
	}
}
