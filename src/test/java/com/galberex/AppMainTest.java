package com.galberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberex.servers.MessageService;
import com.galberex.xxtv.AppMain;
import com.galberex.xxtv.AppZhiboView;
import com.galberex.xxtv.R;
import com.galberex.zikongjian.X5WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 to 3: the start, the home tab and the news tab. */
public class AppMainTest extends AppTest {
	private static final String[] KEYS = { "apk_down_url", "apk_version", "apk_name", "url_index", "url_news_more",
			"url_shizheng", "url_minsheng", "url_zhibo_dianshi", "url_zhibo_diantai", "url_zhibo_xianchang",
			"url_shipin", "url_home_pic", "url_first_install", "url_get_notice", "url_post_baoliao",
			"url_post_baoliao_pic", "url_app_tuiguang", "url_post_liuyan", "url_post_tuijianma", "url_apk_guanyu",
			"url_apk_mianze", "url_show_message", "url_getjson_shipin", "url_getjson_baoliao", "url_post_wxcode",
			"url_post_tuijianmacheck", "url_get_user_jifen" };

	@Test
	public void startLoadsTheConfigStartsTheServiceAndStoresTheWelcomePicture() throws Exception {
		StringBuilder json = new StringBuilder("{\"url_welcome_pic\":\"http://config.example/welcome.png\"");
		for (String key : KEYS) {
			json.append(",\"").append(key).append("\":\"").append(URL).append(key).append('"');
		}
		replies.put("apkconfig", json.append('}').toString());
		replies.put("/welcome.png", Files.readAllBytes(Path.of("src/main/res/drawable/logo.png")));

		AppMain main = start();
		SharedPreferences config = app.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
		assertEquals(URL + "url_get_user_jifen", config.getString("url_get_user_jifen", ""));
		assertEquals("http://config.example/index.php?m=App&c=Update&a=apkconfig", config.getString("url_config", ""));
		assertEquals(MessageService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// the picture's address is stored once the picture is saved
		waitFor(() -> "http://config.example/welcome.png".equals(config.getString("url_welcome_pic", "")));
		assertTrue(new File(app.getFilesDir(), "welcome.png").length() > 0);
		X5WebView home = main.findViewById(R.id.fra_web_webView);
		assertEquals(URL + "url_index", loaded(home));
	}

	@Test
	public void homeTabShowsThreePagesAndALinkOpensTheLivePage() throws Exception {
		// no config from the server: the stored one serves
		config("url_index", "url_zhibo_dianshi", "url_zhibo_diantai");
		AppMain main = start();
		ViewPager pager = main.findViewById(R.id.viewPager_1);
		TextView tab1 = main.findViewById(R.id.textView_1), tab3 = main.findViewById(R.id.textView_3);
		tab3.performClick();
		waitFor(() -> pager.getCurrentItem() == 2);
		assertEquals(R.drawable.a, shadowOf(tab3.getCompoundDrawables()[3]).getCreatedFromResId());
		assertEquals(R.drawable.a1, shadowOf(tab1.getCompoundDrawables()[3]).getCreatedFromResId());
		X5WebView page = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager_1 + ":2").getView().findViewById(R.id.fra_web_webView);
		assertEquals(URL + "url_zhibo_diantai", loaded(page));

		assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "http://config.example/live"));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(AppZhiboView.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://config.example/live", opened.getStringExtra("newsUrl"));

		shadowOf(web(page)).setCanGoBack(true);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
	}

	@Test
	public void theHomePagesShowOnceAfterARecreationAndWhenTheHomeViewIsMadeAgain() throws Exception {
		config("url_index", "url_zhibo_dianshi", "url_zhibo_diantai");
		ActivityController<AppMain> controller = Robolectric.buildActivity(AppMain.class).setup();
		waitFor(() -> controller.get().findViewById(R.id.viewPager_1) != null);
		// as on turning the device
		AppMain main = controller.recreate().get();
		waitFor(() -> main.findViewById(R.id.viewPager_1) != null);
		ViewGroup frame = main.findViewById(R.id.frameLayout_main);
		assertEquals(1, frame.getChildCount());

		// the home tab taken away and shown again: its pager gets its pages back
		FragmentManager manager = main.getSupportFragmentManager();
		Fragment home = manager.findFragmentById(R.id.frameLayout_main);
		manager.beginTransaction().detach(home).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(home).commit();
		manager.executePendingTransactions();
		ViewPager pager = main.findViewById(R.id.viewPager_1);
		waitFor(() -> pager.getChildCount() == 2);
		assertEquals(URL + "url_index", loaded(pager.getChildAt(0).findViewById(R.id.fra_web_webView)));
	}

	@Test
	public void newsTabAddsTheDeviceAndBackGoesBackInThePageBeforeLeaving() throws Exception {
		config("url_news_more");
		AppMain main = start();
		((ViewGroup) main.findViewById(R.id.linearLayout_tab)).getChildAt(1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the tab's fragment is the second one shown in the activity's frame
		X5WebView news = ((ViewGroup) main.findViewById(R.id.frameLayout_main)).getChildAt(1).findViewById(R.id.fra_web_webView);
		assertEquals(URL + "url_news_more&uphonema=" + DEVICE, loaded(news));

		shadowOf(web(news)).getWebViewClient().shouldOverrideUrlLoading(web(news), "http://config.example/n1");
		assertEquals("http://config.example/n1", shadowOf(main).getNextStartedActivity().getStringExtra("newsUrl"));

		shadowOf(web(news)).setCanGoBack(true);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web(news)).getGoBackInvocations());
		assertFalse(main.isFinishing());

		shadowOf(web(news)).setCanGoBack(false);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
