package com.evletix.originalring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingSummary;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of rooms, under the headers of their sorts when given as sorts (RingSummary).
 */
public class RoomListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Object> items = new ArrayList<Object>();

	public RoomListAdapter(Context context) {
		mContext = context;
	}

	public void setRooms(List<RoomItem> rooms) {
		items.clear();
		if (rooms != null) {
			items.addAll(rooms);
		}
		notifyDataSetChanged();
	}

	/** Loads the rooms of a sort (typeId) or of a user (otherPid), off the main thread. */
	public void loadRooms(final String typeId, final String otherPid) {
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final List<RoomItem> rooms = RingApi.getRoomList(mContext, typeId, otherPid);
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							setRooms(rooms);
						}
					});
				} catch (Exception e) {
					Logger.log("XRF", "getRoomList:" + e.getMessage());
				}
			}
		});
	}

	public void setSorts(List<RingSummary> sorts) {
		items.clear();
		if (sorts != null) {
			for (RingSummary sort : sorts) {
				items.add(sort);
				if (sort.getRoomList() != null) {
					items.addAll(sort.getRoomList());
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof RingSummary ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		if (item instanceof RingSummary) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_room_sort, parent, false);
			}
			((TextView) convertView.findViewById(R.id.room_sort_name)).setText(((RingSummary) item).getSortName());
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_room, parent, false);
		}
		RoomItem room = (RoomItem) item;
		((TextView) convertView.findViewById(R.id.room_title)).setText(room.getTitle());
		((TextView) convertView.findViewById(R.id.room_owner)).setText(room.getOwnerName());
		Glide.with(mContext).load(room.getIconUrl()).placeholder(R.color._db)
				.into((ImageView) convertView.findViewById(R.id.room_icon));
		return convertView;
	}
}
