/*
 * Holds one share payload. On share, it loads the payload into the social sharing service found by
 * the app's share descriptor string, then opens that service's share panel over the given
 * activity.
 */
package com.drameto.manager;

import android.app.Activity;

import com.zalvotro.R;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 分享：把图片、标题、内容和链接交给分享服务
 */
public class ShareManager
{
	private UMImage image;
	private String title;
	private String content;
	private String url;

	public ShareManager(UMImage image, String title, String content, String url)
	{
		this.image = image;
		this.title = title;
		this.content = content;
		this.url = url;
	}

	public void share(Activity activity)
	{
		// Same service as the one TitleManager registers its listener on
		UMSocialService service = UMServiceFactory.getUMSocialService(
				activity.getString(R.string.share), RequestType.SOCIAL);
		// These setters overwrite the shared service's previous payload, so each share call
		// replaces whatever an earlier one set.
		service.setShareTitle(title);
		service.setShareContent(content);
		service.setShareUrl(url);
		service.setShareMedia(image);
		service.openShare(activity);
	}
}
