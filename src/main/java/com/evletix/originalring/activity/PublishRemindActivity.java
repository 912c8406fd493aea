package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒谁看: 从关注的人里多选, 带回 remind_list (pid) 和 first_name (第一个人的名字)
 */
public class PublishRemindActivity extends Activity {
	protected String listKey = "remind_list", nameKey = "first_name";
	protected ListView listView;
	private List<PersonData> persons = new ArrayList<PersonData>();
	private ArrayList<String> checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_user_select);
		checked = getIntent().getStringArrayListExtra(listKey);
		if (checked == null) {
			checked = new ArrayList<String>();
		}
		((TextView) findViewById(R.id.publish_user_title))
				.setText("remind_list".equals(listKey) ? R.string.publish_remind : R.string.publish_limit);
		listView = (ListView) findViewById(R.id.publish_user_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.publish_user_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.publish_user_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, result());
				finish();
			}
		});
		new Thread() {
			@Override
			public void run() {
				List<PersonData> list = null;
				try {
					list = RingApi.fetchFansOrFollowList(PublishRemindActivity.this,
							Person.getPersonData(PublishRemindActivity.this).getUserPid(), "1", "0");
				} catch (Exception e) {
					RingUtils.showToast(PublishRemindActivity.this, e.getMessage());
				}
				final List<PersonData> got = list;
				MyApp.handler.post(new Runnable() {
					@Override
					public void run() {
						showPersons(got);
					}
				});
			}
		}.start();
	}

	private void showPersons(List<PersonData> list) {
		if (list != null) {
			persons = list;
		}
		List<String> names = new ArrayList<String>();
		for (PersonData p : persons) {
			names.add(p.getUserName());
		}
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < persons.size(); i++) {
			listView.setItemChecked(i, checked.contains(persons.get(i).getUserPid()));
		}
	}

	protected Intent result() {
		ArrayList<String> pids = new ArrayList<String>();
		String firstName = "";
		for (int i = 0; i < persons.size(); i++) {
			if (listView.isItemChecked(i)) {
				if (pids.isEmpty()) {
					firstName = persons.get(i).getUserName();
				}
				pids.add(persons.get(i).getUserPid());
			}
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(listKey, pids);
		data.putExtra(nameKey, firstName);
		return data;
	}
}
