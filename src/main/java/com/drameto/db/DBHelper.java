/*
 * Opens the app's SQLite database db_drameto at version 1 and creates seven tables.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the version number is raised.
 * Both paths run the same create statements.
 */
package com.drameto.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private final static String name = "db_drameto";

	private final static int version = 1;

	public DBHelper(Context context) {

		super(context, name, null, version);
	}

	//创建数据表
	@Override
	public void onCreate(SQLiteDatabase db) {
				// IF NOT EXISTS lets onUpgrade rerun these statements: missing tables are added,
				// and existing ones keep their old columns and data.
				db.execSQL("CREATE TABLE IF NOT EXISTS t_table (_id integer primary key autoincrement,categoryId integer,name varchar(20),imgUrl varchar(20),tableId integer)");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_chanpin(_id integer primary key autoincrement,parentId integer,typeId integer,name varchar(20),id integer,introduce varchar(20),smallImageUrl varchar(20),relatedImages varchar(20))");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_productscreening(_id integer primary key autoincrement,typeId integer,id varchar(20),name varchar(20),parentId varchar(20),parentIdList varchar(20))");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_category (_id integer primary key autoincrement,categoryId integer,name varchar(20),tableId integer)");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_contentlist (_id integer primary key autoincrement,typeId integer,id integer,clickCount integer,title varchar(20),dateTime varchar(20),content varchar(20),imageUrl varchar(20))");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_aboutdetails (_id integer primary key autoincrement,typeId integer,title varchar(20),content varchar(20))");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_contact (_id integer primary key autoincrement,content varchar(20))");
	}
	

	//更新数据表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		onCreate(db);
	}

	
	/**
	 * Rebuilds a table inside one transaction: it renames the table, recreates it with a fixed
	 * seven-column layout, copies the rows back and drops the copy. Any exception is printed and
	 * the transaction ends unmarked, so every step rolls back.
	 */
	protected void upgradeTables(SQLiteDatabase db, String tableName) {
        try {
            db.beginTransaction();
            String tempTableName = tableName + "_temp";
            String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;   
                        db.execSQL(sql);
                        db.execSQL("CREATE TABLE " + tableName + "(_id integer primary key autoincrement,categoryId integer,name varchar(20),desc varchar(20),imgUrl varchar(20),serverTime varchar(20),auther varchar(20))");
            // SELECT * copies by position, so the old table must have exactly seven columns in the
            // same order, or this statement fails.
            sql = "INSERT INTO " + tableName + " SELECT * FROM " + tempTableName;
            db.execSQL(sql);
            db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }
}
