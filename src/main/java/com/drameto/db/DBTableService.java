/*
 * Stores Table rows in the SQLite table t_table through a DBHelper and reads them back as Table
 * objects, as maps or as a single name. Each method opens its own database from the helper, runs
 * its statements and closes the database before returning, so no connection is held between calls.
 * Rows use the columns categoryId, name, imgUrl and tableId, and deletion either clears the table
 * or removes one row by its _id column.
 */
package com.drameto.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drameto.bean.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBTableService
{

	/**
	 * Created once per service and used by every method to open a database.
	 */
	private DBHelper dbHelper;

	@SuppressLint("NewApi")
	public DBTableService(Context context)
	{
		dbHelper = new DBHelper(context);
	}

	/**
	 * 添加一个数据对象
	 */
	public void add(Table table)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The array order must match the column list: categoryId, name, imgUrl, tableId.
		db.execSQL("insert into " + "t_table"
				+ " (categoryId,name,imgUrl,tableId) values (?,?,?,?)", new Object[]
		{ table.getmCategoryId(), table.getmName(), table.getmImgUrl(),
				table.getmTableId() });
		db.close();
	}

	/**
	 * 添加多个数据对象
	 */
	public void addList(List<Table> tableList)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every row goes through one open database, closed once after the loop; an empty list
		// inserts nothing. Each insert is its own statement, so if one throws, the rows before it
		// stay inserted.
		for (Table table : tableList)
		{
			db.execSQL("insert into " + "t_table"
					+ " (categoryId,name,imgUrl,tableId) values (?,?,?,?)",
					new Object[]
					{ table.getmCategoryId(), table.getmName(),
							table.getmImgUrl(), table.getmTableId() });
		}
		db.close();
	}

	/**
	 * 查询
	 */
	public List<Table> queryCategoryList()
	{
		List<Table> tableList = new ArrayList<Table>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + "t_table", null);
		// moveToNext returns false past the last row, so an empty table gives an empty list, never
		// null.
		while (cursor.moveToNext())
		{
			// Columns are looked up by name, so the column order that select * returns does not
			// matter.
			int categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
			int tableId = cursor.getInt(cursor.getColumnIndex("tableId"));

			Table table = new Table(categoryId,name,imgUrl,tableId);
			tableList.add(table);
		}
		cursor.close();
		db.close();
		return tableList;
	}

	/**
	 * 根据categoryId查询名称
	 */
	public String queryName(int categoryId)
	{
		String name = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select "+"name" + " from " + "t_table"
				+ " where categoryId=" + categoryId, null);
		// Each match overwrites name, so several matching rows return the last one the cursor
		// yields, and no match returns null.
		while (cursor.moveToNext())
		{
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return name;
	}

	/**
	 * 获取表的信息
	 */
	public List<Map<String, Object>> queryCategoryMap()
	{
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + "t_table ", null);
		while (cursor.moveToNext())
		{
			int categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
			int tableId = cursor.getInt(cursor.getColumnIndex("tableId"));

			// Same row walk as queryCategoryList, but each row becomes a map keyed by column name,
			// with the two ids stored as boxed Integers.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("categoryId", categoryId);
			map.put("name", name);
			map.put("imgUrl", imgUrl);
			map.put("tableId", tableId);
			data.add(map);
		}
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * 未实现，始终返回null
	 */
	public String queryCategoryById()
	{
		return null;
	}

	/**
	 * 删除所有的数据
	 */
	public void deleteAllData()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause deletes every row.
		db.delete("t_table", null, null);
		db.close();
	}

	/**
	 * 删除指定_id对应的table数据
	 * 
	 * @param _id
	 */
	public void deleteById(int _id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("t_table", "_id=?", new String[]
		{ "" + _id });// 可防止注入
		db.close();
	}
}
