package com.evletix.originalring.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;

/**
 * 详情页的评论列表，点击一条评论交给 OnItemClickListener（回复或删除）。
 */
public class CommentAdapter extends MyBaseAdapter {

	public interface OnItemClickListener {
		int onItemClick(CommentItem comment);
	}

	private OnItemClickListener onItemClickListener;

	public CommentAdapter(Context context, ArrayList list) {
		mContext = context;
		data = list;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 新发表的评论放在最前面 */
	public void addOneData(CommentItem item) {
		data.add(0, item);
	}

	/** 在后台线程调用：删除服务器上的评论，成功后从列表移除 */
	public boolean delOne(final CommentItem item, TextView countView) throws Exception {
		boolean deleted = RingApi.deleteComment(mContext, item.getCommentId(), item.getRingId());
		if (deleted) {
			MyApp.handler.post(new Runnable() {
				@Override
				public void run() {
					data.remove(item);
					notifyDataSetChanged();
				}
			});
		}
		return deleted;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_comment, null);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.comment_item_photo);
			holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CommentItem item = (CommentItem) data.get(position);
		loadImage(item.getUserImageUrl(), R.color._db, holder.photo);
		holder.name.setText(item.getUserName());
		holder.time.setText(item.getTime());
		String content = item.getContent() == null ? "" : item.getContent();
		if (!TextUtils.isEmpty(item.getReplyName())) {
			content = "回复" + item.getReplyName() + ": " + content;
		}
		RingUtils.setEmojiText(content, holder.content);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(item);
				}
			}
		});
		return convertView;
	}

	class Holder {
		ImageView photo;
		TextView name, time, content;
	}
}
