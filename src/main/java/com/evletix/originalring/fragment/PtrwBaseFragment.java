package com.evletix.originalring.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletix.originalring.model.LabelItem;
import com.evletix.ptrwf.lib.MultiColumnListView;
import com.evletix.ptrwf.lib.ui.PullToRefreshBase;

import java.util.List;

/**
 * Base of the pull-to-refresh list pages: a pull reloads the first page in place, the last
 * row loads the next one, and the first resume without data starts the first load.
 */
public class PtrwBaseFragment extends BaseFragment {
	protected PullToRefreshBase mPtrListView;
	protected MultiColumnListView multiColumnListView;
	protected LabelItem lableItem;
	protected RelativeLayout rl_title;
	protected Button button;
	protected ImageView iv_more;
	protected TextView tv_name;
	protected ImageView iv_search;
	private int firstPage;

	@Override
	public void onResume() {
		super.onResume();
		if (adapter == null && !isLoading) {
			initFragment();
		}
	}

	/** Wires the pull and the paging of mPtrListView; labelName, labelId and position name the page. */
	public void setOnLoadListener(String labelName, String labelId, int position) {
		firstPage = pageindex;
		mPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		mPtrListView.getRefreshableView().setOnScrollListener(new ScrListener());
	}

	private void reload() {
		if (adapter == null || isLoading) {
			mPtrListView.onRefreshComplete();
			initFragment();
			return;
		}
		isLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				pageindex = firstPage;
				final List fresh = getListData(pageindex);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (fresh != null && fresh.size() > 0) {
							adapter.addData(fresh, 2);
							canpaging = true;
						}
						mPtrListView.onRefreshComplete();
						isLoading = false;
					}
				});
			}
		}).start();
	}

	public void setCanpaging(boolean canpaging) {
		this.canpaging = canpaging;
	}

	public void setIscanrefresh(boolean canrefresh) {
		if (mPtrListView != null) {
			mPtrListView.setRefreshEnabled(canrefresh);
		}
	}

	/** Showing the list again lets it be pulled again. */
	@Override
	public void changeCurrState(int state) {
		if (state == 0) {
			setIscanrefresh(true);
		}
		super.changeCurrState(state);
	}

	public void ShowPublish_Animal() {
	}

	public void HidePublish_Animal() {
	}

	public void ShowPublish_Animal_Back_up() {
	}

	public void HidePublish_Animal_Back_up() {
	}
}
