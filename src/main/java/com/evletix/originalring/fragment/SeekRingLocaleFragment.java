/*
 * Shows the seek-ring square list in a pull-to-refresh ListView. initFragment, guarded by
 * isLoading, fetches the current page on a worker thread through RingApi.getSeekRingSquareList. It
 * either posts the rows to a SeekRingLocaleAdapter through setData2View or sets the state view for
 * no data or no network. The root view is inflated and wired in onCreate, so onCreateView only
 * returns it.
 */
package com.evletix.originalring.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.SeekRingLocaleAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

/**
 * show ring 
 *
 */
public class SeekRingLocaleFragment extends PtrwBaseFragment {

	/**
	 * newInstance stores the id as a string, unlike the int used by SeekRingFragment; this class
	 * reads only LABLENAME back.
	 */
	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";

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
					R.layout.fragment_seekring_locale, null);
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

	public static SeekRingLocaleFragment newInstance(LabelItem lableItem) {
		SeekRingLocaleFragment lableFragment = new SeekRingLocaleFragment();

		Bundle args = new Bundle();
		args.putString(LABLEID, "" + lableItem.getId());
		args.putString(LABLENAME, lableItem.getName());
		lableFragment.setArguments(args);
		return lableFragment;
	}

	@Override
	protected void initView(View rootView) {
		mPtrListView = (PullToRefreshListView) rootView
				.findViewById(R.id.find_lable_list);
		listView = mPtrListView.getRefreshableView();
		setOnLoadListener(getArguments().getString(LABLENAME), "", 0);
		// The scroll listener is set during view setup, before any adapter exists.
		listView.setOnScrollListener(new ScrListener());
	}

	@Override
	public void initFragment() {
		// isLoading blocks overlapping loads and is cleared at the end of the worker whatever the
		// result.
		if (!isLoading) {
			isLoading = true;
			initData(R.layout.fragment_seekring_locale);
			new Thread(new Runnable() {

				@Override
				public void run() {
					list = getListData(pageindex);
					if(null!=list&&list.size()>0){
						//set have data
						setData2View();
					}else {
						// On an empty or failed load, state 3 is set while the network is up, and
						// state 2 with the set_net text when it is not.
						if (NetworkUtil2.isNetworkAvailable(mContext)) {
							//没有数据
							changeCurrState(3);
						} else {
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
			// The square list is fetched whatever the label; an exception becomes null, which
			// initFragment handles like an empty page.
			return RingApi.getSeekRingSquareList(mContext,pageIndex,"");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setData2View() {
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				// The state change runs inside the posted runnable, on the handler's thread. The
				// adapter is built once around list; later calls only call notifyDataSetChanged.
				changeCurrState(0);
				if (null == adapter) {
					adapter = new SeekRingLocaleAdapter(
							(ArrayList<Object>) list,mContext, SeekRingLocaleFragment.this);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}


}
