/*
 * Runs a repeating poll on a main-thread Handler. Each round asks the site for contents newer than
 * the stored time, then reschedules itself ten minutes later. The reply comes back to the same
 * Handler and is parsed row by row from XML, and each row raises a notification that opens the
 * content list. The stored time moves forward only after a reply parses without error, so the next
 * round covers a failed one again.
 */
package com.drameto.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drameto.soap.SoapConstants;
import com.drameto.soap.SoapHttpRequest;
import com.drameto.ui.ContentListActivityNew;
import com.drameto.ui.WebApplication;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 推送服务：定时向站点查询上次查询之后的新内容，每条新内容发一条通知
 */
public class PushService extends Service
{

	// 查询间隔
	private static final long INTERVAL = 10 * 60 * 1000;
	private static final String CHANNEL_ID = "push";
	private static final String LAST_TIME = "pushLastTime";

	private NotificationManager notificationManager;
	// 本次查询发出的时间，查询成功后存为上次查询时间
	private long checkTime;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
		{
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.push), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The first poll runs as soon as the main looper is free, and each run queues the next
		// one.
		handler.post(poll);
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	private Runnable poll = new Runnable()
	{
		@Override
		public void run()
		{
			checkTime = System.currentTimeMillis();
			// No stored time yet: only contents from now on are new.
			long lastTime = PreferenceManager.getLong(PushService.this, LAST_TIME);
			if (lastTime == 0)
			{
				lastTime = checkTime;
			}
			new SoapHttpRequest().GetNewContents(SoapConstants.GETNEWCONTENTS, PushService.this, handler,
					DeviceManager.getMyUUID(PushService.this), WebApplication.siteId, 4, "2,4",
					StringManager.getTime(lastTime));
			// Rescheduled whether or not the request succeeds; the interval counts from this run,
			// not from the reply.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Other message codes and a null result are ignored and leave the stored time
			// unchanged.
			if (msg.what == SoapConstants.GETNEWCONTENTS && msg.obj != null)
			{
				try
				{
					parseResult(msg.obj.toString());
					// Saved only after parsing succeeds. For example, a round started at T whose
					// reply fails keeps the old time, so the next round asks again from that older
					// point.
					PreferenceManager.setLong(PushService.this, LAST_TIME, checkTime);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 每个 Row（Id, Title, TypeId, TableId）发一条通知
	 */
	private void parseResult(String result) throws Exception
	{
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// The reply text is encoded as UTF-8 bytes and read with the same charset, so non-ASCII
		// titles come through unchanged.
		parser.setInput(new ByteArrayInputStream(result.getBytes("utf-8")), "utf-8");
		int id = 0, typeId = 0, tableId = 0;
		String title = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG)
			{
				if ("Id".equals(name))
				{
					// nextText reads the element's text and leaves the parser on its end tag,
					// which the next() at the bottom of the loop steps past.
					id = Integer.parseInt(parser.nextText());
				}
				else if ("Title".equals(name))
				{
					title = parser.nextText();
				}
				else if ("TypeId".equals(name))
				{
					typeId = Integer.parseInt(parser.nextText());
				}
				else if ("TableId".equals(name))
				{
					tableId = Integer.parseInt(parser.nextText());
				}
			}
			else if (eventType == XmlPullParser.END_TAG && "Row".equals(name))
			{
				notify(id, title, typeId, tableId);
			}
			eventType = parser.next();
		}
	}

	@SuppressWarnings("deprecation")
	private void notify(int id, String title, int typeId, int tableId)
	{
		// Ids repeat across sections, so the section is part of the notification id.
		int notifyId = tableId * 100000 + id;
		Intent intent = new Intent(this, ContentListActivityNew.class);
		intent.putExtra("Title", title);
		intent.putExtra("typeId", typeId);
		intent.putExtra("tableId", tableId);
		intent.putExtra("ifPush", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id doubles as the request code, so each notification keeps its own
		// extras; FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.appname))
				.setContentText(title)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// Posting the same id again replaces the earlier notification, e.g. tableId 2 with id 35
		// always maps to 200035.
		notificationManager.notify(notifyId, builder.build());
	}
}
