package com.drameto.refresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * A MyListView with pull-down refresh; with scroll load on, a user scroll that comes to rest with the
 * footer row at the end of the list in view starts loading more.
 */
public class PullToRefreshListView extends PullToRefreshBase<MyListView> implements OnScrollListener
{
	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected MyListView createRefreshableView(Context context, AttributeSet attrs)
	{
		MyListView listView = new MyListView(context);
		listView.addFooterView(mFooterLayout, null, false);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown()
	{
		MyListView listView = getRefreshableView();
		return listView.getChildCount() == 0 || listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (isScrollLoadEnabled() && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& view.getLastVisiblePosition() == view.getCount() - 1)
		{
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
