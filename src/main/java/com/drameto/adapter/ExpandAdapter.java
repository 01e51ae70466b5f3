/*
 * Shows an expandable list whose group rows are the titles in mGroupStrings and whose child rows
 * are the Category entries of the matching inner list in mData. Group count comes from the titles
 * array, but child counts and items come from mData by the same index, so mData needs at least one
 * inner list per title. The first group uses its own layout, and the two view types reported to
 * the list keep recycled rows from mixing the two layouts. Both row kinds keep their TextView in a
 * holder stored in the view's tag, so a recycled view skips findViewById.
 */
package com.drameto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drameto.bean.Category;
import com.zalvotro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ExpandAdapter extends BaseExpandableListAdapter {

    private List<List<Category>> mData = null;
    private String[] mGroupStrings = null;
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private Context context;

    public ExpandAdapter(Context context, List<List<Category>> data, String[] groups) {
        this.context = context;
        this.mGroupStrings = groups;
        this.mData = data;
    }
    
    /**
     * Only swaps the reference; as with any BaseExpandableListAdapter, the list redraws with the
     * new data only after notifyDataSetChanged is called.
     */
    public void setData(List<List<Category>> data){
    	this.mData = data;
    }

    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    public int getGroupCount() {
        return mGroupStrings.length;
    }

    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).size();
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are the positions themselves, so the same position always reports the same id.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Must agree with the layout choice in getGroupView: group 0 is type 0 and inflates
     * listview_item_zero, while group 3, for example, is type 1 and inflates listview_item.
     */
    public int getGroupType(int groupPosition) {
        return groupPosition == 0 ? 0 : 1;
    }

    static class GroupViewHolder {  
        TextView name;  
    } 

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;  
        // The list only passes back a convertView of the same group type, so the holder read from
        // its tag belongs to the matching layout.
        if (convertView == null) {  
            holder = new GroupViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            if(groupPosition == 0){
            	convertView  = mInflater.inflate(R.layout.listview_item_zero, null); 
            }else{
            	convertView  = mInflater.inflate(R.layout.listview_item, null);
            }
            holder.name = (TextView) convertView.findViewById(R.id.list_text);
            convertView.setTag(holder);
        }else {  
             holder = (GroupViewHolder)convertView.getTag();  
        }  
        holder.name.setText(mGroupStrings[groupPosition]);
        return convertView;
    }
    
    static class ChildViewHolder {
       TextView name;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	ChildViewHolder chiHolder;
    	 if (convertView == null) {
    		 	chiHolder = new ChildViewHolder();
    	        convertView  = LayoutInflater.from(context).inflate(R.layout.expand_mchildren, null);
    	        chiHolder.name = (TextView) convertView.findViewById(R.id.expand_children1);
    	        convertView.setTag(chiHolder);
    	    } else {
    	    	chiHolder = (ChildViewHolder)convertView.getTag();
    	    }
    	 // Appending "" turns the Category into text through its toString, and a null child
    	 // becomes the text "null" instead of throwing.
    	 chiHolder.name.setText(getChild(groupPosition, childPosition) + "");
    	 chiHolder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        return convertView;
    }
    
    //点击跳转方法
    private void startIntent(Class<?> to,String stitle){
    	Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("Title", stitle);
		intent.setClass(context, to);
    	intent.putExtras(mBundle);
    	context.startActivity(intent);
    }

}
