/*
 * Plain holder for a category's id, display name and table id; fields stay 0 and null until set.
 */
package com.drameto.bean;

/**
 * 分类实体类
 */
public class Category {
	private int id;
	private String name;
	private int tableId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}
}
