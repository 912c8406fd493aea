package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.download.DownloadItem;
import com.evletix.originalring.download.DownloadStatusCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载:下载记录(铃声与安装包)的名称、状态和进度
 */
public class MineDownloadActivity extends Activity {
	private ListView listView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_download);
		listView = (ListView) findViewById(R.id.download_list);
		emptyView = (TextView) findViewById(R.id.download_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<DownloadItem> items = new ArrayList<DownloadItem>();
		for (DownloadItem item : DownloadStatusCache.getInstance(this).getDownItems().values()) {
			String s = item.getDownloadStatus();
			if (!"11".equals(s) && !"12".equals(s) && !"13".equals(s))
				items.add(item);
		}
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setAdapter(new ArrayAdapter<DownloadItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				DownloadItem item = getItem(position);
				((TextView) v.findViewById(android.R.id.text1)).setText(item.getName());
				((TextView) v.findViewById(android.R.id.text2)).setText(statusText(item.getDownloadStatus())
						+ ("3".equals(item.getDownloadStatus()) || "4".equals(item.getDownloadStatus()) ? "  " + item.getProgress() + "%" : ""));
				return v;
			}
		});
	}

	private String statusText(String status) {
		int res;
		if ("2".equals(status))
			res = R.string.down_waiting;
		else if ("3".equals(status) || "14".equals(status))
			res = R.string.down_running;
		else if ("4".equals(status))
			res = R.string.down_paused;
		else if ("5".equals(status) || "15".equals(status))
			res = R.string.download_success;
		else if ("6".equals(status))
			res = R.string.down_installed;
		else
			res = R.string.downloadfail;
		return getString(res);
	}
}
