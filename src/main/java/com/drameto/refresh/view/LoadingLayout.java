package com.drameto.refresh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * What the header and the footer share: their layout, state and pull scale.
 */
abstract class LoadingLayout extends LinearLayout implements ILoadingLayout
{
	private final View mContainer;
	private State mState = State.NONE;

	LoadingLayout(Context context, int layout, int container)
	{
		super(context);
		LayoutInflater.from(context).inflate(layout, this);
		mContainer = findViewById(container);
	}

	@Override
	public void setState(State state)
	{
		if (mState != state)
		{
			mState = state;
			onStateChanged(state);
		}
	}

	/** Shows the new state. */
	protected abstract void onStateChanged(State state);

	/**
	 * scale: the shown part of the layout over its full height; past 1 a release refreshes.
	 */
	@Override
	public void onPull(float scale)
	{
		setState(scale > 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	@Override
	public State getState()
	{
		return mState;
	}

	@Override
	public int getContentSize()
	{
		return mContainer.getLayoutParams().height;
	}
}
