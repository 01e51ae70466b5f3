/*
 * Builds a three-level category picker: each outer group is a SuperTreeNode, and each of its child
 * rows is a new nested ExpandableListView whose TreeViewAdapter holds just that one second-level
 * node, with the third level as its children. Picking a third-level item ends the SubProCate
 * activity with result 30 and "threeTypeId". Expanding or collapsing a second-level node that has
 * no third level ends it with result 20 and "secTypeId". Public static fields (height, towIsOpen,
 * twoChildSize, twoSizeBoolean) carry row size and open state between the nested lists and other
 * code. Group arrows come from SubProCate's static isOpen and hasSecondLevel arrays.
 */
package com.drameto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drameto.soap.SoapHttpRequest;
import com.drameto.tools.DensityUtil;
import com.drameto.ui.SubProCate;
import com.zalvotro.R;

import java.util.ArrayList;
import java.util.List;

public class SuperTreeViewAdapter extends BaseExpandableListAdapter {
	@SuppressWarnings("unused")
	private boolean clickjump = false;  
	public  static int height;
	/**
	 * parent is the group label, shown through its toString, and childs holds that group's
	 * second-level nodes.
	 */
	public static class SuperTreeNode {
		public Object parent;
		public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
	}
	/**
	 * True after a second-level node with third-level entries expands, false after it collapses.
	 */
	public static boolean towIsOpen;
	/**
	 * Holds the child position of the last child row built or toggled.
	 */
	public static int twoChildSize = 0;
	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	/**
	 * One row per group and one cell per second-level child: true when that child has third-level
	 * entries and is not expanded. Expanding sets it false and collapsing sets it true again.
	 */
	public static boolean[][] twoSizeBoolean;
	
	private Context parentContext;
	
	public SuperTreeViewAdapter(Context context,boolean clickjump) {
		this.parentContext = context;
		this.clickjump = clickjump;
	}
	
	public void setClickJump(boolean clickjump){
		this.clickjump = clickjump;
	}


	public List<SuperTreeNode> GetTreeNode() {
		return superTreeNodes;
	}

	/**
	 * Keeps the caller's list itself, so a later RemoveAll also empties that list.
	 */
	public void UpdateTreeNode(List<SuperTreeNode> nodes) {
		superTreeNodes = nodes;
	}

	public void RemoveAll() {
		superTreeNodes.clear();
	}

	public Object getChild(int groupPosition, int childPosition) {
		 return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).childs.size();
	}

    /**
     * Each nested list fills the width and starts at TreeViewAdapter.ItemHeight tall; the expand
     * and collapse listeners later replace this height.
     */
    public ExpandableListView getExpandableListView(){  
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, TreeViewAdapter.ItemHeight);
        ExpandableListView etv = new ExpandableListView(this.parentContext);  
        etv.setLayoutParams(lp);  
        return etv;  
    }  
    
	/**
	 * convertView is never reused: every call builds a new nested list with its own adapter and
	 * listeners.
	 */
	public View getChildView(final int groupPosition, 
							 	final int childPosition, 
							 	boolean isLastChild,
								View convertView, 
								ViewGroup parent){
		twoChildSize = childPosition;
		final ExpandableListView treeView = getExpandableListView();
		// Pressed rows show no highlight.
		treeView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final int mChildPosition = childPosition;
		final int mGroupPosition = groupPosition;
		treeView.setDivider(null);  
		treeView.setGroupIndicator(null); 
		
		//在第一级某一项的时候，保存的第二级list
		TreeViewAdapter childAdapter = new TreeViewAdapter(parentContext, 0);
		//先给上一部保存测第二级list给一个临时保存list
		List<TreeViewAdapter.TreeNode> tmp = childAdapter.GetTreeNode();
		final TreeViewAdapter.TreeNode treeNode = (TreeViewAdapter.TreeNode) getChild(groupPosition, childPosition);
		int twoSizeGroup = this.superTreeNodes.size();
		int twoSizeChild = this.superTreeNodes.get(mGroupPosition).childs.size();
		// Built when the tree's shape differs from the array's, each row sized by its own group's
		// child count. Every cell records whether its own child has third-level entries.
		if (twoSizeBoolean == null || twoSizeBoolean.length != twoSizeGroup || twoSizeBoolean[mGroupPosition].length != twoSizeChild) {
			// For groups with 3 and 2 children, rows of length 3 and 2 are built. The whole array
			// is rebuilt, so every earlier expanded mark is reset to the has-third-level value.
			twoSizeBoolean = new boolean[twoSizeGroup][];
			for( int j = 0; j < twoSizeGroup; j++){
				twoSizeBoolean[j] = new boolean[this.superTreeNodes.get(j).childs.size()];
				for( int i = 0; i < twoSizeBoolean[j].length; i++){
					//判断二级点击右侧有没有箭头(判断有没有三级的东西)
					if(this.superTreeNodes.get(j).childs.get(i).childs.size() == 0) {
						twoSizeBoolean[j][i] = false;
					} else {
						twoSizeBoolean[j][i] = true;
					}
				}

			}
		}
		// The nested adapter's list ends up holding exactly this one second-level node, so the
		// nested list has a single group.
		tmp.add(treeNode);
		//上一个list把要显示的对象给了一次临时list，再把这个list赋值给第一次保存下来的list
		childAdapter.UpdateTreeNode(tmp);
		//赋值完成，把adapter给ExpanListView
		treeView.setAdapter(childAdapter);
		// The nested list has one group, so the listeners read the outer positions captured in
		// mGroupPosition and mChildPosition instead of their own groupPosition argument.
		treeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, final int childPosition, long id) {
				// The clicked row's position inside the nested group indexes that second-level
				// node's threeTypeId list.
				final int threeTypeId = superTreeNodes.get(mGroupPosition).childs.get(mChildPosition).threeTypeId.get(childPosition);
				Intent data = new Intent();
				data.putExtra("threeTypeId", threeTypeId);
				// SubProCate.subProCate must point at the running picker, since setResult and
				// finish are called on it directly.
				SubProCate.subProCate.setResult(30, data);
				SubProCate.subProCate.finish();			
				return false;
			}
		});
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			@SuppressLint("NewApi") 
			public void onGroupExpand(int groupPosition) {
				//三级展开后，根据三级的数量高度改变
					AbsListView.LayoutParams lps = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,treeNode.childs.size() * height + DensityUtil.dip2px(SubProCate.subProCate, 70));
				treeView.setLayoutParams(lps);
				
				twoChildSize = mChildPosition;
				// A second-level node with nothing below it counts as a selection, so expanding it
				// returns its typeId at once. parseInt throws if typeId is not a whole number.
				if(superTreeNodes.get(mGroupPosition).childs.get(mChildPosition).childs.size()==0){
					
					final int secTypeId = Integer.parseInt(superTreeNodes.get(mGroupPosition).childs.get(mChildPosition).typeId);
					Intent data = new Intent();
					data.putExtra("secTypeId", secTypeId);
					SubProCate.subProCate.setResult(20, data);
					SubProCate.subProCate.finish();
				}else{
					SuperTreeViewAdapter.twoSizeBoolean[mGroupPosition][mChildPosition] = false;
					SuperTreeViewAdapter.towIsOpen = true;
					
				}
			}
		});
		
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onGroupCollapse(int groupPosition) {
				//三级收起来后，高度为初次的高度
					AbsListView.LayoutParams lps = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dip2px(SubProCate.subProCate, 60));
				treeView.setLayoutParams(lps);
				twoChildSize = mChildPosition;
				// Same rule as on expand: collapsing a node with no third level also returns it as
				// the selection.
				if(superTreeNodes.get(mGroupPosition).childs.get(mChildPosition).childs.size()==0){
				
					final int secTypeId = Integer.parseInt(superTreeNodes.get(mGroupPosition).childs.get(mChildPosition).typeId);
					Intent data = new Intent();
					data.putExtra("secTypeId", secTypeId);
					SubProCate.subProCate.setResult(20, data);
					SubProCate.subProCate.finish();
				}else{
					SuperTreeViewAdapter.twoSizeBoolean[mGroupPosition][mChildPosition] = true;
					SuperTreeViewAdapter.towIsOpen = false;
				}
				
			}
		});
		treeView.setPadding(0, 0, 0, 0);
	      
         return treeView;

	}
	
	@SuppressLint("NewApi")
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
				convertView = LayoutInflater.from(parentContext).inflate(
						R.layout.parent_groups, null);
		}
		
		TextView groupTextView = (TextView) convertView.findViewById(R.id.tv_parent_groups);
		ImageView first_img = (ImageView) convertView.findViewById(R.id.first_img);
		// Recomputed on every group draw, so the nested lists' expand listener has a pixel row
		// height for the current density.
		height =  DensityUtil.dip2px(SubProCate.subProCate, 50);
		groupTextView.setText(getGroup(groupPosition).toString());
		// SubProCate.isOpen and SubProCate.hasSecondLevel need an entry for every group position.
		// close_child_up marks an open group, and open_child_up marks a closed one.
		if(SubProCate.isOpen[groupPosition]&&SubProCate.hasSecondLevel[groupPosition]){
		Drawable leftDrawable = this.parentContext.getResources().
				 getDrawable(R.drawable.close_child_up);
		
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		first_img.setBackground(leftDrawable);
		
		}else if(!SubProCate.isOpen[groupPosition]&&SubProCate.hasSecondLevel[groupPosition]){
			Drawable leftDrawable = this.parentContext.getResources().
					 getDrawable(R.drawable.open_child_up);
			
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			first_img.setBackground(leftDrawable);
		}else{
			
			// A group with no second level shows no arrow, and any compound drawable on the label
			// is cleared too.
			groupTextView.setCompoundDrawables(null, null, null, null);
			first_img.setBackground(null);
		}
		return convertView;
	}

	
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Returns the label object, not the node, and getGroupView shows it through toString.
	 */
	public Object getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return superTreeNodes.size();
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	public boolean hasStableIds() {
		return true;
	}
	
	void initMenuSearch(int typeId,Handler handler){
		
		SoapHttpRequest soapRequest = new SoapHttpRequest();
	}


	
}
