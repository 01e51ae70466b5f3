// Plain stand-in for the Umeng share SDK's UMImage: the address of the image to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage
{
	private final String url;

	public UMImage(Context context, String url)
	{
		this.url = url;
	}

	public UMImage(Context context, int resId)
	{
		this.url = "android.resource://" + context.getPackageName() + "/" + resId;
	}

	public String getUrl()
	{
		return url;
	}
}
