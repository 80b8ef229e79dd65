package com.galberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galberex.xxtv.APPAplication;
import com.galberex.xxtv.AppMain;
import com.galberex.xxtv.AppNewsMessage;
import com.galberex.xxtv.AppNewsView;
import com.galberex.xxtv.AppZhiboView;
import com.galberex.xxtv.R;
import com.galberex.zikongjian.X5WebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 9: reading an item, its comments and a live page. */
public class NewsViewTest extends AppTest {
	private static final String NEWS = "http://config.example/n1";
	private final List<SendMessageToWX.Req> shared = new ArrayList<>();

	@Before
	public void recordShares() {
		APPAplication.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> method.getName().equals("sendReq") && shared.add((SendMessageToWX.Req) args[0]));
	}

	private <T extends Activity> T open(Class<T> screen, String laiyuan) {
		Intent intent = new Intent(app, screen).putExtra("newsUrl", NEWS).putExtra("laiyuan", laiyuan);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the share popup, picks a target and gives the scene that went to WeChat. */
	private int share(Activity screen, int target) {
		screen.findViewById(R.id.textView_kuang).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertEquals(0.5f, screen.getWindow().getAttributes().alpha, 0);
		popup.getContentView().findViewById(target).performClick();
		assertEquals(1f, screen.getWindow().getAttributes().alpha, 0);
		assertEquals(NEWS, ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) shared.get(shared.size() - 1).message.mediaObject).webpageUrl);
		return shared.get(shared.size() - 1).scene;
	}

	@Test
	public void newsViewPostsACommentAndOpensTheComments() throws Exception {
		config("url_post_liuyan");
		replies.put("url_post_liuyan", "ok");
		AppNewsView view = open(AppNewsView.class, "true");
		assertEquals(NEWS, loaded(view.findViewById(R.id.app_news_view_webView)));
		EditText comment = view.findViewById(R.id.editText_content);
		Button button = view.findViewById(R.id.button_submit);

		button.performClick();
		Intent opened = shadowOf(view).getNextStartedActivity();
		assertEquals(AppNewsMessage.class.getName(), opened.getComponent().getClassName());
		assertEquals(NEWS, opened.getStringExtra("newsUrl"));

		comment.setText("好");
		assertEquals("发表", button.getText().toString());
		button.performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> post = requests("url_post_liuyan").get(0);
		assertEquals("好", post.get("ltext"));
		assertEquals("2", post.get("ltype"));
		assertEquals(NEWS, post.get("lurl"));
		assertEquals(DEVICE, post.get("userDeviceid"));
		assertEquals("查看评论", button.getText().toString());
	}

	@Test
	public void anEmptyCommentIsRefusedOnceTheFieldHasFocus() throws Exception {
		config("url_post_liuyan");
		AppNewsView view = open(AppNewsView.class, "true");
		Button button = view.findViewById(R.id.button_submit);
		view.findViewById(R.id.editText_content).requestFocus();
		assertEquals("发表", button.getText().toString());
		button.performClick();
		waitFor(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void sharingSendsTheChosenSceneAndBackFollowsWhereTheScreenCameFrom() {
		AppNewsView view = open(AppNewsView.class, "false");
		assertEquals(SendMessageToWX.Req.WXSceneSession, share(view, R.id.weixinghaoyou));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(view, R.id.pengyouquan));

		// from a notification, back opens the app first
		view.findViewById(R.id.textView_back).performClick();
		assertEquals(AppMain.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		assertTrue(view.isFinishing());

		AppNewsView inApp = open(AppNewsView.class, "true");
		inApp.findViewById(R.id.textView_back).performClick();
		assertNull(shadowOf(inApp).getNextStartedActivity());
		assertTrue(inApp.isFinishing());
	}

	@Test
	public void commentsPageAsksForTheItemsMd5AndTheDevice() {
		config("url_show_message");
		Intent intent = new Intent(app, AppNewsMessage.class).putExtra("newsUrl", "abc");
		AppNewsMessage page = Robolectric.buildActivity(AppNewsMessage.class, intent).setup().get();
		WebView web = page.findViewById(R.id.webView_1);
		assertEquals(URL + "url_show_message&lurl=900150983cd24fb0d6963f7d28e17f72&userDeviceid=" + DEVICE,
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void livePageKeepsLinksInsideSharesAndGoesBack() {
		AppZhiboView live = open(AppZhiboView.class, "false");
		X5WebView page = live.findViewById(R.id.app_news_view_webView);
		assertEquals(NEWS, loaded(page));
		assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "http://config.example/n2"));
		assertEquals("http://config.example/n2", loaded(page));
		assertNull(shadowOf(live).getNextStartedActivity());

		assertEquals(SendMessageToWX.Req.WXSceneSession, share(live, R.id.weixinghaoyou));

		live.findViewById(R.id.textView_back).performClick();
		assertEquals(AppMain.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
	}
}
