package com.drameto.refresh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvotro.R;

/**
 * The pull-down header: arrow or progress, hint and last update time.
 */
public class HeaderLoadingLayout extends LinearLayout implements ILoadingLayout
{
	private final View mContainer;
	private final ImageView mArrowImageView;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;
	private final TextView mHeaderTimeView;
	private State mState = State.NONE;

	public HeaderLoadingLayout(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mContainer = findViewById(R.id.pull_to_refresh_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label)
	{
		mHeaderTimeView.setText(label);
	}

	@Override
	public void setState(State state)
	{
		if (mState == state)
		{
			return;
		}
		mState = state;
		switch (state)
		{
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(180);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
		case LOADING:
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal2);
			break;
		}
	}

	/**
	 * scale: the shown part of the header over its full height; past 1 a release refreshes.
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
