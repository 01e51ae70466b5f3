/*
 * Caches product rows in t_chanpin through its own DBHelper. add stores a batch, and detelall
 * clears one parentId. The query overloads fetch by parentId, by a name substring or by typeId,
 * some with an offset and page size. Every reader maps the same seven columns into a ProductList
 * in the same order, and every method opens the database and closes it before returning.
 */
package com.drameto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drameto.bean.ProductList;

import java.util.ArrayList;
import java.util.List;

public class DBProductListServer {
	private DBHelper helper;

	public DBProductListServer(Context context) {
		this.helper = new DBHelper(context);
	}
	
	/**
	 * Each element becomes one row through a separate insert, with no transaction and no duplicate
	 * check.
	 */
	public void add(List<ProductList> productLists) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (ProductList productList : productLists) {
			// A null element is stored as an all-NULL row. NULL never equals an int or matches
			// LIKE, so no query here returns that row and detelall never removes it.
			if (productList == null) {
				db.execSQL(
						"insert into t_chanpin (parentId,typeId,name,id,introduce,smallImageUrl,relatedImages) values(?,?,?,?,?,?,?)",
						new Object[] { null, null, null, null, null, null, null });
			} else {
				db.execSQL(
						"insert into t_chanpin (parentId,typeId,name,id,introduce,smallImageUrl,relatedImages) values(?,?,?,?,?,?,?)",
						new Object[] { productList.getParentId(), productList.getTypeId(), productList.getName(), productList.getId(),
								productList.getIntroduce(), productList.getSmallImageUrl(), productList.getRelatedImages() });
			}
		}
		db.close();
	}

	/**
	 * limit takes start as an offset and pageSize as a count, so page three of ten rows uses start
	 * 20 and pageSize 10. There is no order by, so pages follow whatever order SQLite returns.
	 */
	public ArrayList<ProductList> query(int mparentId, int start, int pageSize) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ProductList> productLists = new ArrayList<ProductList>();
		Cursor cursor = db.rawQuery(
				"select *from  t_chanpin where parentId=" + mparentId + " limit " + start + "," + pageSize, null);
		// Each pass builds one ProductList, so the result holds as many items as the page has
		// rows, at most pageSize.
		while (cursor.moveToNext()) {
			int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
			// The smallImageUrl column feeds the constructor's sixth argument.
			String smallImageUrl = cursor.getString(cursor.getColumnIndex("smallImageUrl"));
			String relatedImages = cursor.getString(cursor
					.getColumnIndex("relatedImages"));

			// Arguments follow the column order parentId, typeId, name, id, introduce,
			// smallImageUrl, relatedImages.
			ProductList productList = new ProductList(parentId, typeId,
					name, id, introduce, smallImageUrl, relatedImages);

			productLists.add(productList);

		}
		cursor.close();
		db.close();
		return productLists;

	}

	/**
	 * Same mapping without a limit, returning every product under the parent.
	 */
	public List<ProductList> query(int mparentId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ProductList> productLists = new ArrayList<ProductList>();
		Cursor cursor = db.rawQuery(
				"select *from  t_chanpin where parentId=" + mparentId, null);
		while (cursor.moveToNext()) {
			int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));			String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
			String smallImageUrl = cursor.getString(cursor.getColumnIndex("smallImageUrl"));
			String relatedImages = cursor.getString(cursor
					.getColumnIndex("relatedImages"));

			ProductList productList = new ProductList(parentId, typeId,
					name, id, introduce, smallImageUrl, relatedImages);

			productLists.add(productList);

		}
		cursor.close();
		db.close();
		return productLists;

	}

	/**
	 * The name is bound as a parameter and wrapped in %, so it matches anywhere in the column:
	 * "ea" finds "Tea" and "Bean". SQLite LIKE ignores case only for ASCII letters, and any % or _
	 * inside mName acts as a wildcard.
	 */
	public ArrayList<ProductList> queryByName(String mName) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ProductList> productLists = new ArrayList<ProductList>();
		Cursor cursor = db
				.rawQuery(
						"select *from  t_chanpin where name like ?",
						new String[] { "%" + mName + "%" });
		while (cursor.moveToNext()) {
			int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));			String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
			String smallImageUrl = cursor.getString(cursor.getColumnIndex("smallImageUrl"));
			String relatedImages = cursor.getString(cursor
					.getColumnIndex("relatedImages"));

			ProductList productList = new ProductList(parentId, typeId,
					name, id, introduce, smallImageUrl, relatedImages);

			productLists.add(productList);

		}
		cursor.close();
		db.close();
		return productLists;

	}

	/**
	 * Paged form of the name search; start and pageSize are joined into the SQL text while the
	 * pattern stays bound.
	 */
	public ArrayList<ProductList> queryByName(String mName, int start, int pageSize) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ProductList> productLists = new ArrayList<ProductList>();
		Cursor cursor = db
				.rawQuery(
						"select *from  t_chanpin where name like ? limit " + start + "," + pageSize,
						new String[] { "%" + mName + "%" });
		while (cursor.moveToNext()) {
			int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));	
			String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
			String smallImageUrl = cursor.getString(cursor.getColumnIndex("smallImageUrl"));
			String relatedImages = cursor.getString(cursor
					.getColumnIndex("relatedImages"));

			ProductList productList = new ProductList(parentId, typeId,
					name, id, introduce, smallImageUrl, relatedImages);

			productLists.add(productList);

		}
		cursor.close();
		db.close();
		return productLists;

	}
	
	/**
	 * Filters on typeId instead of parentId and returns all matches unpaged.
	 */
	public ArrayList<ProductList> queryByTypeId(int mtypeId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ProductList> productLists = new ArrayList<ProductList>();
		Cursor cursor = db
				.rawQuery(
						"select *from  t_chanpin where typeId=" + mtypeId,
						null);
		while (cursor.moveToNext()) {
			int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
			int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));			String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
			String smallImageUrl = cursor.getString(cursor.getColumnIndex("smallImageUrl"));
			String relatedImages = cursor.getString(cursor
					.getColumnIndex("relatedImages"));

			ProductList productList = new ProductList(parentId, typeId,
					name, id, introduce, smallImageUrl, relatedImages);

			productLists.add(productList);

		}
		cursor.close();
		db.close();
		return productLists;

	}

	public void detelall(int mparentId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes by parentId, the same key the parentId queries read.
		db.delete("t_chanpin", "parentId=?", new String[] { mparentId + "" });
		db.close();
	}
	
}
