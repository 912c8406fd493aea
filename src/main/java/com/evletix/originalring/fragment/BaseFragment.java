package com.evletix.originalring.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.BaseSoftActivity;
import com.evletix.originalring.adapter.MyBaseAdapter;

import java.util.List;

/**
 * Base of the list pages: the root view, the list and its adapter, paging when the last row
 * shows, and a state line over the list (0 list, 1 loading, 2 no network, 3 no data).
 */
public class BaseFragment extends Fragment {
	protected String TAG = getClass().getSimpleName();
	protected View rootView;
	protected Context mContext;
	protected String keyword;
	protected volatile boolean isLoading;
	protected volatile boolean isAttach;
	protected List list;
	protected int pageindex;
	protected boolean canpaging = true;
	protected MyBaseAdapter adapter;
	protected ListView listView;

	protected final Handler uiHandler = new Handler(Looper.getMainLooper());
	private TextView stateView;
	private View footerText;
	private int currState;
	private final String[] stateTexts = new String[4];

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (mContext == null) {
			mContext = context;
		}
		isAttach = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	/** The root view is kept across view re-creation, so it leaves its old parent here. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null && rootView.getParent() instanceof ViewGroup) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	protected void initView(View view) {
	}

	public void initFragment() {
	}

	protected List getListData(int pageindex) {
		return null;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	protected void startSearch() {
	}

	/** Puts the state line into the root layout (on top of the list, or above it in a column). */
	protected void initCurrStateView(View view) {
		if (stateView != null || !(view instanceof ViewGroup) || view instanceof ScrollView) {
			return;
		}
		stateView = new TextView(view.getContext());
		stateView.setGravity(Gravity.CENTER);
		stateView.setPadding(0, 40, 0, 40);
		stateView.setTextColor(0xFF666666);
		stateView.setBackgroundColor(0xFFF2F2F2);
		stateView.setVisibility(View.GONE);
		stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currState == 2 || currState == 3) {
					initFragment();
				}
			}
		});
		if (view instanceof LinearLayout) {
			((ViewGroup) view).addView(stateView, 0, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			((ViewGroup) view).addView(stateView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** May be called from any thread. */
	public void changeCurrState(final int state) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				currState = state;
				if (stateView == null) {
					return;
				}
				stateView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
				if (state > 0 && state < 4) {
					stateView.setText(stateTexts[state] != null ? stateTexts[state]
							: stateView.getResources().getString(state == 1 ? R.string.loading
									: state == 2 ? R.string.no_network : R.string.have_no_data));
				}
			}
		});
	}

	/** May be called from any thread. */
	public void setCurrStateText(final int state, final String text) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				stateTexts[state] = text;
				if (stateView != null && currState == state && state != 0) {
					stateView.setText(text);
				}
			}
		});
	}

	/** Shows the loading state before a load of the page built from layoutResId. */
	protected void initData(int layoutResId) {
		initCurrStateView(rootView);
		changeCurrState(1);
	}

	protected View initFooterView(Context context) {
		LinearLayout footer = BaseSoftActivity.newFooter(context);
		footerText = footer.getChildAt(0);
		return footer;
	}

	/** Loads the next page when the last row comes into view, and appends it to the adapter. */
	public class ScrListener implements AbsListView.OnScrollListener {
		private MyBaseAdapter pagingAdapter;

		public ScrListener() {
		}

		public ScrListener(MyBaseAdapter adapter) {
			pagingAdapter = adapter;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			final MyBaseAdapter a = pagingAdapter != null ? pagingAdapter : adapter;
			if (a == null || !canpaging || isLoading || totalItemCount == 0
					|| firstVisibleItem + visibleItemCount < totalItemCount) {
				return;
			}
			isLoading = true;
			if (footerText != null) {
				footerText.setVisibility(View.VISIBLE);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List more = getListData(pageindex + 1);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (more != null && more.size() > 0) {
								pageindex++;
								a.addData(more, 1);
							} else {
								canpaging = false;
							}
							if (footerText != null) {
								footerText.setVisibility(View.GONE);
							}
							isLoading = false;
						}
					});
				}
			}).start();
		}
	}
}
