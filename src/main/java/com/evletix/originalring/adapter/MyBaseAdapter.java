package com.evletix.originalring.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Base of the list adapters: holds the data list, the list view and the image loading.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected List data;
	protected ListView listView;

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List data) {
		this.data = data;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** type 2 replaces the rows, any other type appends them; refreshes when something changed. */
	public boolean addData(List d, int type) {
		boolean result;
		if (2 == type) {
			data.clear();
			data.addAll(d);
			result = true;
		} else {
			result = data.addAll(d);
		}
		if (result) {
			notifyDataSetChanged();
		}
		return result;
	}

	protected void loadImage(String url, ImageView imageView) {
		loadImage(url, 0, imageView);
	}

	protected void loadImage(String url, int placeholder, ImageView imageView) {
		Glide.with(mContext).load(url).placeholder(placeholder).error(placeholder).into(imageView);
	}

	protected void loadImage(Fragment fragment, String url, ImageView imageView) {
		Glide.with(fragment).load(url).into(imageView);
	}
}
