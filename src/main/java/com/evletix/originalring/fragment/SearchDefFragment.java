/*
 * Shows hot search words as tappable tags in a TagView and passes a tapped word to the registered
 * OnTagClick. onResume calls initFragment while no words are loaded. initFragment fetches the
 * words on a worker thread through getListData, and the isLoading flag makes a second call during
 * a fetch do nothing. setData2View adds one inflated tag per word on the main handler. With no
 * network nothing is fetched or shown, and the next resume tries again.
 */
package com.evletix.originalring.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.TagView;

public class SearchDefFragment extends Fragment {

	public static final String TAG = SearchDefFragment.class.getSimpleName();

	private static final String LABLENAME = "LABLENAME";

	/**
	 * setData2View reads words with get(i) for i from 0 to size-1, so a word shows only if its key
	 * falls in that range; a missing key gives a null text.
	 */
	private SparseArray<String> datalist = null;

	private Context mContext;

	private View rootView;

	private TagView tagView;

	private OnTagClick onTagClick;

	/**
	 * Set on the calling thread and cleared by the worker after every outcome, success, empty or
	 * offline.
	 */
	private boolean isLoading = false;

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only while nothing is loaded, so returning to a filled screen doesn't add the
		// same tags twice.
		if (datalist == null || datalist.size() <= 0) {
			initFragment();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_searchdef, null);
		}

		initView(rootView);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public static SearchDefFragment newInstance(String titleName) {
		SearchDefFragment f = new SearchDefFragment();

		// Supply index input as an argument.
		Bundle bundle = new Bundle();
		bundle.putString(LABLENAME, titleName);
		f.setArguments(bundle);
		return f;
	}

	protected void initView(View view) {
		tagView = (TagView) view.findViewById(R.id.search_rsb);
	}

	public void initFragment() {
		if (!isLoading) {
			isLoading = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Offline, no toast is shown and datalist keeps its previous value.
					if (NetworkUtil2.isNetworkAvailable(mContext)) {
						datalist = getListData();
						if (datalist != null && datalist.size() > 0) {
							setData2View();
						} else
							RingUtils.showToast(mContext, mContext
									.getResources().getString(
											R.string.search_nodata));
					}
					isLoading = false;
				}
			}).start();
		}
	}

	/**
	 * Any exception from the request is printed and turns into a null result, which initFragment
	 * treats as no data.
	 */
	protected SparseArray<String> getListData() {
		SparseArray<String> list = null;
		try {
			list = RingApi.getHotSearchWords(mContext);

		} catch (Exception ceex) {
			ceex.printStackTrace();
		}
		return list;
	}

	private void setData2View() {
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				// Tags are appended; tags already in tagView are not removed.
				for (int i = 0; i < datalist.size(); i++) {
					View tagLayout = View.inflate(mContext,
							R.layout.search_tag_layout, null);
					TextView tagTx = (TextView) tagLayout
							.findViewById(R.id.search_tag_tv);
					tagTx.setText(datalist.get(i));
					tagTx.setOnClickListener(new TagClickListener(datalist
							.get(i)));

					tagView.addView(tagLayout);

				}
			}
		});
	}

	public void setOnTagClick(OnTagClick onTagClick) {
		this.onTagClick = onTagClick;
	}

	public interface OnTagClick {
		public void onClick(Object obj);
	}

	/**
	 * Holds the tapped word; onTagClick is read at click time, so a listener set after the tags
	 * were built still gets clicks, and with none set the click is ignored.
	 */
	class TagClickListener implements View.OnClickListener {

		Object tag;

		public TagClickListener(Object tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View view) {
			if (onTagClick != null)
				onTagClick.onClick(tag);

		}

	}

}
