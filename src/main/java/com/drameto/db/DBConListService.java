/*
 * Caches content list items in t_contentlist, keyed by typeId, through its own DBHelper. addList
 * stores a batch, query pages through one type's items and queryList returns them all. update
 * rewrites a click count and detelall clears one type. Each method opens the database and closes
 * it before returning.
 */
package com.drameto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drameto.bean.ContentListItem;

import java.util.ArrayList;

public class DBConListService {

	private DBHelper helper;

	public DBConListService(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Inserts one row per item in list order, using separate statements and no duplicate check.
	 */
	public void addList(ArrayList<ContentListItem> contentListItem) {

		SQLiteDatabase db = helper.getWritableDatabase();
		for (ContentListItem listItem : contentListItem) {
			db.execSQL(
					"insert into t_contentlist (typeId,id,clickCount,title,dateTime,content,imageUrl) values (?,?,?,?,?,?,?)",
					new Object[] { listItem.getTypeId(), listItem.getId(),
							listItem.getClickCount(), listItem.getTitle(),
							listItem.getDateTime(), listItem.getContent(),
							listItem.getImageUrl() });
		}
		db.close();

	}

	/**
	 * limit takes start as an offset and end as a row count, so start 0 and end 10 return the
	 * first ten matches. There is no order by, so page order is whatever SQLite returns.
	 */
	public ArrayList<ContentListItem> query(int mTypeId, int start, int end) {
		ArrayList<ContentListItem> contentListItems = new ArrayList<ContentListItem>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from t_contentlist where typeId =" + mTypeId
						+ " limit " + start + "," + end, null);
		while (cursor.moveToNext()) {
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int clickCount = cursor
					.getInt(cursor.getColumnIndex("clickCount"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String dateTime = cursor.getString(cursor.getColumnIndex("dateTime"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String imageUrl = cursor.getString(cursor
					.getColumnIndex("imageUrl"));

			// Constructor arguments follow the column order typeId, id, clickCount, title,
			// dateTime, content, imageUrl.
			ContentListItem contentListItem = new ContentListItem(typeId, id,
					clickCount, title, dateTime, content, imageUrl);

			contentListItems.add(contentListItem);

		}
		cursor.close();
		db.close();
		return contentListItems;

	}
	/**
	 * Same row mapping as query but with no limit, so every item of the type is returned.
	 */
	public ArrayList<ContentListItem> queryList(int mTypeId) {
		ArrayList<ContentListItem> contentListItems = new ArrayList<ContentListItem>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from t_contentlist where typeId =" + mTypeId, null);
		while (cursor.moveToNext()) {
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int clickCount = cursor
					.getInt(cursor.getColumnIndex("clickCount"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String dateTime = cursor.getString(cursor.getColumnIndex("dateTime"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String imageUrl = cursor.getString(cursor
					.getColumnIndex("imageUrl"));

			ContentListItem contentListItem = new ContentListItem(typeId, id,
					clickCount, title, dateTime, content, imageUrl);

			contentListItems.add(contentListItem);

		}
		cursor.close();
		db.close();
		return contentListItems;

	}

	/**
	 * Matches on id alone, not typeId, so update(5, 42) sets clickCount to 5 on every row whose id
	 * is 42, whatever its type.
	 */
	public void update(int clickCounts, int id) {
		SQLiteDatabase db = helper.getWritableDatabase();

		String sql = "UPDATE t_contentlist SET clickCount="
				+ String.valueOf(clickCounts) + "   WHERE id="
				+ String.valueOf(id);
		db.execSQL(sql);
		db.close();

	}

	public void detelall(int mTypeId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes all items of that type, so a fresh batch can replace them without duplicates.
		db.delete("t_contentlist", "typeId=?", new String[] { mTypeId + "" });
		db.close();
	}

}
