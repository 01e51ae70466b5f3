/*
 * Contract for a pull-driven loading view: set and read its State, pass a pull scale, read its
 * content size.
 */
package com.drameto.refresh.view;

public interface ILoadingLayout
{
	void setState(State state);

	void onPull(float scale);

	State getState();

	int getContentSize();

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
