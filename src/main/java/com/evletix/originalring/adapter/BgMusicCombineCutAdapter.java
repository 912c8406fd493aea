package com.evletix.originalring.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.BgMusicCombineActivity;
import com.evletix.originalring.model.RingItem;

import java.util.List;

/**
 * 配乐列表: 在线配乐按标签分组(标签名一行, 其下是配乐), 本地音乐只有配乐; 点一首即选定
 */
public class BgMusicCombineCutAdapter extends MyBaseAdapter {
	private final BgMusicCombineActivity activity;
	private String selectedMusic;

	public BgMusicCombineCutAdapter(Context context, List list, String tag, BgMusicCombineActivity activity, boolean isLocal) {
		mContext = context;
		data = list;
		this.activity = activity;
	}

	public void setSelectedMusic(String url) {
		selectedMusic = url;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof RingItem ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if (!(o instanceof RingItem)) {
			TextView tv = convertView != null ? (TextView) convertView : new TextView(mContext);
			tv.setPadding(20, 10, 20, 10);
			tv.setBackgroundColor(Color.LTGRAY);
			tv.setText(String.valueOf(o));
			return tv;
		}
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_bg_music, null);
		}
		final RingItem item = (RingItem) o;
		TextView name = (TextView) convertView.findViewById(R.id.bg_music_name);
		name.setText(item.getRingName());
		boolean selected = item.getRingUrl() != null && item.getRingUrl().equals(selectedMusic);
		name.setTextColor(selected ? Color.rgb(0xFF, 0x88, 0) : Color.BLACK);
		String user = item.getRingUserName() == null ? "" : item.getRingUserName();
		((TextView) convertView.findViewById(R.id.bg_music_info)).setText(
				item.getRingSize() == null ? user : user + "  " + item.getRingSize());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMusic = item.getRingUrl();
				notifyDataSetChanged();
				activity.selectMusic(item);
			}
		});
		return convertView;
	}
}
