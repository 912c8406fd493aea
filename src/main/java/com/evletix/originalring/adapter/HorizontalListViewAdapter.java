package com.evletix.originalring.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evletix.originalring.activity.SelectMorePictureActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 已选图片条: 点一张图即把它从选择中去掉(发 REMOVE_IMG 给选择界面)
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<String> data;
	private Handler handler;

	public HorizontalListViewAdapter(Context context, ArrayList<String> data) {
		mContext = context;
		this.data = data;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		final String path = data.get(position);
		Glide.with(mContext).load(new File(path)).centerCrop().into(iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.obtainMessage(SelectMorePictureActivity.REMOVE_IMG, path).sendToTarget();
				}
			}
		});
		return iv;
	}
}
