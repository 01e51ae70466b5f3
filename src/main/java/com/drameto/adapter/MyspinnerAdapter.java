/*
 * Backs a drop-down with one text row per map, showing the map's "name". BaseAdapter's default
 * drop-down view calls getView, so the closed spinner and its open list use the same row layout.
 */
package com.drameto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvotro.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 留言类别下拉列表: rows of the maps' "name"; getItem gives that name.
 */
public class MyspinnerAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Map<String, Object>> mData;

	public MyspinnerAdapter(Context mContext, ArrayList<Map<String, Object>> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// getView calls toString on this value, so every map needs a non-null "name".
		return mData.get(position).get("name");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without attaching, since the AdapterView adds the returned row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myspinner_dropdown_items, parent, false);
		}
		TextView myspinner_dropdown_txt = (TextView) convertView.findViewById(R.id.myspinner_dropdown_txt);
		myspinner_dropdown_txt.setText(getItem(position).toString());
		return convertView;
	}

}
