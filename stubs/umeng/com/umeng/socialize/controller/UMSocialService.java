// Plain stand-in for the Umeng share service: opening a share hands title, text, link and image to Android's own share chooser; nothing is sent anywhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sensor.UMSensor.OnSensorListener;

public class UMSocialService
{
	/** String extra of the share intent: the image's address (http or android.resource). */
	public static final String EXTRA_IMAGE = "com.umeng.socialize.IMAGE";

	private String title;
	private String content;
	private String url;
	private UMImage image;

	/** Accepts the listener and keeps nothing: the chooser reports no share events. */
	public void registerListener(OnSensorListener listener)
	{
	}

	public void setShareTitle(String title)
	{
		this.title = title;
	}

	public void setShareContent(String content)
	{
		this.content = content;
	}

	public void setShareUrl(String url)
	{
		this.url = url;
	}

	public void setShareMedia(UMImage image)
	{
		this.image = image;
	}

	public void openShare(Activity activity)
	{
		// The text carries the link unless it already holds it
		String text = content.contains(url) ? content : content + "\n" + url;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.putExtra(EXTRA_IMAGE, image.getUrl());
		activity.startActivity(Intent.createChooser(send, null));
	}
}
