/*
 * Saves and looks up rows of t_aboutdetails, each a typeId with a title and content, through its
 * own DBHelper. Every method opens the database and closes it before returning.
 */
package com.drameto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drameto.bean.AboutDetail;

public class DBAboutDetailsService {
	private DBHelper helper;

	public DBAboutDetailsService(Context context) {
		helper = new DBHelper(context);
	}

	public void addList(AboutDetail aboutDetails) {

		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				"insert into t_aboutdetails (typeId,title,content) values (?,?,?)",
				new Object[] { aboutDetails.getTypeId(),
						aboutDetails.getTitle(), aboutDetails.getContent()});
		db.close();

	}

	/**
	 * Builds a new object for each row, so it returns the last matching row read, or null when
	 * none match. addList never replaces rows, so repeated inserts for one typeId pile up.
	 */
	public AboutDetail query(int mTypeId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from t_aboutdetails where typeId =" + mTypeId, null);
		AboutDetail aboutDetail = null;
		while (cursor.moveToNext()) {
			aboutDetail = new AboutDetail();
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String content = cursor.getString(cursor.getColumnIndex("content"));

			aboutDetail.setTypeId(typeId);
			aboutDetail.setContent(content);
			aboutDetail.setTitle(title);

		}
		cursor.close();
		db.close();
		return aboutDetail;

	}

	public void detelall(int mTypeId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("t_aboutdetails", "typeId=?", new String[] { mTypeId + "" });
		db.close();
	}
}
