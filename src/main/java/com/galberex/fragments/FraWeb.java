/*
 * Shows one web page in a web view and sends each navigation the client is asked about to
 * AppZhiboView instead of loading it in place. The URL comes from the arguments set by newInstance
 * and is read in onCreate, before onCreateView loads it. The private client hides the progress bar
 * when a page finishes and loads a bundled error page when loading fails. onKeyDown is a plain
 * method a host can call to step back through the view's history.
 */
package com.galberex.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galberex.xxtv.AppZhiboView;
import com.galberex.xxtv.R;
import com.galberex.zikongjian.X5WebView;

public class FraWeb extends Fragment {
	private X5WebView webView;
	private ProgressBar progressBar;
	private String weburl;
	private String defaulturlString;
	private Intent intent;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_web, container, false);
        
        webView = (X5WebView) view.findViewById(R.id.fra_web_webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_1);
    	
        // weburl was set in onCreate, which the lifecycle runs before onCreateView.
        WebviewInit(weburl);
        
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        weburl = args != null ? args.getString("weburl") : defaulturlString;
    }
    
    public static FraWeb newInstance(String url) {
        FraWeb newFragment = new FraWeb();
        Bundle bundle = new Bundle();
        bundle.putString("weburl", url);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	public void WebviewInit(String url){
    	// The client is set before loadUrl so the first page's callbacks already reach it.
    	webView.setWebViewClient(new MyWebViewClient());
    	webView.loadUrl(url);
    }
    
    /**
     * Not a lifecycle override, so it runs only when a host calls it; true means Back was used to
     * go back one page, false leaves the key to the caller.
     */
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if (webView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private class MyWebViewClient extends WebViewClient {
        /**
         * WebView跳转网页的时候回调这个函数，如果不想打开系统浏览器，我们在这里处理返回值，返回true代表不去打开系统浏览器，自己在这里处理
         */

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Each call replaces the intent field; returning true keeps the web view on its
        	// current page while the new activity opens the link.
        	intent = new Intent(getActivity(), AppZhiboView.class);
	        intent.putExtra("newsUrl", url);
	        intent.putExtra("laiyuan", "true");
	        startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        	progressBar.setVisibility(View.GONE);

        }

        /**
         * 在加载网页发生错误后，回调这个方法，比如打开的网页不存在，这个时候，android系统的WebView会给出一个错误的页面，告诉用户网页打不开，这个感觉很不好。
         * 因此，我们拦截这个来处理这种情况，重定向到离线的HTML页面
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Loads the bundled asset into the same web view in place of the failed page, whatever
            // the error code.
            webView.loadUrl("file:///android_asset/error.html");
        }
    }
}
