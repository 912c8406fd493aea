package com.evletix.originalring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.fragment.SearchCmccRingResultFragment;
import com.evletix.originalring.model.RingItem;

import java.util.List;

/**
 * Official (China Mobile) rings found by the search: song name and singer.
 */
public class OfficalRingListAdapter extends MyBaseAdapter {

	public OfficalRingListAdapter(Context context, SearchCmccRingResultFragment fragment,
			List data, String ringType, String tag) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_offical_ring, null);
		}
		RingItem ring = (RingItem) data.get(position);
		((TextView) convertView.findViewById(R.id.offical_ring_name)).setText(ring.getRingName());
		((TextView) convertView.findViewById(R.id.offical_ring_singer)).setText(ring
				.getRingUserName());
		return convertView;
	}
}
