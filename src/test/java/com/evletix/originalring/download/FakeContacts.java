package com.evletix.originalring.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone's address book for the tests: contacts with one number each; keeps each contact's custom ringtone. */
public class FakeContacts extends ContentProvider {
	final List<String[]> rows = new ArrayList<String[]>();
	public final Map<String, String> ringtones = new HashMap<String, String>();

	public static FakeContacts install(String... idNameNumber) {
		FakeContacts p = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		for (int i = 0; i < idNameNumber.length; i += 3)
			p.rows.add(new String[] { idNameNumber[i], idNameNumber[i + 1], idNameNumber[i + 2] });
		return p;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		for (String[] r : rows) {
			if (selection != null && selection.contains("contact_id") && !r[0].equals(args[0]))
				continue;
			Object[] out = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String col = projection[i];
				out[i] = col.endsWith("_id") ? r[0] : col.equals("display_name") ? r[1] : col.equals("data1") ? r[2]
						: col.equals("has_phone_number") ? "1" : ringtones.get(r[0]);
			}
			c.addRow(out);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		for (String[] r : rows)
			if (r[0].equals(args[0])) {
				ringtones.put(r[0], values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
				return 1;
			}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
