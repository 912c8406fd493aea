package com.evletix.originalring.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.IntrRoomListActivity;
import com.evletix.originalring.adapter.RoomListAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingSummary;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.view.umeng.UmengImManager;

import java.util.List;

/**
 * The room page of the chat tab: the room sorts with their rooms. A sort opens all its rooms
 * (IntrRoomListActivity), a room its chatting page.
 */
public class RoomListFragment extends Fragment {
	private RoomListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_title_list, container, false);
		v.findViewById(R.id.list_title_bar).setVisibility(View.GONE);
		ListView list = (ListView) v.findViewById(R.id.list);
		adapter = new RoomListAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				if (item instanceof RingSummary) {
					Intent intent = new Intent(getActivity(), IntrRoomListActivity.class);
					intent.putExtra(AppConstants.ROOM_LIST_TYPE, Integer.parseInt(((RingSummary) item).getSortId()));
					startActivity(intent);
				} else {
					UmengImManager.enterTribe(getActivity(), (RoomItem) item);
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final List<RingSummary> sorts = RingApi.fetchRoomList(MyApp.getAppContext());
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.setSorts(sorts);
						}
					});
				} catch (Exception e) {
					Logger.log("XRF", "fetchRoomList:" + e.getMessage());
				}
			}
		});
	}
}
