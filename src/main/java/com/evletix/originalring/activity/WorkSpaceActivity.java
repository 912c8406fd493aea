package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.WorkSpaceAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.WorkSpaceDao;
import com.evletix.originalring.model.WorkSpaceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品库: 存下的草稿, 每次回到这里重新读一遍; 删除后由适配器发 UPDATE_DATA 来刷新
 */
public class WorkSpaceActivity extends Activity {
	public static final int UPDATE_DATA = 1;
	private WorkSpaceAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_DATA) {
				load();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_space);
		findViewById(R.id.workspace_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.workspace_list);
		adapter = new WorkSpaceAdapter(this, new ArrayList<WorkSpaceItem>());
		adapter.setHandler(handler);
		list.setAdapter(adapter);
		list.setEmptyView(findViewById(R.id.workspace_empty));
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		new Thread() {
			@Override
			public void run() {
				final List<WorkSpaceItem> items = WorkSpaceDao.getInstance(WorkSpaceActivity.this).getAll();
				MyApp.handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setData(items);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
}
