package com.evletix.originalring.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingUtils;

import java.util.List;

/**
 * 广场铃声列表：上传者、时间、描述、封面，点击进入详情页（source 作为详情页的来源）。
 */
public class SquareListAdapter extends MyBaseAdapter {
	private String source;

	public SquareListAdapter(Context context, List list, String source) {
		mContext = context;
		data = list;
		this.source = source;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_square_list, null);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.square_item_photo);
			holder.name = (TextView) convertView.findViewById(R.id.square_item_name);
			holder.date = (TextView) convertView.findViewById(R.id.square_item_date);
			holder.memo = (TextView) convertView.findViewById(R.id.square_item_memo);
			holder.icon = (ImageView) convertView.findViewById(R.id.square_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final RingItem item = (RingItem) data.get(position);
		loadImage(item.getRingUserPhoto(), R.color._db, holder.photo);
		holder.name.setText(item.getRingUserName());
		holder.date.setText(item.getRingMakeData());
		RingUtils.setEmojiText(item.getRingMemo(), holder.memo);
		if ("4".equals(item.getRingType())) { // 文字类型没有封面
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			loadImage(item.getRingIcon(), R.color._db, holder.icon);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RingDetailActivity.class);
				intent.putExtra(RingDetailActivity.ITEM, (android.os.Parcelable) item);
				intent.putExtra(RingDetailActivity.SOURCE, source);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView photo, icon;
		TextView name, date, memo;
	}
}
