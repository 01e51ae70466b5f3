/*
 * Saves and reads MenuNode rows in t_productscreening, grouped by typeId, through its own
 * DBHelper, which each method opens and closes.
 */
package com.drameto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drameto.bean.MenuNode;

import java.util.ArrayList;
import java.util.List;

public class DBProductScreening {
	private DBHelper dbHelper;
	
	public DBProductScreening(Context context){
		dbHelper=new DBHelper(context);
	}
	
	/**
	 * One insert per node with no duplicate check, so storing a type twice doubles its rows unless
	 * detelall runs first.
	 */
	public void add(List<MenuNode> lists){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		for(MenuNode node : lists){
			db.execSQL("insert into t_productscreening (typeId,id,name,parentId,parentIdList) values(?,?,?,?,?)", new Object[]{
				node.getTypeId(),node.getId(),node.getName(),node.getParentId(),node.getParentIdList()	
			});
		}
		db.close();
	}
	
	public List<MenuNode> query(int mtypeId){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		List<MenuNode> nodes=new ArrayList<MenuNode>();
		Cursor cursor=db.rawQuery("select * from t_productscreening where typeId="+mtypeId,null);
		while(cursor.moveToNext()){
			int typeId=cursor.getInt(cursor.getColumnIndex("typeId"));
			// id, parentId and parentIdList are varchar columns and come back as Strings; only
			// typeId is read as an int.
			String id=cursor.getString(cursor.getColumnIndex("id"));
			String name=cursor.getString(cursor.getColumnIndex("name"));
			String parentId=cursor.getString(cursor.getColumnIndex("parentId"));
			String parentIdList=cursor.getString(cursor.getColumnIndex("parentIdList"));
			// Constructor arguments follow the column order typeId, id, name, parentId,
			// parentIdList.
			MenuNode node=new MenuNode(typeId, id, name, parentId, parentIdList);
			nodes.add(node);
		}
		cursor.close();
		db.close();
		return nodes;
	}
	public void detelall(int mtypeId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("t_productscreening", "typeId=?", new String[] { mtypeId + "" });
		db.close();
	}
}
