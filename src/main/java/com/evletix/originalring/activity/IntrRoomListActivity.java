package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.RoomListAdapter;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.view.umeng.UmengImManager;

/**
 * The rooms of one sort (int extra AppConstants.ROOM_LIST_TYPE). A ring demand's invitation also
 * brings the demand ("SEEKITEM"), shown above the rooms. A room opens its chatting page.
 */
public class IntrRoomListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_list);
		((TextView) findViewById(R.id.title_name)).setText(R.string.chat_room);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SeekRingItem seek = (SeekRingItem) getIntent().getSerializableExtra("SEEKITEM");
		if (seek != null) {
			TextView head = (TextView) findViewById(R.id.list_head);
			head.setText(seek.getSeekMemo());
			head.setVisibility(View.VISIBLE);
		}
		ListView list = (ListView) findViewById(R.id.list);
		final RoomListAdapter adapter = new RoomListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UmengImManager.enterTribe(IntrRoomListActivity.this, (RoomItem) adapter.getItem(position));
			}
		});
		adapter.loadRooms(String.valueOf(getIntent().getIntExtra(AppConstants.ROOM_LIST_TYPE, 0)), null);
	}
}
