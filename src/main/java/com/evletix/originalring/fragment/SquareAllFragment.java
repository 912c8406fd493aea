/*
 * Feeds a pull-to-refresh list of ring items from RingApi.loadSquareList, using see and area
 * filters read from the SquareActivity host. initFragment and initFragment_select reset paging and
 * fetch the first page on a worker thread. getListData keeps a cursor, datadbid, so each later
 * page continues after the last ring id seen. Results reach the adapter through setData2View on
 * the main thread, and the publish-animation calls are passed straight up to the activity.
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
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;

import java.util.List;

public class SquareAllFragment extends PtrwBaseFragment {
	private static final String LABLEID = "";
	private static final String LABLENAME = "SQUARE";
	/**
	 * Static, so it outlives one screen's use until onDestroy clears it.
	 */
	static SquareAllFragment cachedInstance = null;
	SquareActivity parentActivity;
	String pagetype = "0";
	/**
	 * Paging cursor holding the ring id of the last item of the previous page; it is empty before
	 * the first page.
	 */
	String datadbid;
	String see_type;
	String area_type;

	public SquareAllFragment() {
	}

	/**
	 * Hands back the same static instance until it is destroyed with its screen. Its view, list,
	 * adapter and cursor carry over between calls.
	 */
	public static SquareAllFragment newInstance() {
		if (cachedInstance == null)
			cachedInstance = new SquareAllFragment();
		return cachedInstance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check stops an older destroyed instance from clearing a newer cached one.
		if (cachedInstance == this)
			cachedInstance = null;
	}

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
			rootView = View.inflate(mContext, R.layout.fragment_square_list,
					null);
		}
		// The cast requires the host to be a SquareActivity, otherwise onCreate fails with
		// ClassCastException; the title-bar views come from that activity, not from this layout.
		parentActivity = (SquareActivity) getActivity();
		rl_title = parentActivity.getRl_title();
		button = parentActivity.getButton();
		iv_more = parentActivity.getImageView_More();
		tv_name = parentActivity.getTextView_Name();
		iv_search = parentActivity.getImageView_Search();
		pageindex = 0;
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

	@Override
	protected void initView(View rootView) {
		mPtrListView = (PullToRefreshListView) rootView
				.findViewById(R.id.square_lable_list);
		listView = mPtrListView.getRefreshableView();
		listView.setBackgroundColor(getResources().getColor(
				R.color.main_bg_color));
		View header = View.inflate(mContext, R.layout.square_list_head, null);
		listView.addHeaderView(header);
		setOnLoadListener(LABLENAME, "", 0);
		listView.setOnScrollListener(new ScrListener());
	}

	/**
	 * 从父Activity获取查看类型和区域类型
	 */
	public void getParentData() {
		see_type = parentActivity.getSee_Type();
		area_type = parentActivity.getArea_Type();

	}

	// 返回顶部
	public void SectionToTop() {
		// listView is set only once initView has run, hence the null check.
		if (listView != null)
			listView.setSelection(0);
	}

	@Override
	public void initFragment() {
		Logger.log("jdoe", "initFragment");
		// The cursor and page are reset before the isLoading check, so a call skipped because a
		// load is running still rewinds paging for the next fetch.
		datadbid = "";
		pageindex = 0;
		getParentData();
		if (!isLoading) {
			isLoading = true;
			initData(R.layout.fragment_square_list);
			new Thread(new Runnable() {
				public void run() {
					if (NetworkUtil2.isNetworkAvailable(mContext)) {
						list = getListData(pageindex);
						if (list != null && list.size() > 0) {
							setData2View();

						} else {

							changeCurrState(3);
							setCurrStateText(3,
									MyApp.getInstance().getResources().getString(R.string.refresh));

							RingUtils.showToast(MyApp.getInstance(), MyApp
									.getInstance().getResources()
									.getString(R.string.have_no_data));
						}
					} else {
						MyApp.handler.post(new Runnable() {
							public void run() {
								mPtrListView.setVisibility(View.GONE);
							}
						});
						changeCurrState(2);
						setCurrStateText(2,
								MyApp.getInstance().getResources().getString(R.string.refresh));
					}
					isLoading = false;
				}
			}).start();
		}
	}

	/**
	 * Reloads the first page after a filter change. Unlike initFragment, it has no isLoading guard
	 * and shows a cancelable wait dialog that both paths dismiss. It also re-enables paging and
	 * scrolls back to the first row once data arrives.
	 */
	public void initFragment_select() {
		Logger.log("jdoe", "initFragment");
		datadbid = "";
		pageindex = 0;
		setCanpaging(true);

		getParentData();

		RingUtils.postWaitDialogCancelable(mContext, MyApp.getInstance()
				.getResources().getString(R.string.data_loading), "", true);

		new Thread(new Runnable() {
			public void run() {
				if (NetworkUtil2.isNetworkAvailable(mContext)) {
					list = getListData(pageindex);
					RingUtils.dismissWaitDialog();
					if (list != null && list.size() > 0) {
						setData2View();
						MyApp.handler.post(new Runnable() {
							public void run() {
								listView.setSelection(0);
							}
						});
					} else {

						// An empty filtered result shows state 3 over the old rows, as initFragment
						// does.
						changeCurrState(3);
						setCurrStateText(3,
								MyApp.getInstance().getResources().getString(R.string.refresh));
						RingUtils.showToast(MyApp.getInstance(), MyApp
								.getInstance().getResources()
								.getString(R.string.have_no_data));
					}
				} else {
					MyApp.handler.post(new Runnable() {
						public void run() {
							mPtrListView.setVisibility(View.GONE);
						}
					});
					RingUtils.dismissWaitDialog();
					changeCurrState(2);
					setCurrStateText(2,
							MyApp.getInstance().getResources().getString(R.string.refresh));
				}

			}
		}).start();

	}

	@Override
	public List getListData(int pageNo) {
		List list = null;
		if (!NetworkUtil2.isNetworkAvailable(mContext)) {
			RingUtils.showToast(MyApp.getInstance(),
					MyApp.getInstance().getResources()
							.getString(R.string.no_network));
		} else {
			try {
				// Page 0 always starts from an empty cursor, so a fresh load never continues from
				// an old position.
				if (pageNo == 0) {
					datadbid = "";
				}
				list = RingApi.loadSquareList(MyApp.getInstance(), pageNo,
						pagetype, datadbid, see_type, area_type, false, "");

				// For example, if page 0 ends with a ring whose id is "42", the next call sends
				// "42" as datadbid; an empty or null page leaves the cursor unchanged.
				if (list != null && list.size() > 0) {
					datadbid = ((RingItem) list.get(list.size() - 1))
							.getRingId();
				}
			} catch (Exception e) {
				// The caller sees any exception only as a null list, which both init methods treat
				// as no data.
				list = null;
			}
		}
		return list;
	}

	private void setData2View() {
		MyApp.handler.post(new Runnable() {
			public void run() {
				mPtrListView.setVisibility(View.VISIBLE);
				changeCurrState(0);
				// The adapter is built once, but setDataList hands it the current list on every
				// call, so a replaced list is picked up.
				if (adapter == null) {
					adapter = new SquareListAdapter(mContext, list, "1");
					adapter.setListView(listView);
					listView.setAdapter(adapter);
				}
				adapter.setDataList(list);
				adapter.notifyDataSetChanged();
			}
		});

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
