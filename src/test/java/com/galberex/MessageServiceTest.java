package com.galberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galberex.servers.MessageService;
import com.galberex.xxtv.AppNewsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Job 14: notices. The service's first poll comes 100 s after it starts, so this test waits. */
public class MessageServiceTest extends AppTest {

	@Test
	public void aNoticeBecomesANotificationThatOpensTheItem() throws Exception {
		config("url_get_notice");
		replies.put("url_get_notice", "{\"biaoti\":\"今晚新闻\",\"newsUrl\":\"http://config.example/n1\"}");
		// a service that was destroyed polls no more, beside the one started after it
		Robolectric.buildService(MessageService.class).create().destroy();
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			for (int i = 0; i < 1200 && shadowOf(manager).size() == 0; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(1000);
			assertEquals(1, requests("url_get_notice").size());
			assertEquals(DEVICE, requests("url_get_notice").get(0).get("userDeviceid"));
			Notification notice = shadowOf(manager).getNotification(1000);
			assertEquals("今晚新闻", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent open = shadowOf(notice.contentIntent).getSavedIntent();
			assertEquals(AppNewsView.class.getName(), open.getComponent().getClassName());
			assertEquals("http://config.example/n1", open.getStringExtra("newsUrl"));
			assertEquals("false", open.getStringExtra("laiyuan"));
		} finally {
			service.destroy();
		}
	}
}
