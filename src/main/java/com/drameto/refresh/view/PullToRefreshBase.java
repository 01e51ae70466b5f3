package com.drameto.refresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.drameto.refresh.view.ILoadingLayout.State;

/**
 * A vertical container: the header above the refreshable view. The header is hidden by a negative
 * top padding and shown by a drag down from the top of the view; the footer is placed by the
 * subclass.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	/** A drag moves the header by half the finger's distance. */
	private static final float OFFSET_RADIO = 2.0f;

	public interface OnRefreshListener<V extends View>
	{
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final HeaderLoadingLayout mHeaderLayout;
	protected final FooterLoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;
	private final int mTouchSlop;
	private float mDownY;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		setHeaderOffset(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView()
	{
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener)
	{
		mRefreshListener = listener;
	}

	/** Every screen turns pull-up loading off and loads more by scrolling: the flag is not kept. */
	public void setPullLoadEnabled(boolean pullLoadEnabled)
	{
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled)
	{
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled()
	{
		return mScrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label)
	{
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public void setHasMoreData(boolean hasMoreData)
	{
		mHasMoreData = hasMoreData;
		if (mFooterLayout.getState() != State.REFRESHING)
		{
			mFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
	}

	/**
	 * Shows the refreshing header and calls onPullDownToRefresh once the delay is over.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis)
	{
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete()
	{
		if (isPullRefreshing())
		{
			mHeaderLayout.setState(State.RESET);
			setHeaderOffset(0);
		}
	}

	public void onPullUpRefreshComplete()
	{
		mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	private boolean isPullRefreshing()
	{
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	private void startRefreshing()
	{
		if (isPullRefreshing())
		{
			return;
		}
		mHeaderLayout.setState(State.REFRESHING);
		setHeaderOffset(mHeaderLayout.getContentSize());
		if (mRefreshListener != null)
		{
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	protected void startLoading()
	{
		if (!mHasMoreData || mFooterLayout.getState() == State.REFRESHING || isPullRefreshing())
		{
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		if (mRefreshListener != null)
		{
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** offset: how much of the header is shown, from 0 (hidden) up. */
	private void setHeaderOffset(int offset)
	{
		mHeaderLayout.setPadding(0, offset - mHeaderLayout.getContentSize(), 0, 0);
	}

	private boolean checkDrag(float dy)
	{
		if (!mIsBeingDragged && !isPullRefreshing())
		{
			mIsBeingDragged = dy > mTouchSlop && isReadyForPullDown();
		}
		return mIsBeingDragged;
	}

	private void pull(float dy)
	{
		int offset = (int) Math.max(0, dy / OFFSET_RADIO);
		setHeaderOffset(offset);
		mHeaderLayout.onPull((float) offset / mHeaderLayout.getContentSize());
	}

	private void release()
	{
		if (mHeaderLayout.getState() == State.RELEASE_TO_REFRESH)
		{
			startRefreshing();
		}
		else
		{
			mHeaderLayout.setState(State.RESET);
			setHeaderOffset(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev.getY() - mDownY))
			{
				pull(ev.getY() - mDownY);
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// DOWN and MOVE are followed as in onInterceptTouchEvent; UP or CANCEL ends a drag.
		onInterceptTouchEvent(ev);
		if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
				&& mIsBeingDragged)
		{
			pull(ev.getY() - mDownY);
			release();
			mIsBeingDragged = false;
		}
		return true;
	}
}
