package com.evletix.originalring.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.database.PhoneDao;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring management: the default ring, and the contacts that have a ring of their own; a tap on a
 * contact gives it back the default ring.
 */
public class RingManagerActivity extends BaseSoftActivity {
	private final List<RingItem> rings = new ArrayList<RingItem>();
	private ArrayAdapter<String> rows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_title_list);
		((TextView) findViewById(R.id.title_name)).setText(R.string.ring_manager);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String ring = PrefsManager.getInstance(this).getDefaultRingTitle();
		TextView head = (TextView) findViewById(R.id.list_head);
		head.setText(getString(R.string.ring_manager_default, TextUtils.isEmpty(ring) ? "" : ring));
		head.setVisibility(View.VISIBLE);
		rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(rows);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final RingItem r = rings.get(position);
				new AlertDialog.Builder(mContext).setMessage(getString(R.string.ring_manager_restore, r.getContactName()))
						.setNegativeButton(R.string.dialog_cancel, null)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ContentValues values = new ContentValues();
								values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE);
								getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
										ContactsContract.Contacts._ID + " = ?", new String[] { r.getContactId() });
								PhoneDao.getInstance(mContext).clearRingByPhone(r.getContactPhone());
								load();
							}
						}).show();
			}
		});
		load();
	}

	private void load() {
		rings.clear();
		rows.clear();
		for (RingItem r : PhoneDao.getInstance(this).getAll()) {
			if (!TextUtils.isEmpty(r.getRingId())) {
				rings.add(r);
				rows.add(r.getContactName() + "  " + r.getContactPhone() + "\n" + r.getRingName());
			}
		}
	}
}
