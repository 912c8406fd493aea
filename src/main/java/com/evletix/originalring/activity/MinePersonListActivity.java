package com.evletix.originalring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.MinePersonListAdapter;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.utils.RingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The people a user follows (extra "type" "attention") or the user's fans ("fans"), of the user
 * "userpid" named "name", paged as the list scrolls; each row can be followed or un-followed.
 */
public class MinePersonListActivity extends BaseSoftActivity {
	private String pid, type, reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_title_list);
		pid = getIntent().getStringExtra("userpid");
		type = "fans".equals(getIntent().getStringExtra("type")) ? "2" : "1";
		((TextView) findViewById(R.id.title_name)).setText(getString("1".equals(type) ? R.string.mine_attention_of
				: R.string.mine_fans_of, getIntent().getStringExtra("name")));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final MinePersonListAdapter people = new MinePersonListAdapter(this, new ArrayList<PersonData>());
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(people);
		canpaging = false;
		listView.setOnScrollListener(new ScrListener(people));
		final TextView head = (TextView) findViewById(R.id.list_head);
		loadFirstPage(people, head);
	}

	@Override
	protected CharSequence emptyText() {
		return reason == null ? super.emptyText() : reason;
	}

	@Override
	protected List getListData(int page) {
		try {
			return RingApi.fetchFansOrFollowList(this, pid, type, String.valueOf(page));
		} catch (Exception e) {
			reason = e.getMessage();
			return null;
		}
	}
}
