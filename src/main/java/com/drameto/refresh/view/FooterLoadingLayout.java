/*
 * Load-more footer view that maps the list's loading states onto a progress bar and a hint line.
 */
package com.drameto.refresh.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvotro.R;

/**
 * The load-more footer: progress and hint.
 */
public class FooterLoadingLayout extends LoadingLayout
{
	private final ProgressBar mProgressBar;
	private final TextView mHintView;

	public FooterLoadingLayout(Context context)
	{
		super(context, R.layout.pull_to_load_footer, R.id.pull_to_load_footer_content);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		// RESET is not listed in the switch, so it gets the default idle hint with the progress
		// bar hidden.
		setState(State.RESET);
	}

	@Override
	protected void onStateChanged(State state)
	{
		switch (state)
		{
		case REFRESHING:
		// Both busy states look the same.
		case LOADING:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			// GONE removes the bar's space, so the hint moves over to fill it.
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText(R.string.pushmsg_center_no_more_msg);
			break;
		default:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText(R.string.pushmsg_center_pull_down_text);
			break;
		}
	}
}
