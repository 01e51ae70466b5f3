/*
 * Drives the nested expandable list of a three-level tree. Each TreeNode becomes a group labelled
 * by its parent object, and its childs list supplies the rows under that group. Callers swap or
 * clear the node list. Rows are indented by a per-instance base padding plus fixed steps,
 * converted from dp to pixels. The static ItemHeight is shared by all instances and rewritten by
 * each constructor.
 */
package com.drameto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drameto.tools.DensityUtil;
import com.zalvotro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner level of the tree: groups are second-level nodes (TreeNode.parent), children their
 * third-level names. SuperTreeViewAdapter gives each nested list one node.
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {
	/** 每一级的左缩进(dp) */
	public static final int PaddingLeft = 40;
	/** 二级条目的高度(像素),即嵌套列表收起时的高度,构造时按60dp计算 */
	public static int ItemHeight;

	/**
	 * One group: parent is the label shown through toString, and childs holds the rows under it,
	 * each also shown through toString.
	 */
	public static class TreeNode {
		public String typeId;
		public Object parent;
		public String parentId;
		/**
		 * Starts empty, so a node without third-level items reports zero children and its group
		 * hides the arrow.
		 */
		public List<Object> childs = new ArrayList<Object>();
		// 与childs一一对应的三级类别Id
		public List<Integer> threeTypeId = new ArrayList<Integer>();
	}

	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private Context parentContext;
	private int myPaddingLeft;

	public TreeViewAdapter(Context context, int myPaddingLeft) {
		this.parentContext = context;
		this.myPaddingLeft = myPaddingLeft;
		// Every new instance overwrites this static value, which depends only on the context's
		// density.
		ItemHeight = DensityUtil.dip2px(context, 60);
	}

	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	public void UpdateTreeNode(List<TreeNode> nodes) {
		// Replaces the reference, so a later RemoveAll also clears the list the caller passed in.
		treeNodes = nodes;
	}

	public void RemoveAll() {
		treeNodes.clear();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parentContext).inflate(
					R.layout.childs, parent, false);
		}
		// Base plus twice the step: with myPaddingLeft 0, children sit 80 dp in. Top, right and
		// bottom padding are forced to 0, overriding the layout's own.
		convertView.setPadding(DensityUtil.dip2px(parentContext, myPaddingLeft + PaddingLeft * 2), 0, 0, 0);
		TextView childTextView = (TextView) convertView.findViewById(R.id.tv_childs);
		childTextView.setText(getChild(groupPosition, childPosition).toString());
		return convertView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parentContext).inflate(
					R.layout.child_groups, parent, false);
		}
		// 二级缩进PaddingLeft的1.5倍,三级缩进2倍
		convertView.setPadding(DensityUtil.dip2px(parentContext, myPaddingLeft + PaddingLeft * 3 / 2), 0, 0, 0);
		TextView groupTextView = (TextView) convertView.findViewById(R.id.tv_child_groups);
		ImageView sec_img = (ImageView) convertView.findViewById(R.id.sec_img);
		groupTextView.setText(getGroup(groupPosition).toString());
		// 有三级时显示箭头: 展开为close_child_up,收起为open_child_up
		if (treeNodes.get(groupPosition).childs.size() == 0) {
			// INVISIBLE rather than GONE keeps the arrow's space, so group labels line up whether
			// or not they have children.
			sec_img.setVisibility(View.INVISIBLE);
		} else {
			sec_img.setVisibility(View.VISIBLE);
			sec_img.setImageResource(isExpanded ? R.drawable.close_child_up : R.drawable.open_child_up);
		}
		return convertView;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return treeNodes.size();
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}
}
