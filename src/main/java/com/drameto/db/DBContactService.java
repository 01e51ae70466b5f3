/*
 * Stores and reads a single content string in t_contact through its own DBHelper, opening and
 * closing the database inside each method.
 */
package com.drameto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drameto.bean.Contact;

public class DBContactService {

	private DBHelper helper;

	public DBContactService(Context context) {
		helper = new DBHelper(context);
	}

	public void insert(Contact contact) {

		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into t_contact (content) values (?)",
				new Object[] { contact.getApp_Content() });
		db.close();

	}

	/**
	 * Builds a new object for each row, so it returns the last row read, or null when the table is
	 * empty.
	 */
	public Contact select() {
		Contact contact = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from t_contact ", null);

		while (cursor.moveToNext()) {
			contact = new Contact();
			String content = cursor.getString(cursor.getColumnIndex("content"));

			contact.setApp_Content(content);
		}
		cursor.close();
		db.close();
		return contact;
	}

	/**
	 * Empties t_contact; insert never removes old rows.
	 */
	public void deleteAllData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("t_contact", null, null);
		db.close();

	}
}
