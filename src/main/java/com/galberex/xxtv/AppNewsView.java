/*
 * Shows one news page in an X5 web view, lets the user share it to WeChat, and lets them post or
 * browse comments on it. onCreate reads the news URL and a source flag from the intent extras and
 * loads the page. The web clients hide the progress bar, swap in a local error page on failure and
 * keep the page title for sharing. The comment button's label doubles as its mode: textWatcher and
 * MyEditFocus set the label, and MyFabiaoSubmitClick reads it to choose between opening
 * AppNewsMessage and running MyThread. MyThread posts the comment off the main thread and reports
 * back through handler with what codes 0 to 2.
 */
package com.galberex.xxtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galberex.classs.AppContext;
import com.galberex.classs.ImageUtils;
import com.galberex.zikongjian.RewritePopwindow;
import com.galberex.zikongjian.X5WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新闻详情
 */
public class AppNewsView extends Activity {
	private X5WebView newsWebView;
	private Intent intent;
	/**
	 * URL from the "newsUrl" extra; it is loaded in the web view, shared as the web page link,
	 * sent as lurl with each comment and passed on to AppNewsMessage.
	 */
	private String newsUrlString;
	/**
	 * Set by MyWebChromeClient when the page reports a title and used as the share title; an empty
	 * title is replaced by a fixed promotional line.
	 */
	private String newsUrlTitle;
	private AppContext appContext;
	private EditText pinglunedit;
	private Button fabiaobutton;
	private TextView backTextView, textViewfenxiang;
	private ProgressBar progressBar;

	private RewritePopwindow mPopwindow;// 分享
	/**
	 * Replaced in onCreate by the "laiyuan" extra; MyBackClick compares it with the exact string
	 * "false", and a missing extra gives null, which does not match.
	 */
	private String laiyuanString="false";

	/**
	 * Share target picked in the popup: true selects the timeline scene, false the chat scene; a
	 * popup click on any other item keeps the previous value, initially true.
	 */
	private boolean ispengyouquan = true;

	/**
	 * A single Runnable instance; each post click starts a new Thread around it.
	 */
	private MyThread m = new MyThread();


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.app_news_view);
		// setStatusBarColor exists only from API 21, and the translucent-status flag is cleared
		// and the bar-background flag added so the color actually shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.hong_2));
		}
		appContext = new AppContext(this);

		backTextView = (TextView) findViewById(R.id.textView_back);
		backTextView.setOnClickListener(new MyBackClick());
		textViewfenxiang = (TextView) findViewById(R.id.textView_kuang);
		textViewfenxiang.setOnClickListener(new Fenxiang());
		progressBar = (ProgressBar) findViewById(R.id.progressBar_1);
		pinglunedit = (EditText) findViewById(R.id.editText_content);
		pinglunedit.setHint("请发表评论");
		pinglunedit.addTextChangedListener(textWatcher);
		pinglunedit.setOnFocusChangeListener(MyEditFocus);
		fabiaobutton = (Button) findViewById(R.id.button_submit);
		fabiaobutton.setOnClickListener(new MyFabiaoSubmitClick());
		// The initial label matches the empty input, so a click opens the comment list unless the
		// field has gained focus first.
		fabiaobutton.setText("查看评论");
		newsWebView = (X5WebView) findViewById(R.id.app_news_view_webView);
		newsWebView.setWebViewClient(new MyWebViewClient());
		newsWebView.setWebChromeClient(new MyWebChromeClient());
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		newsUrlString = bundle.getString("newsUrl");
		laiyuanString = bundle.getString("laiyuan");
		// The local loading page is requested first; the news URL is loaded right after it when
		// present, otherwise only the loading page remains.
		newsWebView.loadUrl("file:///android_asset/loading.html");
		if(newsUrlString!=null&&!"".equals(newsUrlString)){
			newsWebView.loadUrl(newsUrlString);
		}
	}

	/**
	 * Returns the type followed by the current time in milliseconds, e.g. "webpage" at 123456 ms
	 * gives "webpage123456"; a null type yields the bare number. The value tags the WeChat
	 * request.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			newsUrlTitle = title;
			if (newsUrlTitle.equals("")) {
				newsUrlTitle = "《直播新乡》精彩内容，详情点击";
			}
		}
	}


	private class Fenxiang implements OnClickListener{

		@Override
		public void onClick(View v) {
			mPopwindow = new RewritePopwindow(AppNewsView.this, itemsOnClick);
			mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}

	/**
	 * Runs for each popup item click: closes the popup, restores full window alpha, picks the
	 * scene, then builds a web page message from the news URL, the page title and the logo
	 * thumbnail and sends it through the app-wide WeChat API object.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			mPopwindow.dismiss();
			mPopwindow.backgroundAlpha(AppNewsView.this, 1f);
			switch (v.getId()) {
			case R.id.pengyouquan:
				ispengyouquan = true;
				break;
			case R.id.weixinghaoyou:
				ispengyouquan = false;
				break;
			default:
				break;
			}
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = newsUrlString;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = newsUrlTitle;
			msg.description = "新乡广播电视台客户端";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
			msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);// 设置缩略图

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = ispengyouquan ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			APPAplication.iwxapi.sendReq(req);
		}
	};

	/**
	 * Activity.onTouchEvent receives only touches that no view consumed, so tapping empty space
	 * hides the comment field's cursor and soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) AppNewsView.this
				.getSystemService(INPUT_METHOD_SERVICE);
		pinglunedit.setCursorVisible(false);
		imm.hideSoftInputFromWindow(pinglunedit.getWindowToken(), 0);

		return super.onTouchEvent(event);
	}

	/**
	 * Results reach the UI only through handler messages: 0 for empty text, 1 for HTTP 200, 2 for
	 * any other status or any exception.
	 */
	private class MyThread implements Runnable {

		@Override
		public void run() {
			try {
				String mypinglunString = pinglunedit.getText().toString();
				if ("".equals(mypinglunString)) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					// Endpoint read from shared preferences under url_post_liuyan; ltype 2 is sent
					// here, while AppSendMessage posts ltype 1 to the same key.
					String httpUrl = appContext.GetSharedStr("url_post_liuyan");
					HttpPost httpRequest = new HttpPost(httpUrl);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String userDeviceid = appContext.getProvidersName();
					params.add(new BasicNameValuePair("ltext", mypinglunString));
					params.add(new BasicNameValuePair("lurl", newsUrlString));
					params.add(new BasicNameValuePair("ltype", "2"));
					params.add(new BasicNameValuePair("userDeviceid",
							userDeviceid));
					try {
						HttpEntity httpEntity = new UrlEncodedFormEntity(params,
								"UTF-8");
						httpRequest.setEntity(httpEntity);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						// Only the status code decides success; the response body is not read.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created on the main thread, so messages sent from MyThread are handled there, where views
	 * can be changed and toasts shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AppNewsView.this, "请输入内容", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(AppNewsView.this, "评论成功", Toast.LENGTH_SHORT)
						.show();
				// Clearing the text also fires textWatcher, which sets the same label.
				pinglunedit.setText("");
				fabiaobutton.setText("查看评论");
				break;
			case 2:
				Toast.makeText(AppNewsView.this, "评论失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * The button label sets the mode. Empty input means "查看评论" (view comments), anything else
	 * means "发表" (post). MyFabiaoSubmitClick compares this exact text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if ("".equals(pinglunedit.getText().toString())) {
				fabiaobutton.setText("查看评论");
			} else {
				fabiaobutton.setText("发表");
			}
		}
	};

	/**
	 * Gaining focus switches to post mode even while the field is empty; a click then runs
	 * MyThread, which answers empty input with a toast. Losing focus leaves the label unchanged.
	 */
	private OnFocusChangeListener MyEditFocus = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (pinglunedit.hasFocus()) {
				fabiaobutton.setText("发表");
			}
		}
	};

	private class MyFabiaoSubmitClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Exact-label test: any other label, including the post label, starts a background
			// post.
			if ("查看评论".equals(fabiaobutton.getText().toString())) {
				Intent intent = new Intent(AppNewsView.this,
						AppNewsMessage.class);
				intent.putExtra("newsUrl", newsUrlString);
				intent.putExtra("laiyuan", laiyuanString);
				startActivity(intent);
			} else {
				new Thread(m).start();
			}
		}
	}

	/**
	 * Both callbacks hide the progress bar; on an error the local error page replaces the content.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			progressBar.setVisibility(View.GONE);
			newsWebView.loadUrl("file:///android_asset/error.html");
		}
	}

	private class MyBackClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// A "false" source opens AppMain before closing this screen; any other value,
			// including null from a missing extra, just closes it.
			if("false".equals(laiyuanString)){
				Intent intent = new Intent(AppNewsView.this, AppMain.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
		}

	}

	@Override
	protected void onPause() {
		// The page is reloaded first, then script is injected that pauses the first video element
		// in the document.
		newsWebView.reload();
		super.onPause();
		String jsCode = "(function(){ var video = document.getElementsByTagName('video')[0]; video.pause(); })()";
		newsWebView.loadUrl("javascript: " + jsCode);
	}

}
