/*
 * A ListView subclass that only passes its context to ListView's constructor.
 */
package com.drameto.refresh.view;

import android.content.Context;
import android.widget.ListView;

/**
 * The list inside PullToRefreshListView.
 */
public class MyListView extends ListView
{
	public MyListView(Context context)
	{
		super(context);
	}
}
