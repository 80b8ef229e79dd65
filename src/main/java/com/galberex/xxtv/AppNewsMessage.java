/*
 * Shows a server page for one item in a WebView. onCreate needs a newsUrl extra in the starting
 * intent. It hashes that value with md5, appends the hash and the device id to the URL stored
 * under url_show_message, and loads the result with JavaScript enabled. MyWebViewClient hides the
 * progress bar when loading ends or fails, and on failure swaps in a bundled asset page.
 */
package com.galberex.xxtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galberex.classs.AppContext;
import com.galberex.classs.UIHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppNewsMessage extends Activity {
	private WebView webView;
	private TextView backTextView;
	private ProgressBar progressBar;
	private String newsUrlString;
	private String userDeviceid;
	private AppContext appContext;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_news_message);
		appContext = new AppContext(this);
		backTextView = (TextView) findViewById(R.id.textView_back);
		backTextView.setOnClickListener(UIHelper.finish(this));
		progressBar = (ProgressBar) findViewById(R.id.progressBar_1);
		webView = (WebView) findViewById(R.id.webView_1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new MyWebViewClient());
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so starting this activity
		// without any extra throws here.
		newsUrlString = intent.getExtras().getString("newsUrl");
		userDeviceid = appContext.getProvidersName();
		String weburl = appContext.GetSharedStr("url_show_message")
				+ "&lurl=" + md5(newsUrlString)
				+ "&userDeviceid=" + userDeviceid;
		webView.loadUrl(weburl);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(AppNewsMessage.this, "加载失败，请检查网络或稍后再试",
					Toast.LENGTH_SHORT).show();
			// The asset page replaces the failed one; its own load then ends in onPageFinished.
			webView.loadUrl("file:///android_asset/index.html");
		}
	}

	public static String md5(String string) {
		// Null or empty input returns the empty string instead of a hash.
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII input the hash depends
			// on that charset.
			byte[] bytes = md5.digest(string.getBytes());
			String result = "";
			for (byte b : bytes) {
				// Masking with 0xff maps a negative byte into 0..255, so (byte)-1 becomes ff
				// rather than ffffffff. Single digits are padded, so 0x0a gives 0a, and each hash
				// is 32 lowercase hex characters.
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				result += temp;
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
