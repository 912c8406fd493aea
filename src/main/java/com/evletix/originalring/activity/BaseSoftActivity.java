package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evletix.originalring.R;
import com.evletix.originalring.adapter.MyBaseAdapter;
import com.evletix.originalring.application.MyApp;

import java.util.List;

/**
 * Base of the plain screens: the context, image loading, and a paged list whose next page
 * (getListData(pageindex + 1)) is appended to the adapter when its last row shows.
 */
public class BaseSoftActivity extends Activity {
	protected Context mContext;
	protected int pageindex;
	protected boolean canpaging = true;
	protected List list;
	protected MyBaseAdapter adapter;
	private boolean loadingMore;
	private View footerText;

	public void initFragment() {
	}

	protected List getListData(int pageindex) {
		return null;
	}

	/** Loads the first page in the background into the adapter; shows emptyText() in head when it is empty. */
	protected void loadFirstPage(final MyBaseAdapter adapter, final TextView head) {
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final List first = getListData(0);
				MyApp.handler.post(new Runnable() {
					@Override
					public void run() {
						if (first != null && !first.isEmpty()) {
							adapter.addData(first, 2);
							canpaging = true;
						} else {
							head.setText(emptyText());
							head.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	protected CharSequence emptyText() {
		return getString(R.string.have_no_data);
	}

	/** The title bar's publish button; screens that have one override this. */
	public void PublishPressed(View v) {
	}

	protected void loadImage(String url, ImageView imageView) {
		Glide.with(this).load(url).into(imageView);
	}

	protected void loadImage(String url, int placeholder, ImageView imageView) {
		Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(imageView);
	}

	protected View initFooterView(Context context) {
		LinearLayout footer = newFooter(context);
		footerText = footer.getChildAt(0);
		return footer;
	}

	/** A centred "loading" line, hidden, to put under a paged list. */
	public static LinearLayout newFooter(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		TextView tv = new TextView(context);
		tv.setText(R.string.loading);
		tv.setPadding(0, 20, 0, 20);
		tv.setVisibility(View.GONE);
		footer.addView(tv);
		return footer;
	}

	/** Loads the next page and appends it; an empty page ends the paging. */
	public class LoadMoreTask extends AsyncTask<Void, Void, List> {
		@Override
		protected void onPreExecute() {
			loadingMore = true;
			if (footerText != null) {
				footerText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List doInBackground(Void... params) {
			return getListData(pageindex + 1);
		}

		@Override
		protected void onPostExecute(List more) {
			if (more != null && more.size() > 0) {
				pageindex++;
				if (adapter != null) {
					adapter.addData(more, 1);
				}
			} else {
				canpaging = false;
			}
			if (footerText != null) {
				footerText.setVisibility(View.GONE);
			}
			loadingMore = false;
		}
	}

	/** Pages the given adapter's list when its last row comes into view. */
	public class ScrListener implements AbsListView.OnScrollListener {
		public ScrListener(MyBaseAdapter pagedAdapter) {
			adapter = pagedAdapter;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (canpaging && !loadingMore && totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				new LoadMoreTask().execute();
			}
		}
	}
}
