// Plain stand-in for the Umeng share SDK's UMSensor: the listener type and the button names it reports.
package com.umeng.socialize.sensor;

import android.hardware.SensorEvent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class UMSensor
{
	public interface OnSensorListener
	{
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);

		void onActionComplete(SensorEvent event);

		void onButtonClick(WhitchButton button);
	}

	public enum WhitchButton
	{
		BUTTON_CANCEL
	}
}
