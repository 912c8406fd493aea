package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evletix.originalring.R;
import com.evletix.originalring.database.PhoneDao;
import com.evletix.originalring.model.RingItem;

import java.util.ArrayList;

/**
 * 选择联系人设置个性铃声 (请求码 22)。
 * 返回选中联系人的 _ID 列表 "contacts" 与传入的 "ringItem";选中联系人的号码写入 ring_phone,
 * 之后 PhoneDao.updateRing 按联系人 id 写入铃声,来电时按号码查到。
 */
public class SelectContactActivity extends Activity {
	private ListView listView;
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	private RingItem ringItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		ringItem = getIntent().getParcelableExtra("ringItem");
		Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null, ContactsContract.Contacts.DISPLAY_NAME);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
				names.add(c.getString(1));
			}
			c.close();
		}
		listView = (ListView) findViewById(R.id.contact_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		findViewById(R.id.btn_true).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < ids.size(); i++) {
					if (checked.get(i)) {
						selected.add(ids.get(i));
						savePhones(ids.get(i), names.get(i));
					}
				}
				Intent data = new Intent();
				data.putStringArrayListExtra("contacts", selected);
				data.putExtra("ringItem", (android.os.Parcelable) ringItem);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** 联系人的每个号码(去掉空格和横线)一行 */
	private void savePhones(String cid, String name) {
		PhoneDao dao = PhoneDao.getInstance(this);
		dao.deleteByContactId(cid);
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { cid }, null);
		if (c == null)
			return;
		while (c.moveToNext()) {
			RingItem row = new RingItem();
			row.setContactId(cid);
			row.setContactName(name);
			row.setContactPhone(c.getString(0).replaceAll("[ -]", ""));
			dao.insert(row);
		}
		c.close();
	}
}
