/*
 * Holds a filter category node: its type, its own and parent ids as strings, its name, and
 * parentIdList, a comma-separated id list whose non-empty entries getListSize counts.
 */
package com.drameto.bean;

/**
 * 筛选分类节点实体类
 */
public class MenuNode {
	private int typeId;
	private String id;
	private String name;
	private String parentId;
	private String parentIdList;

	public MenuNode(){}

	public MenuNode(int typeId, String id, String name, String parentId, String parentIdList) {
		this.typeId = typeId;
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.parentIdList = parentIdList;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentIdList() {
		return parentIdList;
	}

	public void setParentIdList(String parentIdList) {
		this.parentIdList = parentIdList;
	}

	/**
	 * How many ids parentIdList holds: "3" gives 1, "3,7" gives 2.
	 */
	public int getListSize() {
		int size = 0;
		// split drops trailing empty strings but keeps leading and inner ones, which the length
		// check then skips: ",3,,7," gives 2 and "" gives 0. A null parentIdList throws
		// NullPointerException here.
		for (String parent : parentIdList.split(",")) {
			if (parent.length() > 0) {
				size++;
			}
		}
		return size;
	}
}
