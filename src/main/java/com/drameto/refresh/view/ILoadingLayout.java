package com.drameto.refresh.view;

/**
 * LOADING is deprecated but is still a legal State for setState and getState.
 */
public abstract interface ILoadingLayout
{
	public abstract void setState(State state);

	public abstract void onPull(float scale);

	public abstract State getState();

	public abstract int getContentSize();

	/**
	 * Pull State
	 * 
	 */
	public enum State
	{
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA
	}
}
