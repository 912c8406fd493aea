package com.evletix.originalring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.fragment.SeekRingFragment;
import com.evletix.originalring.model.RingResponse;

import java.util.ArrayList;

/**
 * The user's answers to demands: the answering ring with the demand it answered; each can be
 * deleted.
 */
public class SeekRingMyResponsAdapter extends MyBaseAdapter {

	private SeekRingFragment mFragment;

	public SeekRingMyResponsAdapter(ArrayList<Object> data, Context context,
			SeekRingFragment fragment) {
		this.data = data;
		this.mContext = context;
		this.mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RingResponse resp = (RingResponse) data.get(position);
		convertView = MyDemandReqAdapter.bindRing(this, mFragment, convertView,
				resp.getResponseRing());
		TextView demand = (TextView) convertView.findViewById(R.id.resp_ring_demand);
		demand.setVisibility(View.VISIBLE);
		demand.setText(mContext.getString(R.string.seekring_title) + "："
				+ resp.getRequestRing().getRingMemo());
		View del = convertView.findViewById(R.id.resp_ring_del);
		del.setVisibility(View.VISIBLE);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDemandReqAdapter.confirmDelete(SeekRingMyResponsAdapter.this,
						resp.getRequestRing().getRingId(), resp.getResponseRing().getRingId(),
						resp, new Runnable() {

							@Override
							public void run() {
								mFragment.setNoDataUI();
							}
						});
			}
		});
		return convertView;
	}
}
