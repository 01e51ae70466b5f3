/*
 * Shows a title bar and one text line that joins the appname string with the installed package's
 * version name, read once when the screen is created.
 */
package com.drameto.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.drameto.manager.TitleManager;
import com.zalvotro.R;

public class AboutSettingActivity extends Activity {

	private TextView versionName_tv;
	private String appname,versionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_new);
		initView();
	}

	private void initView() {
		String about_a = getResources().getString(R.string.about_a);
		new TitleManager(this, true, about_a, false, false).set();
		versionName_tv = (TextView) findViewById(R.id.versionName);
		appname = getResources().getString(R.string.appname);
		
		PackageInfo pkg = null;
		try {
			// Flag 0 asks only for the basic package info, which already carries versionName.
			pkg = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = pkg.versionName;// 取得版本号
		// Two spaces separate the name and the version, so an appname of "App" with version 1.0
		// reads "App  1.0".
		versionName_tv.setText(appname+ "  " + versionName);
		
	}
}
