package com.evletix.originalring.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's media database for the tests: the audio rows the app inserts and deletes. */
public class FakeMedia extends ContentProvider {
	public final List<ContentValues> rows = new ArrayList<ContentValues>();
	final List<Uri> uris = new ArrayList<Uri>();

	public static FakeMedia install() {
		return Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
	}

	public ContentValues row(Uri uri) {
		int i = uris.indexOf(uri);
		return i < 0 ? null : rows.get(i);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri u = ContentUris.withAppendedId(uri, uris.size() + 1);
		uris.add(u);
		rows.add(values);
		return u;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = 0;
		for (int i = rows.size() - 1; i >= 0; i--)
			if (selection == null || args[0].equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA))) {
				rows.remove(i);
				uris.remove(i);
				n++;
			}
		return n;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
