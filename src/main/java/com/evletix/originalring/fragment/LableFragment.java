/*
 * Shows one label's paged items in a pull-to-refresh multi-column list. For the fragment at
 * position 0 it can also show a banner image over the list. onCreate inflates the layout once,
 * wires up the banner and then calls initView, which registers the load listener with the label
 * name, id and position that newInstance stored in the arguments. initFragment fetches a page
 * through getListData on a worker thread and then either hands it to setData2View or sets an empty
 * or offline state. The isLoading flag shared with the base class keeps a second load from
 * starting while one is running.
 */
package com.evletix.originalring.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.MainActivity;
import com.evletix.originalring.activity.RoseBangActivity;
import com.evletix.originalring.activity.WebviewToShowActivity;
import com.evletix.originalring.adapter.PtrwAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.DeviceInfo;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.codec.BytesEncoder;
import com.evletix.ptrwf.lib.MultiColumnListView;
import com.evletix.ptrwf.lib.ui.PullToRefreshMultiColumnListView;

import java.util.ArrayList;

public class LableFragment extends PtrwBaseFragment {

	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";
	private static final String POSITION = "POSITION";

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate. The fragment lifecycle runs onCreate first, so
		// rootView is already inflated here.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Reusing an existing rootView keeps the layout from being inflated twice.
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_lable, null);
		}
		final ImageView bgImage = (ImageView) rootView
				.findViewById(R.id.imageView);
		final ImageView closeButton = (ImageView) rootView
				.findViewById(R.id.imageView1);

		// Both views start hidden and are shown only once the banner drawable arrives non-null, so
		// a failed load never leaves a close button over an empty image.
		bgImage.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		// Only position 0 gets the banner. Every other position keeps both views hidden.
		int position = getArguments().getInt("POSITION", 0);
		if (position == 0) {

			Glide.with(this.getActivity())
					.load(MainActivity.findpic).crossFade()
					.into(new SimpleTarget() {

						@Override
						public void onResourceReady(Object o,
								GlideAnimation glideAnimation) {
							showImageDrawable((GlideDrawable) o, glideAnimation);
						}

						public void showImageDrawable(
								GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
							if (drawable != null) {
								bgImage.setBackgroundDrawable(drawable);
								bgImage.setVisibility(View.VISIBLE);
								closeButton.setVisibility(View.VISIBLE);
							}
						}
					});
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bgImage.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
				}
			});
			// When findurl is set, a click opens that page. When it is empty, the click goes to
			// RoseBangActivity instead.
			bgImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(MainActivity.findurl)) {
						Bundle bundle = new Bundle();
						DeviceInfo deviceInfo = DeviceInfo.getCachedInstance()
								.getInstance(mContext);
						String model = deviceInfo.getModel();
						String osVersion = deviceInfo.getOsVersion();
						// 带 ie=1 的链接交给系统打开，否则用内置 WebView 显示
						if ((MainActivity.findurl.contains("?ie=1"))
								&& (RingUtils.isBrowserAvailable(mContext))) {

							// The "?ie=1" check means the link already has a query string, so the
							// model is appended with "&". For example, a link ending "?ie=1" on
							// model "M1" gains "&m=M1".
							Uri uri = Uri.parse(MainActivity.findurl + "&m="
									+ model);
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									uri);

							// The intent is started from the application context, which Android
							// only allows with FLAG_ACTIVITY_NEW_TASK.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MyApp.getAppContext().startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									WebviewToShowActivity.class);
							bundle.putString("showurl", MainActivity.findurl);
							bundle.putString("titlename", "机型适配");
							String params = "";
							// If building the device JSON throws, params stays empty and the p
							// parameter encodes an empty byte array.
							try {
								params = RingUtils.buildDeviceInfoJson(mContext)
										.toString();
							} catch (Exception e) {
							}

							Logger.log("XRF", "params:" + params);
							// The WebView page receives a query made of the model, the OS version
							// and the encoded device JSON. For example, model M1 on version 9
							// gives "?m=M1&v=9&p=" followed by the encoded bytes.
							bundle.putString("urlparam",
									("?m=" + model + "&v="
											+ osVersion + "&p=" + BytesEncoder
												.encode(params.getBytes())));
							intent.putExtras(bundle);
							mContext.startActivity(intent);

						}

					} else {
						Intent intent = new Intent(mContext,
								RoseBangActivity.class);
						startActivity(intent);
					}
				}
			});
		} else {
			bgImage.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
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

	public static LableFragment newInstance(LabelItem lableInfo, int position) {
		LableFragment fragment = new LableFragment();
		Bundle args = new Bundle();
		// The label id is stored as a String, and getListData later passes it to
		// RingApi.loadLabels.
		args.putString(LABLEID, lableInfo.getLableId() + "");
		args.putString(LABLENAME, lableInfo.getLableName());
		args.putInt(POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView(View view) {
		mPtrListView = (PullToRefreshMultiColumnListView) view
				.findViewById(R.id.find_lable_list);
		multiColumnListView = (MultiColumnListView) mPtrListView
				.getRefreshableView();
		// All three values come from the arguments set by newInstance, so the fragment must be
		// created through it.
		setOnLoadListener(getArguments().getString(LABLENAME),
				getArguments().getString(LABLEID),
				getArguments().getInt(POSITION));
	}

	@Override
	public void initFragment() {
		// The flag is cleared only at the end of the worker thread, so calls made during a running
		// load are dropped rather than queued.
		if (!isLoading) {
			isLoading = true;
			initData(R.layout.fragment_lable);
			new Thread(new Runnable() {
				public void run() {
					// getListData returns null when the request throws, and null falls into the
					// same branch as an empty page.
					list = getListData(pageindex);
					if (list != null && list.size() > 0) {
						setData2View();
					} else {
						if (NetworkUtil2.isNetworkAvailable(mContext)) {
							changeCurrState(3);
						} else {
							// When offline, pull-to-refresh is turned off and state 2 shows the
							// refresh text. When online with no data, only state 3 is set.
							setIscanrefresh(false);
							changeCurrState(2);
							setCurrStateText(2,
									getResources().getString(R.string.refresh));
						}
					}
					isLoading = false;
				}
			}).start();
		}
	}

	@Override
	protected ArrayList getListData(int pageindex) {
		ArrayList list = null;
		try {
			list = RingApi.loadLabels(mContext, pageindex,
					getArguments().getString(LABLEID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void setData2View() {
		changeCurrState(0);

		// The adapter is created once, around the first loaded list. Later loads reuse it and only
		// call notifyDataSetChanged.
		MyApp.handler.post(new Runnable() {
			public void run() {
				if (adapter == null) {
					adapter = new PtrwAdapter((ArrayList<LabelItem2>) list,
							mContext, LableFragment.this);
					multiColumnListView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

}
