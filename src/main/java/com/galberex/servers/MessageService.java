/*
 * Runs a background poller for as long as the service lives. onCreate prepares one reusable
 * Notification and an Intent aimed at AppNewsView, then starts MymessThread. Every 100 seconds the
 * thread posts the device id to the URL stored under url_get_notice. When the JSON reply has a
 * non-empty biaoti, the thread raises a notification whose tap opens AppNewsView with that reply's
 * newsUrl. The notification template, intent and id counter are fields shared by the service and
 * that thread.
 */
package com.galberex.servers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galberex.classs.AppContext;
import com.galberex.xxtv.AppNewsView;
import com.galberex.xxtv.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageService extends Service {
	private MymessThread MymessThread = null;
	private AppContext appContext;
	private String PhoneDeviceId;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification;
	/**
	 * Starts at 1000 and rises by one per notice, so each notice gets its own notification slot
	 * and its own PendingIntent request code. With a fixed code, FLAG_UPDATE_CURRENT would rewrite
	 * the extras of older notices, and tapping any of them would open the newest newsUrl.
	 */
	private int messageNotificationID = 1000;
	private NotificationManager messageNotificationManager = null;
	private static JSONObject jsonObject = null;

	@Override
	public void onCreate() {
		appContext = new AppContext(this);
		PhoneDeviceId = appContext.getProvidersName();
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.logo; // 图标
		messageNotification.tickerText = getString(R.string.app_name); // 工具栏提示提示文字
		messageNotification.defaults |= Notification.DEFAULT_SOUND; // 系统默认声音
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(MessageService.this, AppNewsView.class);

		MymessThread = new MymessThread();
		MymessThread.start();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service and resend the last intent if its process is
		// killed; the intent itself is never read.
		return START_REDELIVER_INTENT;
	}

	// 服务被销毁时停止轮询, 并重新启动自身
	@Override
	public void onDestroy() {
		// Setting the flag alone would leave the thread asleep for up to 100 seconds. Interrupt
		// wakes the sleep, the InterruptedException is caught below, and the loop then sees
		// isRunning false and ends.
		MymessThread.isRunning = false;
		MymessThread.interrupt();
		Intent localIntent = new Intent();
		localIntent.setClass(this, MessageService.class);
		startService(localIntent);
	}

	public class MymessThread extends Thread {
		public boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				try {
					// Sleeping before the request means the first poll happens 100 seconds after
					// the service starts.
					Thread.sleep(100000L);
					String httpUrl = appContext.GetSharedStr("url_get_notice");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userDeviceid",
							PhoneDeviceId));
					String resultString = appContext.GetUrlMessage(params,
							httpUrl);
					jsonObject = new JSONObject(resultString);
					if (!"".equals(jsonObject.getString("biaoti"))) {
						messageIntent.putExtra("newsUrl",
								jsonObject.getString("newsUrl"));
						messageIntent.putExtra("laiyuan", "false");
						messagePendingIntent = PendingIntent.getActivity(
								MessageService.this,
								messageNotificationID,
								messageIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						messageNotification.setLatestEventInfo(
								MessageService.this,
								getString(R.string.app_name),
								jsonObject.getString("biaoti"),
								messagePendingIntent);
						messageNotificationManager.notify(
								messageNotificationID, messageNotification);
						messageNotificationID++;
					}
				} catch (Exception e) {
					// Network errors, a missing key or malformed JSON are only printed here, so
					// one bad poll does not end the loop.
					System.out.println("MessageSer-->" + e.toString());
				}
			}
		}
	}

}
