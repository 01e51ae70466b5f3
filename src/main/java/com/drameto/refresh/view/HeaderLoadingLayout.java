/*
 * Pull-down header view that swaps an arrow for a progress bar as the refresh state changes, and
 * shows a last-update label supplied by the caller.
 */
package com.drameto.refresh.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvotro.R;

/**
 * The pull-down header: arrow or progress, hint and last update time.
 */
public class HeaderLoadingLayout extends LoadingLayout
{
	private final ImageView mArrowImageView;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;
	private final TextView mHeaderTimeView;

	public HeaderLoadingLayout(Context context)
	{
		super(context, R.layout.pull_to_refresh_header, R.id.pull_to_refresh_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label)
	{
		// Shown as given; formatting the time is the caller's job.
		mHeaderTimeView.setText(label);
	}

	@Override
	protected void onStateChanged(State state)
	{
		switch (state)
		{
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			// Turned 180 degrees to point the other way once releasing will refresh.
			mArrowImageView.setRotation(180);
			// INVISIBLE, unlike GONE, keeps the slot, so the hint does not shift between states.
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
			// Rotation persists on the view, so the idle state has to set it back to 0 after
			// RELEASE_TO_REFRESH turned it.
			mArrowImageView.setRotation(0);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal2);
			break;
		}
	}
}
