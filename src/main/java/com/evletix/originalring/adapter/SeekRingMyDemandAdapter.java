package com.evletix.originalring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.fragment.PtrwBaseFragment;
import com.evletix.originalring.model.SeekRingItem;

import java.util.ArrayList;

/**
 * The user's own demands; the "EOF" item that the fragment adds to an empty list shows a hint.
 */
public class SeekRingMyDemandAdapter extends SeekRingLocaleAdapter {

	public SeekRingMyDemandAdapter(ArrayList data, Context context, PtrwBaseFragment fragment) {
		super(data, context, fragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if ("EOF".equals(((SeekRingItem) data.get(position)).getSeekId())) {
			TextView tv = new TextView(mContext);
			tv.setPadding(20, 60, 20, 60);
			tv.setText(R.string.seekring_nodemand);
			return tv;
		}
		return super.getView(position, convertView, parent);
	}
}
