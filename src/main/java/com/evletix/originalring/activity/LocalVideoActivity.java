package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择手机里的视频, 选中后进入视频编辑
 */
public class LocalVideoActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "LocalVideoActivity";
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<Integer> durations = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_video_activity);
		// closed with the editor once its video is published or handed to the room
		ActivityStack.getInstance(this).addClosableActivity(TAG, this);
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null,
				MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(0);
				if (path != null && new File(path).exists()) {
					paths.add(path);
					durations.add(c.getInt(1));
					names.add(new File(path).getName() + "  " + RingUtils.formatMinuteSecond(c.getInt(1)));
				}
			}
			c.close();
		}
		ListView list = (ListView) findViewById(R.id.local_video_list);
		list.setEmptyView(findViewById(R.id.local_video_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EditVideoActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("videofilename", paths.get(position));
		intent.putExtra("total_during", durations.get(position).intValue());
		startActivity(intent);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance(this).removeClosableActivity(TAG);
		super.onDestroy();
	}
}
