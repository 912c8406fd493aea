package com.evletix.originalring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.MinePersonListAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Find friends: the recommended users, or the users found by a typed name (paged as the list
 * scrolls); each can be followed and opens the user's page.
 */
public class FindFriendActivity extends BaseSoftActivity {
	private MinePersonListAdapter found;
	private TextView head;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.find_friend_activity);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head = (TextView) findViewById(R.id.list_head);
		found = new MinePersonListAdapter(this, new ArrayList<PersonData>());
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(found);
		listView.setOnScrollListener(new ScrListener(found));
		final EditText input = (EditText) findViewById(R.id.find_friend_et);
		findViewById(R.id.find_friend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String k = input.getText().toString().trim();
				if (k.length() == 0) {
					RingUtils.showToast(mContext, getString(R.string.mine_search_hint));
					return;
				}
				keyword = k;
				load();
			}
		});
		load();
	}

	private void load() {
		canpaging = false;
		pageindex = 0;
		head.setText(keyword == null ? R.string.recommend_friend : R.string.search_go);
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final List first = getListData(0);
				MyApp.handler.post(new Runnable() {
					@Override
					public void run() {
						boolean none = first == null || first.isEmpty();
						found.addData(none ? new ArrayList() : first, 2);
						canpaging = keyword != null && !none;
						if (none) {
							head.setText(R.string.have_no_data);
						}
					}
				});
			}
		});
	}

	@Override
	protected List getListData(int page) {
		try {
			if (keyword == null) {
				return page == 0 ? RingApi.fetchRecommendLovers(this, "0") : null;
			}
			return RingApi.searchUsers(this, keyword, String.valueOf(page));
		} catch (Exception e) {
			Logger.log("XRF", "findFriend:" + e.getMessage());
			return null;
		}
	}
}
