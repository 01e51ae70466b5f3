// Plain stand-in for the Umeng share SDK's Yixin callback activity: nothing to answer, so it closes at once.
package com.umeng.socialize.controller.activity;

import android.app.Activity;
import android.os.Bundle;

public class YXCallbackActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}
}
