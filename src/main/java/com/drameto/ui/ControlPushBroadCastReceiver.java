/*
 * Starts PushService for a broadcast with action com.drameto.pushservice and status extra 1, and
 * stops it for any other status, including a missing extra, which reads as 0.
 */
package com.drameto.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drameto.manager.PushService;

public class ControlPushBroadCastReceiver extends BroadcastReceiver {

	private static final String TAG = "ControlPushBroadCastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String	action = intent.getAction();
		if("com.drameto.pushservice".equals(action)){
			int status = intent.getIntExtra("status", 0);
			Intent  myIntent = new Intent(context,PushService.class);
			if(status == 1 ){
				context.startService(myIntent);
			}else{
				context.stopService(myIntent);
			}				
		}			 	
	} 
}
