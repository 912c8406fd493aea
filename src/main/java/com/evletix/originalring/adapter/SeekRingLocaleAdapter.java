package com.evletix.originalring.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.MyDemandReqActivity;
import com.evletix.originalring.fragment.PtrwBaseFragment;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Rows of the demand square: who asks, when, the reward and the memo; a tap opens the demand's
 * responses.
 */
public class SeekRingLocaleAdapter extends MyBaseAdapter {

	protected PtrwBaseFragment mFragment;

	public SeekRingLocaleAdapter(ArrayList<Object> data, Context context,
			PtrwBaseFragment fragment) {
		this.data = data;
		this.mContext = context;
		this.mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			convertView = View.inflate(mContext, R.layout.list_item_seekring, null);
			Holder h = new Holder();
			h.photo = (CircleImageView) convertView.findViewById(R.id.find_item_photoiv);
			h.name = (TextView) convertView.findViewById(R.id.find_seek_local_uname);
			h.sex = (ImageView) convertView.findViewById(R.id.find_seek_local_usex);
			h.date = (TextView) convertView.findViewById(R.id.find_seek_local_seekdate);
			h.memo = (TextView) convertView.findViewById(R.id.find_seek_local_memo);
			h.xs = (TextView) convertView.findViewById(R.id.find_seek_local_xs);
			h.flow = (ImageView) convertView.findViewById(R.id.find_seek_local_flow);
			h.flowcount = (TextView) convertView.findViewById(R.id.find_seek_local_flowcount);
			h.hf = (TextView) convertView.findViewById(R.id.find_seek_local_hf);
			((View) convertView.findViewById(R.id.find_seek_local_answer).getParent())
					.setVisibility(View.GONE);
			convertView.setTag(h);
		}
		Holder h = (Holder) convertView.getTag();
		final SeekRingItem item = (SeekRingItem) data.get(position);
		loadImage(mFragment, item.getPersonData().getUserImageUrl(), h.photo);
		h.name.setText(TextUtils.isEmpty(item.getPersonData().getUserName()) ? mContext
				.getString(R.string.app_name) + "用户" : item.getPersonData().getUserName());
		h.sex.setImageResource("1".equals(item.getPersonData().getUserSex()) ? R.mipmap.usex_boy
				: R.mipmap.usex_girl);
		h.date.setText(item.getSeekDate());
		RingUtils.setEmojiText(TextUtils.isEmpty(item.getSeekMemo()) ? "" : item.getSeekMemo(),
				h.memo);
		int reward = 0;
		try {
			reward = Integer.parseInt(item.getSeekMoneyReward().trim());
		} catch (Exception e) {
		}
		int shown = reward == 0 ? View.GONE : View.VISIBLE;
		h.xs.setVisibility(shown);
		h.flow.setVisibility(shown);
		h.flowcount.setVisibility(shown);
		h.flow.setImageResource("2".equals(item.getSeekMoneyType()) ? R.mipmap.small_diamond
				: R.mipmap.seekring_rose);
		h.flowcount.setText("X" + reward);
		int resp = item.getCommentList() == null ? 0 : item.getCommentList().size();
		h.hf.setText(mContext.getString(R.string.seekring_resp_count, resp));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, MyDemandReqActivity.class);
				i.putExtra(MyDemandReqActivity.SEEKITEM, (Serializable) item);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}

	static class Holder {
		CircleImageView photo;
		TextView name, date, memo, xs, flowcount, hf;
		ImageView sex, flow;
	}
}
