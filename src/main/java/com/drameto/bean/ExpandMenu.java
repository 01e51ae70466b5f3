/*
 * One top-level filter menu: its label, type id and a list of TreeViewAdapter.TreeNode entries.
 * getNotes returns the stored list itself, so edits to it change the menu.
 */
package com.drameto.bean;

import com.drameto.adapter.TreeViewAdapter;

import java.util.List;

/**
 * 筛选的一级菜单：名称、类型Id和它的二级菜单
 */
public class ExpandMenu {
	private int typeId;
	private String parent;
	private List<TreeViewAdapter.TreeNode> notes;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public List<TreeViewAdapter.TreeNode> getNotes() {
		return notes;
	}

	public void setNotes(List<TreeViewAdapter.TreeNode> notes) {
		this.notes = notes;
	}
}
