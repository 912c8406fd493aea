package com.evletix.originalring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

/** One page of emoticons: each cell shows the picture of an asset path such as "emoji/f006.png". */
public class FaceAdapter extends MyBaseAdapter {
	private final int cellSize;

	public FaceAdapter(Context context, List<String> faces, int cellSize) {
		mContext = context;
		data = faces;
		this.cellSize = cellSize;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setPadding(cellSize / 6, cellSize / 6, cellSize / 6, cellSize / 6);
		}
		loadImage("file:///android_asset/" + data.get(position), iv);
		return iv;
	}
}
