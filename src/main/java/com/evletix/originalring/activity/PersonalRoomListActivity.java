package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.RoomListAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CustomDialog;
import com.evletix.originalring.view.umeng.UmengImManager;

/**
 * The rooms of a user (extras "name", "pid"). On one's own list a room can be created and, with a
 * long press, deleted. A room opens its chatting page.
 */
public class PersonalRoomListActivity extends Activity {
	private RoomListAdapter adapter;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_list);
		pid = getIntent().getStringExtra("pid");
		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.room_list_mine, getIntent().getStringExtra("name")));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.list);
		adapter = new RoomListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UmengImManager.enterTribe(PersonalRoomListActivity.this, (RoomItem) adapter.getItem(position));
			}
		});
		if (TextUtils.equals(pid, Person.getPersonData(this).getUserPid())) {
			View create = findViewById(R.id.btn_create);
			create.setVisibility(View.VISIBLE);
			create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PersonalRoomListActivity.this, CreateRoomActivity.class));
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					confirmDelete((RoomItem) adapter.getItem(position));
					return true;
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.loadRooms(null, pid);
	}

	private void confirmDelete(final RoomItem room) {
		new CustomDialog.Builder(this).setMessage(getString(R.string.room_delete))
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delete(room);
					}
				}).setNegativeButton(R.string.zm_down_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void delete(final RoomItem room) {
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (RingApi.deleteRoom(PersonalRoomListActivity.this, room.getRoomId())) {
						UmengImManager.disbandTribe(room);
						RingUtils.showToast(PersonalRoomListActivity.this, getString(R.string.room_deleted));
						adapter.loadRooms(null, pid);
					}
				} catch (Exception e) {
					RingUtils.showToast(PersonalRoomListActivity.this, e.getMessage());
				}
			}
		});
	}
}
