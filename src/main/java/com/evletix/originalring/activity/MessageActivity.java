package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.MentionInfo;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.util.List;

/**
 * The user's @me mentions (extra "flag" FLAG_ATME) or the comments on his rings (FLAG_COMMENT);
 * a row opens its ring.
 */
public class MessageActivity extends Activity {
	public static final String FLAG_ATME = "1";
	public static final String FLAG_COMMENT = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_list);
		final String flag = getIntent().getStringExtra("flag");
		((TextView) findViewById(R.id.title_name)).setText(FLAG_ATME.equals(flag) ? R.string.chat_at_me : R.string.chat_comment);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ArrayAdapter<MentionInfo> adapter = new ArrayAdapter<MentionInfo>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				MentionInfo m = getItem(position);
				v.setText(m.getComment() != null && m.getComment().getContent() != null
						? m.getComment().getUserName() + ": " + m.getComment().getContent() : m.getRcontent());
				return v;
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MentionInfo m = adapter.getItem(position);
				Intent intent = new Intent(MessageActivity.this, RingDetailActivity.class);
				intent.putExtra(RingDetailActivity.RINGTYPE, m.getRtype());
				intent.putExtra(RingDetailActivity.RINGID, m.getRid());
				intent.putExtra(RingDetailActivity.RINGUPID, m.getRuid());
				startActivity(intent);
			}
		});
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final List<MentionInfo> mentions = RingApi.getMentionInfo(MessageActivity.this, "0", flag, "0");
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							if (mentions != null) {
								adapter.addAll(mentions);
							}
						}
					});
				} catch (Exception e) {
					Logger.log("XRF", "getMentionInfo:" + e.getMessage());
				}
			}
		});
	}
}
