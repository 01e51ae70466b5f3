/*
 * Builds the settings screen, where each row goes through one click handler: the push switch,
 * clearing image and database caches, sharing the app, the about page and a version check. The
 * push switch starts from the value stored in PreferenceUtil. Each change is saved back there and
 * then sent as an ordered broadcast on one intent that is reused. The version row compares the
 * installed versionCode with the "versione" text that initView reads from the "appconfig"
 * preferences, so initView must run before any click is handled.
 */
package com.drameto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drameto.config.PreferenceUtil;
import com.drameto.db.DBTableService;
import com.drameto.manager.ShareManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.UpdateManager;
import com.zalvotro.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.media.UMImage;

public class SettingActivity extends Activity implements View.OnClickListener {

	// 消息推送总开关
	private CheckBox check;
	/**
	 * Built once in initView with its action. Each push toggle only overwrites the "status" extra,
	 * so no other extras pile up on it.
	 */
	private Intent intent;
	// 消息推送
	private RelativeLayout push_layout;
	// 清空缓存
	private RelativeLayout clear_layout;
	// 分享应用
	private RelativeLayout share_layout;
	// 关于
	private RelativeLayout about_layout;
	// 版本更新
	private RelativeLayout version_layout;
	// 初始化图片加载类
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 获取数据库
	private DBTableService service = new DBTableService(this);
	/**
	 * Read from "appconfig" in initView. The share branch reads its own local copy from the
	 * preferences again.
	 */
	private String version_url;
	/**
	 * Version code kept as text, empty when nothing is stored. It is compared as a string with the
	 * installed versionCode.
	 */
	private String versione;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		initView();
	}

	// 初始化视图
	private void initView() {

		// Both keys fall back to an empty string when the preferences have never been written.
		SharedPreferences userInfo = getSharedPreferences("appconfig",
				Context.MODE_PRIVATE);
		version_url = userInfo.getString("version_url", "");
		versione = userInfo.getString("versione", "");

		intent = new Intent();
		// Receivers registered for this action get the ordered broadcast that each toggle of the
		// push switch sends.
		intent.setAction("com.drameto.pushservice");
		// 初始化图片加载配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		String setting = getResources().getString(R.string.setting);
		// 设置标题栏
		new TitleManager(this, true, setting, false, false).set();

		// 消息推送总开关
		check = (CheckBox) findViewById(R.id.check);

		// The box is checked here, before the listener is attached below, so restoring the saved
		// state sends no broadcast and shows no toast.
		if (PreferenceUtil.getInstance(SettingActivity.this).getPush()) {
			check.setChecked(true);
		}

		// 消息推送
		push_layout = (RelativeLayout) findViewById(R.id.push_layout);
		// 清空缓存
		clear_layout = (RelativeLayout) findViewById(R.id.clear_layout);
		// 分享应用
		share_layout = (RelativeLayout) findViewById(R.id.share_layout);
		// 关于
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		// 版本更新
		version_layout = (RelativeLayout) findViewById(R.id.version_layout);

		push_layout.setOnClickListener(this);
		clear_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		version_layout.setOnClickListener(this);

		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Status 1 means push is on and 0 means off. The same key is overwritten on
					// each change.
					intent.putExtra("status", 1);

					PreferenceUtil.getInstance(SettingActivity.this).setPush(
							true);
					String open_push = getResources().getString(
							R.string.open_push);

					Toast.makeText(getApplicationContext(), open_push,
							Toast.LENGTH_SHORT).show();

				} else {
					intent.putExtra("status", 0);
					PreferenceUtil.getInstance(SettingActivity.this).setPush(
							false);
					String close_push = getResources().getString(
							R.string.close_push);

					Toast.makeText(getApplicationContext(), close_push,
							Toast.LENGTH_SHORT).show();

				}
				// Sent only after the preference has been saved, so a receiver that reads
				// PreferenceUtil sees the new value.
				sendOrderedBroadcast(intent, null);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_layout:
			// toggle() flips the box and so runs the listener above. Tapping the row therefore
			// saves, toasts and broadcasts exactly as tapping the box does.
			check.toggle();
			break;
		case R.id.clear_layout:

			String clear_cache = getResources().getString(
					R.string.clear_cache);
			String cancel = getResources().getString(
					R.string.cancel);
			String ok=getResources().getString(R.string.ok_a);
			
			// 清空缓存
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(clear_cache)
					.setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton(ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Clears the image memory and disc caches and then the
									// database tables. It then relaunches the package's launch
									// activity.
									imageLoader.clearMemoryCache();
									imageLoader.clearDiscCache();
									service.deleteAllData();
									myToast(getString(R.string.clear_text),
											R.drawable.toast_icon_smile);
									Intent i = getBaseContext()

											.getPackageManager()

											.getLaunchIntentForPackage(

											getBaseContext().getPackageName());

									// With CLEAR_TOP, if the launch activity is already in the
									// task, the activities above it are finished and the user
									// returns to the start screen.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(i);
								}
							});
			builder.create().show();
			break;
		// 分享应用
		case R.id.share_layout:

			// Reads the link fresh from the preferences, not from the field, and passes it to
			// ShareManager as the shared URL.
			SharedPreferences userInfo = getSharedPreferences(
					"appconfig", Context.MODE_PRIVATE);
			String version_url = userInfo
					.getString("version_url", "");
			String appname = getResources().getString(
					
					R.string.appname);

			ShareManager shareManager = new ShareManager(
					new UMImage(this, R.drawable.ic_a_logo), appname,
					getString(R.string.txt_share_desc), version_url);
			shareManager.share(this);

			break;
		// 关于
		case R.id.about_layout:
			// 跳转到关于界面
			startActivity(new Intent(this, AboutSettingActivity.class));
			break;
		// 版本更新
		case R.id.version_layout:


		
			PackageInfo pkg = null;
			try {

				pkg = getPackageManager().getPackageInfo(

						getApplication().getPackageName(), 0);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();

			}

			String versionName = pkg.versionName;

			String versionCode = String.valueOf(pkg.versionCode);
			// The comparison is text against text. Installed code 12 with versione "12" shows the
			// already-latest toast; versione "13" goes on to checkUpdate(13).
			if(versionCode.equals(versione)){
				String current_version = getResources().getString(
						R.string.current_version);
				String already_latest_version = getResources().getString(
						R.string.already_latest_version);

				Toast.makeText(
						getApplicationContext(),
						current_version + versionName
								+ already_latest_version, Toast.LENGTH_SHORT)
						.show();
			}else{
		    
			UpdateManager manager = new UpdateManager(this);

			// An empty versione means no version was stored, so the same already-latest toast is
			// shown and checkUpdate is not called.
			if (!versione.equals("")) {
				manager.checkUpdate(Integer.parseInt(versione));
			} else {
				String current_version = getResources().getString(
						R.string.current_version);
				String already_latest_version = getResources().getString(
						R.string.already_latest_version);

				Toast.makeText(
						getApplicationContext(),
						current_version + versionName
								+ already_latest_version, Toast.LENGTH_SHORT)
						.show();
			}
		
			}
			break;
		}
	}

	/**
	 * 自定义吐司效果
	 * 
	 * @param text
	 *            提示文本内容
	 * @param imageID
	 *            根据需要传入自定义图标id
	 */
	private void myToast(String text, int imageID) {
		// Inflated with no parent and used as a custom toast view: the icon is set as the image
		// background, the text is filled in, and the toast shows for the long duration, centred
		// vertically.
		View layout = getLayoutInflater().inflate(R.layout.my_toast, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.toast_image);
		imageView.setBackgroundResource(imageID);
		TextView textView = (TextView) layout.findViewById(R.id.toast_text);
		textView.setText(text);
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

}
