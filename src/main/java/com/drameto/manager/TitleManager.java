/*
 * Sets up an activity's title bar: the title text, a back button and one feature button whose role
 * depends on the set and share flags. The constructors only store values. set() must run after the
 * content view contains back_button, feature_set and title_content, or findViewById returns null.
 * Set alone opens SettingActivity, share alone opens a share dialog with a link built from the
 * site domain, tableId and typeId, both open SubProCate for a result, and neither hides the
 * button.
 */
package com.drameto.manager;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drameto.ui.SettingActivity;
import com.drameto.ui.SubProCate;
import com.zalvotro.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sensor.UMSensor.OnSensorListener;
import com.umeng.socialize.sensor.UMSensor.WhitchButton;

/**
 * 界面标题头部控件的设置
 */
@SuppressWarnings("deprecation")
public class TitleManager
{

	private ImageButton back_button;
	private ImageButton feature_set;
	private TextView title_content;

	/**
	 * Needed both to find the title views and to start or finish activities from the click
	 * handlers.
	 */
	private Activity mActivity;
	private String title;
	private String smallimageUrl;
	private String content;
	private String name;
	private int typeId;
	private int tableId;
	private boolean back;
	private boolean set;
	private boolean share;
	/**
	 * When true, the share image is the launcher icon rather than smallimageUrl. Only the second
	 * constructor sets it; the others leave it false.
	 */
	private boolean useAppIcon;

	public TitleManager(Activity activity, boolean back, String title,
			boolean set, boolean share)
	{
		super();
		this.mActivity = activity;
		this.back = back;
		this.set = set;
		this.share = share;
		this.title = title;
	}

	/**
	 * Leaves smallimageUrl null, so this form is meant for sharing with the app icon.
	 */
	public TitleManager(Activity activity, String title, boolean back,
			String content, String name, boolean set, boolean share,
			boolean useAppIcon, int tableId, int typeId)
	{
		super();
		this.mActivity = activity;
		this.back = back;
		this.set = set;
		this.share = share;
		this.content = content;
		this.useAppIcon = useAppIcon;
		this.name = name;
		this.title = title;
		this.typeId = typeId;
		this.tableId = tableId;
	}

	/**
	 * @param activity
	 * @param back
	 * @param title
	 * @param set
	 * @param share
	 * @param smallimageUrl
	 * @param name
	 * @param content
	 * @param tableId
	 * @param typeId
	 */
	public TitleManager(Activity activity, boolean back, String title,
			boolean set, boolean share, String smallimageUrl, String name,
			String content, int tableId, int typeId)
	{
		super();
		this.mActivity = activity;
		this.back = back;
		this.set = set;
		this.share = share;
		this.title = title;
		this.smallimageUrl = smallimageUrl;
		this.name = name;
		// A null content becomes "", so the share text never starts with a null. The other
		// constructors leave content as passed, or null.
		this.content = (content == null || content.equals("")) ? "" : content;
		this.tableId = tableId;
		this.typeId = typeId;
	}

	/**
	 * @param activity
	 * @param back
	 * @param title
	 * @param set
	 * @param share
	 * @param tableId
	 * @param typeId
	 */
	public TitleManager(Activity activity, boolean back, String title,
			boolean set, boolean share, int tableId, int typeId)
	{
		super();
		this.mActivity = activity;
		this.back = back;
		this.set = set;
		this.share = share;
		this.title = title;
		this.tableId = tableId;
		this.typeId = typeId;

	}

	public void set()
	{
		back_button = (ImageButton) mActivity.findViewById(R.id.back_button);
		feature_set = (ImageButton) mActivity.findViewById(R.id.feature_set);
		title_content = (TextView) mActivity.findViewById(R.id.title_content);
		title_content.setText(title);
		if (back)
		{
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mActivity.finish();
				}
			});
		}
		else
		{
			// INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
			back_button.setVisibility(View.INVISIBLE);
		}

		// The four flag combinations each pick a different icon and action for the same
		// feature_set button.
		if (set && !share)
		{
			feature_set.setVisibility(View.VISIBLE);
			feature_set.setBackgroundResource(R.drawable.set_selector_bar);
			feature_set.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mActivity.startActivity(new Intent(mActivity,
							SettingActivity.class));
				}

			});
		}
		else if (!set && share)
		{
			feature_set.setVisibility(View.VISIBLE);
			feature_set.setBackgroundResource(R.drawable.share_selector_bar);
			feature_set.setOnClickListener(new OnClickListener()
			{
				private ShareManager shareManager;
				private boolean listening;

				@Override
				public void onClick(View v)
				{
					// The link is siteDomain + "/share.aspx?nid=" + tableId + "&id=" + typeId, so
					// tableId 5 and typeId 12 give "<domain>/share.aspx?nid=5&id=12". The share
					// text is content with its HTML stripped, followed by that link, and the link
					// is also passed on its own.
					if (!useAppIcon)
					{
						System.out.println("分享地址=="+mActivity.getString(R.string.siteDomain)
								+ "/share.aspx?nid=" + tableId + "&id="
								+ typeId);
						shareManager = new ShareManager(new UMImage(mActivity,
								smallimageUrl), name, 
								Html.fromHtml(content == null ? "" : content).toString() + mActivity.getString(R.string.siteDomain)
								+ "/share.aspx?nid=" + tableId + "&id="
								+ typeId, mActivity.getString(R.string.siteDomain)
								+ "/share.aspx?nid=" + tableId + "&id="
								+ typeId);
					}
					else
					{
						// Uses the bundled launcher icon as the share image. Here content goes
						// into Html.fromHtml without a null check.
						shareManager = new ShareManager(new UMImage(mActivity,
								R.drawable.ic_launcher), name, 
								Html.fromHtml(content).toString()+ mActivity.getString(R.string.siteDomain)
								+ "/share.aspx?nid=" + tableId + "&id="
								+ typeId, mActivity.getString(R.string.siteDomain)
								+ "/share.aspx?nid=" + tableId + "&id=" + typeId);
					}
					shareManager.share(mActivity);
					// This local string shadows the boolean field share inside onClick. It is used
					// as the key for the social service.
					String share = mActivity.getResources()
							.getString(R.string.share);
					// The listener is registered on the first click only.
					if (!listening)
					UMServiceFactory.getUMSocialService(share,
							RequestType.SOCIAL).registerListener(
							new OnSensorListener()
							{

								@Override
								public void onStart()
								{
								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int eCode, SocializeEntity entity)
								{
									Toast.makeText(
											mActivity,
											mActivity
													.getString(R.string.share_over),
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onActionComplete(SensorEvent event)
								{
								}

								@Override
								public void onButtonClick(WhitchButton button)
								{
									// Only the cancel button gets a toast; other buttons are
									// ignored.
									if (button == WhitchButton.BUTTON_CANCEL)
									{
										Toast.makeText(
												mActivity,
												mActivity
														.getString(R.string.share_cancel),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					listening = true;
				}
			});
		}
		else if (set && share)
		{

			feature_set.setVisibility(View.VISIBLE);
			feature_set.setBackgroundResource(R.drawable.filter_selector_bar);
			feature_set.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mActivity, SubProCate.class);
					intent.putExtra("title", title);
					intent.putExtra("tableId", tableId);
					intent.putExtra("typeId", typeId);
					// The result comes back to this activity's onActivityResult under request code
					// 100, with the title, tableId and typeId passed as extras.
					mActivity.startActivityForResult(intent, 100);
				}

			});
		}
		else
		{
			feature_set.setVisibility(View.INVISIBLE);
		}
	}
}
