/*
 * Runs once at process start, reading the site settings from string resources into static fields
 * that the screens read. The service URLs are built by appending fixed paths to siteDomain. It
 * also sets up the shared ImageLoader. The statics hold values only after onCreate has run.
 */
package com.drameto.ui;

import android.app.Application;
import android.content.Context;

import com.zalvotro.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 项目全局字段存储
 * 
 */
public class WebApplication extends Application {
	public static String WSDL;// 内容地址
	public static String VAPP;// 数据设置地址
	public static String URL;
	public static String KEY;
	public static String IMGURL;// 图片地址
	public static String WEIXINID;// 微信ID
	public static int siteId;
	public static String downUrl;// 新版本下载地址

	@Override
	public void onCreate() {
		super.onCreate();
		WSDL = getString(R.string.siteDomain) + "/Admin/WebService/APINavigateData.asmx?wsdl";
		VAPP = getString(R.string.siteDomain) + "/Admin/WebService/APIOption.asmx?wsdl";
		URL = getString(R.string.URL);
		KEY = getString(R.string.KEY);
		WEIXINID = getString(R.string.WEIXINID);
		// Integer.valueOf throws NumberFormatException if the siteID resource is not a number,
		// which stops application start.
		siteId=Integer.valueOf(getString(R.string.siteID));
		IMGURL = getString(R.string.siteDomain) + "/Private/";
		initImageLoader(getApplicationContext());
	}

	// 初始化Imageloader
	public static void initImageLoader(Context context) {
		// Loader threads run below normal priority, only one size of each image is kept in memory,
		// disk cache files are named by an MD5 hash, and queued tasks run newest first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader is a singleton and must be initialised before any image is displayed.
		ImageLoader.getInstance().init(config);
	}
}
