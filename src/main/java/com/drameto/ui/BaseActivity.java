package com.drameto.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.drameto.impl.ImageLoaderOptionImpl;
import com.zalvotro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.regex.Matcher;

/**
 * 界面基类：图片加载选项和网页内容的图片地址处理
 */
public class BaseActivity extends Activity implements ImageLoaderOptionImpl {

	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;

	@Override
	public void initOption() {
		options = optionBuilder().build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Same as initOption, with the images' corners rounded by radius pixels.
	 */
	public void initOptionByRadius(int radius) {
		options = optionBuilder().displayer(new RoundedBitmapDisplayer(radius)).build();
		imageLoader = ImageLoader.getInstance();
	}

	private DisplayImageOptions.Builder optionBuilder() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.image_placeholder)
				.showImageForEmptyUri(R.drawable.image_placeholder)
				.showImageOnFail(R.drawable.image_placeholder)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Puts siteDomain before every img src and link href that starts with a single "/", such as
	 * src="/Private/NewsImgs/a.jpg"; other addresses stay as they are. null stays null.
	 */
	public String replaceImgSrc(String html, String siteDomain) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("(?i)(<(?:img|a)\\b[^>]*?\\s(?:src|href)\\s*=\\s*[\"']?)/(?!/)",
				"$1" + Matcher.quoteReplacement(siteDomain) + "/");
	}
}
