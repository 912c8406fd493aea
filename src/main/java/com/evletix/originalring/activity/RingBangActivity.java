package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SortItem;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单 (extra "type" "4", bangList) 或分类 (其他 type, sortList) 的铃声 (extra "sortItem"), 点一首打开详情
 */
public class RingBangActivity extends Activity {
	private final List<RingItem> rings = new ArrayList<RingItem>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SortItem sort = getIntent().getParcelableExtra("sortItem");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(sort.getName());
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		root.addView(title);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RingBangActivity.this, RingDetailActivity.class);
				intent.putExtra(RingDetailActivity.ITEM, (android.os.Parcelable) rings.get(position));
				startActivity(intent);
			}
		});
		root.addView(list);
		setContentView(root);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<RingItem> l = "4".equals(getIntent().getStringExtra("type"))
							? RingApi.loadBangRings(RingBangActivity.this, sort.getId(), sort.getSortType())
							: RingApi.loadSortRings(RingBangActivity.this, sort.getId(), 0, sort.getSortType());
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							show(l);
						}
					});
				} catch (Exception e) {
					RingUtils.showToast(RingBangActivity.this, e.getMessage());
				}
			}
		}).start();
	}

	private void show(List<RingItem> l) {
		if (l == null) {
			return;
		}
		rings.addAll(l);
		for (RingItem r : l) {
			adapter.add(r.getRingName() + "  -  " + r.getRingUserName());
		}
	}
}
