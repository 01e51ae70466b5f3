/*
 * Writes and reads t_category rows that link a category id and name to a tableId, using its own
 * DBHelper and closing the database at the end of each method. Lists come back either whole or one
 * page per call. Rows are removed per tableId or all at once.
 */
package com.drameto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drameto.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class DBCategoryService {
	private DBHelper helper;

	public DBCategoryService(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Each row is a separate insert with no transaction, so earlier rows stay stored if a later
	 * insert fails.
	 */
	public void addList(List<Category> categorysList) {

		SQLiteDatabase db = helper.getWritableDatabase();
		for (Category category : categorysList) {
			db.execSQL(
					"insert into t_category (categoryId,name,tableId) values (?,?,?)",
					new Object[] { category.getId(), category.getName(),
							category.getTableId() });
		}
		db.close();

	}

	/**
	 * SQLite reads "limit start,end" as offset then count, so end is a page size, not a last
	 * index: start 20 and end 10 yield the 21st to 30th matches.
	 */
	public ArrayList<Category> queryCategoryList(int tableId, int start, int end) {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from t_category where tableId = "
				+ tableId + " limit " + start + "," + end, null);
		while (cursor.moveToNext()) {

			Category category = new Category();
			int id = cursor.getInt(cursor.getColumnIndex("categoryId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));

			category.setId(id);
			category.setName(name);
			// tableId comes from the argument rather than the column; the where clause makes the
			// two equal.
			category.setTableId(tableId);
			categoryList.add(category);
		}
		cursor.close();
		db.close();
		return categoryList;
	}
	
	public List<Category> queryCategoryList(int tableId) {
		List<Category> categoryList = new ArrayList<Category>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from t_category where tableId =" + tableId,
				null);
		while (cursor.moveToNext()) {

			Category category = new Category();
			int id = cursor.getInt(cursor.getColumnIndex("categoryId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));

			category.setId(id);
			category.setName(name);
			category.setTableId(tableId);
			categoryList.add(category);
		}
		cursor.close();
		db.close();
		return categoryList;
	}

	public void deleteData(int tableId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("t_category", "tableId=?", new String[] { tableId + "" });
		db.close();

	}
	/**
	 * Same effect as deleteData: the argument is matched against the tableId column.
	 */
	public void deleteSubData(int typeId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("t_category", "tableId=?", new String[] { typeId + "" });
		db.close();

	}

	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("t_category", null, null);
		db.close();

	}

}
