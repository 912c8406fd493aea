/*
 * Shows a pull-to-refresh list of ring items loaded page by page from RingApi.loadSquareList,
 * filtered by the see and area types read from the hosting SquareActivity. initFragment resets
 * paging, reads those filters and fetches the first page on a background thread. On success
 * setData2View builds a SquareListAdapter on the main handler; otherwise the list is put in state
 * 2 with refresh text. getListData keeps the id of the last item of each page in datadbid and
 * sends it with the next request. onResume reloads only when no data is held, and the
 * publish-animation methods forward to the activity.
 */
package com.evletix.originalring.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.SquareActivity;
import com.evletix.originalring.adapter.SquareListAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;

import java.util.List;

/**
 * 广场的铃声列表
 */
public class SquareRingFragment extends PtrwBaseFragment {
	/**
	 * Shared single object, filled by newInstance and cleared by onDestroy only when the dying
	 * fragment is that object.
	 */
	static SquareRingFragment instance = null;

	/**
	 * Page type sent unchanged with every loadSquareList request.
	 */
	String pagetype = "0";

	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "SQUARE";

	String see_type;
	String area_type;

	/**
	 * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
	 * fails there with ClassCastException.
	 */
	SquareActivity parentActivity;

	String datadbid;// 保留变量，保证不会加载同一页的数据

	/**
	 * Creates the fragment on the first call only; later calls return the same object until it is
	 * destroyed with its screen.
	 */
	public static SquareRingFragment newInstance() {
		if (instance == null)
			instance = new SquareRingFragment();
		return instance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view was already inflated in onCreate, which runs before this method, so no
		// inflation happens here.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Keeps the view from an earlier onCreate instead of inflating a second one.
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_square_list,
					null);
		}
		parentActivity = (SquareActivity) getActivity();
		pageindex = 0;
		initView(rootView);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView(View view) {
		mPtrListView = (PullToRefreshListView) view
				.findViewById(R.id.find_lable_list);
		listView = mPtrListView.getRefreshableView();
		setOnLoadListener(LABLENAME, "", 0);
		listView.setOnScrollListener(new ScrListener());
	}

	public void getParentData() {
		see_type = parentActivity.getSee_Type();
		area_type = parentActivity.getArea_Type();
	}

	public void SectionToTop() {
		if (listView != null)
			listView.setSelection(0);
	}

	@Override
	public void initFragment() {
		// The cursor and page are reset before the isLoading check, so a call made during a
		// running load still resets them but fetches nothing.
		datadbid = "";
		pageindex = 0;
		getParentData();
		if (!isLoading) {
			isLoading = true;
			initData(R.layout.fragment_square_list);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on the worker thread, so the network request stays off the main thread.
					if (NetworkUtil2.isNetworkAvailable(mContext)) {
						list = getListData(pageindex);
						if (list != null && list.size() > 0) {
							setData2View();
						} else {
							// A null or empty page lands here, including a failed request, because
							// getListData returns null on any exception.
							changeCurrState(2);
							setCurrStateText(2,
									MyApp.getInstance().getResources()
											.getString(R.string.refresh));
							RingUtils.showToast(MyApp.getInstance(),
									MyApp.getInstance().getResources()
											.getString(R.string.have_no_data));
						}
					} else {
						changeCurrState(2);
						setCurrStateText(2,
								MyApp.getInstance().getResources().getString(R.string.refresh));

					}
					// Cleared on every path so the next initFragment can start a fetch again.
					isLoading = false;
				}
			}).start();

		}
	}

	@Override
	public List getListData(int pageindx) {
		List list = null;
		if (!NetworkUtil2.isNetworkAvailable(mContext)) {
			RingUtils.showToast(MyApp.getInstance(),
					MyApp.getInstance().getResources()
							.getString(R.string.no_network));
		} else {
			try {
				if (pageindx == 0) {
					// Page 0 drops the cursor: if page 2 ended with ring id X, a refresh to page 0
					// sends an empty id rather than X.
					datadbid = "";// 第一页的时候将参考的id重置
				}
				List<RingItem> templist = RingApi.loadSquareList(
						MyApp.getInstance(), pageindx, pagetype, datadbid,
						see_type, area_type, true, "");
				list = templist;
				if (list != null && list.size() > 0) {
					// The last ring id becomes the cursor for the next page, so a page ending in
					// id X makes the following request start after X.
					datadbid = templist.get(templist.size() - 1).getRingId();
				}
			} catch (Exception e) {
				list = null;
			}
		}
		return list;
	}

	private void setData2View() {
		// Called from the worker thread, so the adapter and ListView are changed only inside this
		// posted task on the main handler.
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				changeCurrState(0);
				adapter = new SquareListAdapter(mContext, list, "1");
				adapter.setDataList(list);
				adapter.setListView(listView);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		// Data already shown is kept on resume; a reload happens only when the list is null or
		// empty.
		if (list != null && list.size() > 0) {

		} else {
			initFragment();
		}
		super.onResume();
	}

	@Override
	public void ShowPublish_Animal() {
		parentActivity.ShowPublish_Animal();
	}

	@Override
	public void HidePublish_Animal() {
		parentActivity.HidePublish_Animal();
	}

	@Override
	public void ShowPublish_Animal_Back_up() {
		parentActivity.ShowPublish_Animal_Back_up();
	}

	@Override
	public void HidePublish_Animal_Back_up() {
		parentActivity.HidePublish_Animal_Back_up();
	}

}
