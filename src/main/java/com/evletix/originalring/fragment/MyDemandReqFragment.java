/*
 * Shows a single demand post as a header card, with a pull-to-refresh list of the responses to
 * that demand below it. newInstance packs the label id, the label name and the demand item into
 * the arguments. onCreate reads the item back into sri, fills the card through initSeekView and
 * then calls initView. The card's reply button asks the server whether the demand still accepts
 * replies before opening the publish screen, and the avatar opens the poster's profile.
 * initFragment loads a page of responses off the main thread and posts it to the list, choosing
 * its empty message by whether the current user posted the demand.
 */
package com.evletix.originalring.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.PersonalInfoActivity;
import com.evletix.originalring.activity.SelectPublishActivity;
import com.evletix.originalring.adapter.MyDemandReqAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CircleImageView;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

public class MyDemandReqFragment extends PtrwBaseFragment {

	/**
	 * Holds the demand shown in the header card; when it is null, the card is hidden. initFragment
	 * reads it again to pick the empty-list message.
	 */
	private SeekRingItem sri;
	private static final String LABLEID = "LABLEID";
	private static final String LABLENAME = "LABLENAME";
	private static final String LABLESEEK = "LABLESEEK";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is inflated and filled in onCreate, which runs before onCreateView.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_seekring_locale, null);
		}
		RelativeLayout rr= (RelativeLayout) rootView.findViewById(R.id.relativelayout);
		sri = (SeekRingItem) getArguments().getSerializable(LABLESEEK);
	    initSeekView(rr,sri);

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

	public static MyDemandReqFragment newInstance(LabelItem lableInfo) {
		MyDemandReqFragment fragment = new MyDemandReqFragment();
		Bundle args = new Bundle();
		// Uses getId() rather than getLableId(). getListData sends this value to
		// RingApi.getRespRingList.
		args.putString(LABLEID, lableInfo.getId() + "");
		args.putString(LABLENAME, lableInfo.getLableName());
		args.putSerializable(LABLESEEK, lableInfo.getSeekRingItem());
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Circular avatars load into a custom target that sets the drawable directly and always uses
	 * ic_photo as the placeholder, ignoring res. Any other ImageView lets Glide load into it with
	 * res as the placeholder.
	 */
	private void loadImage(RequestManager reqManager, String url, final int res,
			final ImageView imageView) {
		if (imageView instanceof CircleImageView) {
			reqManager.load(url).placeholder(R.mipmap.ic_photo)
					.centerCrop().crossFade().into(new SimpleTarget() {

						@Override
						public void onResourceReady(Object o,
								GlideAnimation glideAnimation) {
							showImageDrawable((GlideDrawable) o, glideAnimation);
						}

						public void showImageDrawable(
								GlideDrawable drawable,
								GlideAnimation<? super GlideDrawable> glideAnimation) {
							imageView.setImageDrawable(drawable);
						}
					});

		} else

		{
			reqManager.load(url).placeholder(res).centerCrop()
					.crossFade().into(imageView);
		}
	}


	private void initSeekView(RelativeLayout find_item_seek,
			final SeekRingItem seekRingItem) {
		// Without a demand item, the whole card is hidden and none of its listeners are set.
		if (seekRingItem == null) {
			find_item_seek.setVisibility(View.GONE);
		} else {
			find_item_seek.setVisibility(View.VISIBLE);
			ImageView find_seek_local_usex = (ImageView) find_item_seek
					.findViewById(R.id.find_seek_local_usex);
			ImageView find_seek_local_area = (ImageView) find_item_seek
					.findViewById(R.id.find_seek_local_area);
			ImageView find_seek_local_flow = (ImageView) find_item_seek
					.findViewById(R.id.find_seek_local_flow);
			CircleImageView find_item_photoiv = (CircleImageView) find_item_seek
					.findViewById(R.id.find_item_photoiv);
			TextView find_seek_local_uname = (TextView) find_item_seek
					.findViewById(R.id.find_seek_local_uname);
			TextView find_seek_local_seekdate = (TextView) find_item_seek
					.findViewById(R.id.find_seek_local_seekdate);
			TextView find_seek_local_xs = (TextView) find_item_seek
					.findViewById(R.id.find_seek_local_xs);
			TextView find_seek_local_flowcount = (TextView) find_item_seek
					.findViewById(R.id.find_seek_local_flowcount);
			TextView find_seek_local_memo = (TextView) find_item_seek
					.findViewById(R.id.find_seek_local_memo);
			ImageView find_seek_local_answer = (ImageView) find_item_seek
					.findViewById(R.id.find_seek_local_answer);
			// The find_seek_local_hf view is always hidden on this screen.
			find_item_seek.findViewById(R.id.find_seek_local_hf).setVisibility(
					View.GONE);
			loadImage(Glide.with(mContext), seekRingItem
							.getPersonData().getUserImageUrl(),
					R.mipmap.ic_photo, find_item_photoiv);

			// An empty user name falls back to the app name followed by a fixed suffix.
			find_seek_local_uname
					.setText(TextUtils.isEmpty(seekRingItem
							.getPersonData().getUserName()) ? (mContext
							.getResources().getString(R.string.app_name) + "用户")
							: seekRingItem.getPersonData()
									.getUserName());
			// Only a sex value of "1" shows the boy icon. Anything else, including null, shows the
			// girl icon.
			find_seek_local_usex
					.setImageResource("1".equals(seekRingItem
							.getPersonData().getUserSex()) ? R.mipmap.usex_boy
							: R.mipmap.usex_girl);
			// The area icon ends up hidden on every branch below: when the poster is the current
			// user, has no address, or has the same or a different address.
			find_seek_local_area.setVisibility(View.GONE);
			if (Person.getPersonData(mContext).getUserPid()
					.equals(seekRingItem.getPersonData().getUserPid())
					|| TextUtils.isEmpty(seekRingItem.getPersonData()
							.getUserAddress())
					|| "0".equals(seekRingItem.getPersonData().getUserAddress())) {
				find_seek_local_area.setVisibility(View.GONE);
			} else {
				if (seekRingItem
						.getPersonData()
						.getUserAddress()
						.equals(Person.getPersonData(mContext)
								.getUserAddress())) {
					// 同城
					find_seek_local_area.setVisibility(View.GONE);
				}else{

					find_seek_local_area.setVisibility(View.GONE);
				}

			}

			find_seek_local_seekdate.setText(seekRingItem.getSeekDate());
			// The reward count, icon and multiplier label are shown only for a non-empty reward
			// that parses to a non-zero int after trimming.
			if (TextUtils.isEmpty(seekRingItem.getSeekMoneyReward())) {
				find_seek_local_flowcount.setVisibility(View.GONE);
				find_seek_local_flow.setVisibility(View.GONE);
				find_seek_local_xs.setVisibility(View.GONE);
			} else {
				try {
					// For example, " 5" trims to 5 and shows "X 5", because the text uses the
					// untrimmed value. "0" hides all three views, and "abc" hides them through the
					// catch.
					if (Integer.parseInt((seekRingItem
							.getSeekMoneyReward()).trim()) == 0) {
						find_seek_local_flowcount.setVisibility(View.GONE);
						find_seek_local_flow.setVisibility(View.GONE);
						find_seek_local_xs.setVisibility(View.GONE);
					} else {
						find_seek_local_flowcount.setVisibility(View.VISIBLE);
						find_seek_local_flow.setVisibility(View.VISIBLE);
						// Money type "2" shows the diamond icon; any other type shows the rose.
						if ("2".equals(seekRingItem
								.getSeekMoneyType())) {

							find_seek_local_flow
									.setImageDrawable(mContext.getResources()
											.getDrawable(
													R.mipmap.small_diamond));
						} else {
							find_seek_local_flow
									.setImageDrawable(mContext.getResources()
											.getDrawable(
													R.mipmap.seekring_rose));
						}

						find_seek_local_xs.setVisibility(View.VISIBLE);
						find_seek_local_flowcount.setText("X"
								+ seekRingItem.getSeekMoneyReward());
					}
				} catch (Exception e) {
					find_seek_local_flowcount.setVisibility(View.GONE);
					find_seek_local_xs.setVisibility(View.GONE);
					find_seek_local_flow.setVisibility(View.GONE);
				}

			}

			RingUtils
					.setEmojiText(
							TextUtils
									.isEmpty(seekRingItem.getSeekMemo()) ? ""
									: seekRingItem.getSeekMemo(),
							find_seek_local_memo);
			// The reply check runs on a new thread behind a wait dialog. Only a true answer posts
			// the launch of SelectPublishActivity to MyApp.handler; otherwise a toast says the
			// demand is no longer valid.
			find_seek_local_answer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					RingUtils.postWaitDialogCancelable(mContext, "请稍候...",
							"", false);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								boolean keepGoing = RingApi.canReplyToDemand(mContext,
										seekRingItem.getSeekId());
								// The dialog is dismissed before the branch, so both the launch
								// and the toast come after it closes.
								RingUtils.dismissWaitDialog();
								if (keepGoing) {
									MyApp.handler.post(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent(
													mContext,
													SelectPublishActivity.class);
											intent.putExtra("needshow", 8);
											intent.putExtra("publishtype", "2");
											intent.putExtra("ringid",
													seekRingItem.getSeekId());
											intent.putExtra(
													"otherpid",
													seekRingItem
															.getPersonData()
															.getUserPid());
											// The reward is parsed without trimming, so a value
											// such as " 5", which the card shows, still sends 0
											// here. An empty or non-numeric reward also sends 0.
											int reward = 0;
											try {
												reward = Integer
														.parseInt(seekRingItem
																.getSeekMoneyReward());
											} catch (Exception e) {
											}

											intent.putExtra("otherprice",
													reward);
											// The price type follows the same rule as the icon: 2
											// for money type "2", 1 for anything else.
											intent.putExtra("otherpricetype",
													"2".equals(seekRingItem
															.getSeekMoneyType()) ? 2 : 1);
											mContext.startActivity(intent);
										}
									});
								} else {
									RingUtils.showToast(mContext, "该需求已失效");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();

				}
			});
			// Tapping the avatar opens the poster's profile, identified by their pid.
			find_item_photoiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							PersonalInfoActivity.class);
					intent.putExtra("userpid", seekRingItem.getPersonData()
							.getUserPid());
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void initView(View view) {
		mPtrListView = (PullToRefreshListView) view
				.findViewById(R.id.find_lable_list);
		listView = mPtrListView.getRefreshableView();
		// Unlike LableFragment, the listener gets a fixed "1" and 1 instead of an id and position
		// from the arguments.
		setOnLoadListener(getArguments().getString(LABLENAME), "1",1);
		listView.setOnScrollListener(new ScrListener());
	}

	@Override
	public void initFragment() {

		// isLoading is cleared only at the end of the worker thread, so repeat calls during a load
		// are ignored.
		if (!isLoading) {
			isLoading = true;
			initData(R.layout.fragment_lable);
			new Thread(new Runnable() {
				public void run() {
					list = getListData(pageindex);
					if (list != null && list.size() > 0) {
						setData2View();
					} else {
						if (NetworkUtil2.isNetworkAvailable(mContext)) {
							changeCurrState(3);
							// The poster of the demand sees the no_data_respring message and
							// everyone else sees no_data. When sri is null, plain no_data is used.
							if (sri != null && Person.getPersonData(mContext).getUserPid()
									.equals(sri.getPersonData().getUserPid())) {
								setCurrStateText(3,
										mContext.getResources().getString(
												R.string.no_data_respring));
							} else {
								setCurrStateText(3,
										mContext.getResources().getString(
												R.string.no_data));
							}
						} else {
							// When offline, state 2 shows the refresh text. Unlike in
							// LableFragment, pull-to-refresh stays enabled.
							changeCurrState(2);
							setCurrStateText(2,
									mContext.getResources().getString(R.string.refresh));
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
			String lableId = getArguments().getString(LABLEID);
			// The page index is sent as a decimal string, so pageindex 2 becomes "2". Any
			// exception yields null, which initFragment treats as an empty page.
			list = RingApi.getRespRingList(mContext, lableId, pageindex
					+ "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void setData2View() {
		// 更新UI
		MyApp.handler.post(new Runnable() {
			public void run() {
				changeCurrState(0);
				if (adapter == null) {
					adapter = new MyDemandReqAdapter(
							(ArrayList) list, mContext,
							MyDemandReqFragment.this, getArguments()
									.getString(LABLENAME));
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

}
