package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.util.List;

/**
 * The gifts the user received: who sent them, how many and when; a tap opens the sender's page.
 */
public class PersonalGiftListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_list);
		((TextView) findViewById(R.id.title_name)).setText(R.string.chat_gift);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ArrayAdapter<Gift> adapter = new ArrayAdapter<Gift>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				Gift g = getItem(position);
				v.setText(getString(R.string.gift_from, g.getPersonData().getUserName(), g.getCount(), g.getData()));
				return v;
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PersonalInfoActivity.open(PersonalGiftListActivity.this, adapter.getItem(position).getPersonData().getUserPid(),
						adapter.getItem(position).getPersonData().getUserImageUrl());
			}
		});
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Gift> gifts = RingApi.getUserGifts(PersonalGiftListActivity.this, "0", "0");
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.addAll(gifts);
						}
					});
				} catch (Exception e) {
					Logger.log("XRF", "getUserGifts:" + e.getMessage());
				}
			}
		});
	}
}
