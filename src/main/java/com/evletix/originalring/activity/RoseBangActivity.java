package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 玫瑰榜 (getBillboard): 收到玫瑰最多的用户和自己的名次, 点一位打开他的主页
 */
public class RoseBangActivity extends Activity {
	private final List<PersonData> people = new ArrayList<PersonData>();
	private ArrayAdapter<String> adapter;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(this);
		title.setText(R.string.rose_bang);
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		root.addView(title);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PersonalInfoActivity.open(RoseBangActivity.this, people.get(position).getUserPid(),
						people.get(position).getUserImageUrl());
			}
		});
		root.addView(list);
		setContentView(root);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Map<String, Object> m = RingApi.getBillboard(RoseBangActivity.this, "0");
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							show(m);
						}
					});
				} catch (Exception e) {
					RingUtils.showToast(RoseBangActivity.this, e.getMessage());
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private void show(Map<String, Object> m) {
		if (m == null) {
			return;
		}
		if (m.get("rank") != null) {
			title.setText(getString(R.string.rose_bang_rank, m.get("rank")));
		}
		List<PersonData> l = (List<PersonData>) m.get("billlist");
		if (l == null) {
			return;
		}
		people.addAll(l);
		for (int i = 0; i < l.size(); i++) {
			adapter.add((i + 1) + ". " + l.get(i).getUserName() + "  玫瑰 " + l.get(i).getUserRosecount());
		}
	}
}
