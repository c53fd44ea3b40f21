/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is the
 * host's and which Robolectric lacks; tests and runs register it with
 * Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts").
 * It keeps the data rows (contact_id, mimetype, data1..data15) and group rows inserted through
 * the ContentResolver in an in-memory SQLite database, answers data and groups queries with the
 * caller's selection and selectionArgs, and phone_lookup/<number> with the contacts whose phone
 * rows match that number.
 */
package com.dalraria.callinformer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

public class ContactsProviderStub extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		StringBuilder dataColumns = new StringBuilder();
		for (int i = 1; i <= 15; i++) dataColumns.append(", data").append(i);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT" + dataColumns + ")");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, system_id TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("phone_lookup")) return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);

		String number = uri.getLastPathSegment();
		Cursor phones = db.rawQuery("SELECT contact_id AS _id, data1 AS number, data2 AS type, data3 AS label"
				+ " FROM data WHERE mimetype = ?", new String[] {Phone.CONTENT_ITEM_TYPE});
		String[] columns = projection != null ? projection : phones.getColumnNames();
		MatrixCursor matches = new MatrixCursor(columns);
		while (phones.moveToNext()) {
			if (!PhoneNumberUtils.compare(number, phones.getString(1))) continue;
			MatrixCursor.RowBuilder row = matches.newRow();
			for (String column : columns) row.add(phones.getString(phones.getColumnIndexOrThrow(column)));
		}
		phones.close();
		return matches;
	}

	@Override
	public String getType(Uri uri) { return null; }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
}
