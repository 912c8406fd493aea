package com.evletix.originalring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.PersonalRingListAdapter;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's rings (extras "name", "pid"), two per row, paged as the list scrolls. Opened with "select"
 * by a chat's share item, a tap offers the ring to that chat; on one's own list a long press deletes a ring.
 */
public class PersonalRingListActivity extends BaseSoftActivity {
	public static boolean isSelect = false;
	public static final int UPDATE_DATA = 1;
	public static final int END_THIS = 2;
	protected String pid;
	private final List<RingItem> rings = new ArrayList<RingItem>();
	private PersonalRingListAdapter ringAdapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_DATA) {
				RingItem gone = msg.getData().getParcelable("obj");
				for (int i = rings.size() - 1; i >= 0; i--) {
					if (TextUtils.equals(rings.get(i).getRingId(), gone.getRingId())) {
						rings.remove(i);
					}
				}
				ringAdapter.notifyDataSetChanged();
			} else if (msg.what == END_THIS) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_title_list);
		pid = getIntent().getStringExtra("pid");
		isSelect = getIntent().getBooleanExtra("select", false);
		((TextView) findViewById(R.id.title_name)).setText(title());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ringAdapter = new PersonalRingListAdapter(this, rings);
		ringAdapter.setDataList(rings);
		ringAdapter.setHandler(handler);
		ringAdapter.setCanDelete(!isSelect && ownRings());
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(ringAdapter);
		canpaging = false;
		listView.setOnScrollListener(new ScrListener(ringAdapter));
		final TextView head = (TextView) findViewById(R.id.list_head);
		loadFirstPage(ringAdapter, head);
	}

	protected CharSequence title() {
		return getString(R.string.ring_list_of, getIntent().getStringExtra("name"));
	}

	protected boolean ownRings() {
		return TextUtils.equals(pid, Person.getPersonData(this).getUserPid());
	}

	@Override
	protected List getListData(int page) {
		try {
			return RingApi.getMyRingList(this, String.valueOf(page), pid);
		} catch (Exception e) {
			Logger.log("XRF", "getMyRingList:" + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		isSelect = false;
		super.onDestroy();
	}
}
