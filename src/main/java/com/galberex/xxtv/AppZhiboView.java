/*
 * Shows a web page passed in by the caller inside an X5 web view, with a progress bar, a back
 * button and sharing of the page to WeChat. onCreate reads the "newsUrl" and "laiyuan" extras,
 * shows a local loading page and then loads the URL. The chrome client stores the page title,
 * which the share listener later puts into the WeChat message. The share button opens a popup
 * whose items choose between the timeline and a chat. onPause reloads the page and runs a script
 * that pauses its first video element.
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class AppZhiboView extends Activity {
	private X5WebView newsWebView;      //X5内核webview 
	private ProgressBar progressBar;    //进度条
	private TextView backTextView;      //返回键
	private String newsUrlString;       //新闻url
	private String newsUrlTitle;        //新闻标题
	/**
	 * The "false" default never lasts, since onCreate overwrites it with the "laiyuan" extra,
	 * which is null when the caller gave none.
	 */
	private String laiyuanString = "false";
	/**
	 * Stays true when a popup item other than the two known ids is clicked, so the share then goes
	 * to the timeline.
	 */
	private boolean ispengyouquan = true;
	private RewritePopwindow mPopwindow;
	private TextView textViewfenxiang;
	private Intent intent;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each API check below applies to Lollipop and later; setStatusBarColor only takes effect
		// with translucent status cleared and system bar drawing enabled.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.app_zhibo_view);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
	          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
		      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			 window.setStatusBarColor(getResources().getColor(R.color.hong_2));
		}
		new AppContext(this);

		backTextView = (TextView)findViewById(R.id.textView_back);
		backTextView.setOnClickListener(new MyBackClick());
		//分享
		textViewfenxiang = (TextView)findViewById(R.id.textView_kuang);
		textViewfenxiang.setOnClickListener(new Fenxiang());

		progressBar = (ProgressBar)findViewById(R.id.progressBar_1);
		
		newsWebView = (X5WebView)findViewById(R.id.app_news_view_webView);
		newsWebView.setWebViewClient(new MyWebViewClient());
		newsWebView.setWebChromeClient(new MyWebChromeClient());
		
		//获取上一个页面传过来的信息 
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		newsUrlString = bundle.getString("newsUrl");
		laiyuanString = bundle.getString("laiyuan");
		// The loading page is shown first; if the URL is null or empty it stays on screen.
		newsWebView.loadUrl("file:///android_asset/loading.html");
		if(newsUrlString != null && !"".equals(newsUrlString)){
			newsWebView.loadUrl(newsUrlString);
		}
	}
	
	//获取新闻标题
	private class MyWebChromeClient extends WebChromeClient{

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Stays null until the page reports a title, so an early share sends a message with no
		// title.
		newsUrlTitle = title ;
		}
	}
	
	//分享
	private class Fenxiang implements OnClickListener{
		@Override
		public void onClick(View v) {
			//实例化RewritePopwindow
			mPopwindow = new RewritePopwindow(AppZhiboView.this,itemsOnClick);
			//显示窗口
			mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
	}
	
	//为弹出窗口实现监听类
	private OnClickListener  itemsOnClick = new OnClickListener(){
		public void onClick(View v) {
			mPopwindow.dismiss();
			// Resets the window background alpha to fully opaque once the popup is closed.
			mPopwindow.backgroundAlpha(AppZhiboView.this, 1f);
		switch(v.getId()){
		case R.id.pengyouquan:
			ispengyouquan = true;
			break;
		case R.id.weixinghaoyou:
			ispengyouquan = false;
			break;
		}
		
	    // Shares the URL from the intent, not whatever page the user has navigated to since.
	    String url = newsUrlString ;
	    WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		//创建消息并填充数据
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = newsUrlTitle;
		msg.description = "示例传媒客户端";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fenxiang);
		msg.thumbData = ImageUtils.bmpToByteArray(bmp, true);
		
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// With "webpage" and a clock of 1234 ms this gives "webpage1234", so each request gets a
		// time-based id.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = ispengyouquan?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		APPAplication.iwxapi.sendReq(req);
		}
		
		};
		
		private String buildTransaction(String s) {
			// A null prefix yields only the timestamp digits.
			return s == null?String.valueOf(System.currentTimeMillis()):s + System.currentTimeMillis();

	}
		
	//自定义webviewclient
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same view; returning true stops the default handling of the
			// URL.
			newsWebView.loadUrl(url);
			return true;
		}

		/**
		 * Any finished page, including loading.html, hides the bar, and nothing in this class
		 * shows it again.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			//隐藏进度条
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) { 
			//隐藏进度条
			progressBar.setVisibility(View.GONE);
			// The failed page is replaced with the local error page.
			newsWebView.loadUrl("file:///android_asset/error.html");
		}
	}
	
	//返回按键事件
	private class MyBackClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the exact string "false" opens AppMain before closing; a null or any other
			// value just finishes.
			if("false".equals(laiyuanString)){
				Intent intent =new Intent(AppZhiboView.this,AppMain.class);  
			    startActivity(intent);
			   finish();
			}else{
			 finish();
			}
		}
	}
	
	//页面暂停的时候调用js使视频暂停
		@Override
		protected void onPause() {
			// Reloads before pausing, then injects a script that pauses the first video tag in the
			// page.
			newsWebView.reload();//reload
			super.onPause();
			String callHtml = "(function(){ var video = document.getElementsByTagName('video')[0]; video.pause(); })()";
			newsWebView.loadUrl("javascript: " + callHtml);
		}
	
}
