/*
 * Gathers app-wide helpers around one Context: a network check, reads from the MyConfig shared
 * preferences, HTTP form posts and image downloads. SetConfig posts to a fixed config address,
 * parses the JSON reply and writes the URLs it contains into MyConfig, along with that address
 * itself as url_config. Later code reads these values back through GetSharedStr. The Context sits
 * in a static field, so the most recently constructed instance decides the Context for every
 * instance, and an instance must exist before any method that uses it runs.
 */
package com.galberex.classs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppContext
{
	private  static Context mContext;
	private static SharedPreferences preferences;
	
	
	public AppContext(Context context)
	{
		mContext = context;
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected; a network that is still
		// connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}


	public String GetSharedStr(String KeyName) {
		preferences = mContext.getSharedPreferences("MyConfig",Context.MODE_PRIVATE);
		// A missing key yields the empty string.
		return preferences.getString(KeyName, "");
	}
	
	public boolean GetSharedBoo(String KeyName) {
		preferences = mContext.getSharedPreferences("MyConfig",Context.MODE_PRIVATE);
		// Unlike GetSharedStr, a missing key here defaults to true.
		return preferences.getBoolean(KeyName, true);
	}
	
	
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// A connect timeout of zero means waiting without limit.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result is null when the URL is malformed, the request fails with an IOException, or
		// the response cannot be decoded as an image.
		return bitmap;

	}
	
	public void  SetConfig()
	{
		try{
			String url_config = "http://config.example/index.php?m=App&c=Update&a=apkconfig";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// An empty but non-null list still sends a POST; a null list would skip the request
			// and return the empty string.
			String resultString = GetUrlMessage(nameValuePairs,url_config);
			
			preferences = mContext.getSharedPreferences("MyConfig",Context.MODE_PRIVATE);
			
			try{
				// An empty reply, which GetUrlMessage returns on any failure, makes this
				// constructor throw, so nothing is stored.
				JSONObject jsonObject = new JSONObject(resultString);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("url_config", url_config);
				// getString throws for any missing key, and commit runs only after all the puts,
				// so one absent key leaves MyConfig unchanged.
				editor.putString("apk_down_url", jsonObject.getString("apk_down_url")); 
				editor.putString("apk_version", jsonObject.getString("apk_version"));
				editor.putString("apk_name",  jsonObject.getString("apk_name")); 
				
				editor.putString("url_index", jsonObject.getString("url_index")); 
				editor.putString("url_news_more", jsonObject.getString("url_news_more")); 
				editor.putString("url_shizheng", jsonObject.getString("url_shizheng")); 
				
				editor.putString("url_minsheng", jsonObject.getString("url_minsheng")); 
				editor.putString("url_zhibo_dianshi", jsonObject.getString("url_zhibo_dianshi")); 
				editor.putString("url_zhibo_diantai", jsonObject.getString("url_zhibo_diantai")); 
				
				editor.putString("url_zhibo_xianchang", jsonObject.getString("url_zhibo_xianchang")); 
				editor.putString("url_shipin", jsonObject.getString("url_shipin")); 
				editor.putString("url_home_pic", jsonObject.getString("url_home_pic")); 
				
				editor.putString("url_first_install", jsonObject.getString("url_first_install")); 
				
				editor.putString("url_get_notice", jsonObject.getString("url_get_notice")); 
				editor.putString("url_post_baoliao", jsonObject.getString("url_post_baoliao")); 
				editor.putString("url_post_baoliao_pic", jsonObject.getString("url_post_baoliao_pic")); 
				
				editor.putString("url_app_tuiguang", jsonObject.getString("url_app_tuiguang")); 
				editor.putString("url_post_liuyan", jsonObject.getString("url_post_liuyan")); 
				editor.putString("url_post_tuijianma", jsonObject.getString("url_post_tuijianma")); 
				
				editor.putString("url_apk_guanyu", jsonObject.getString("url_apk_guanyu")); 
				editor.putString("url_apk_mianze", jsonObject.getString("url_apk_mianze")); 
				
				editor.putString("url_show_message", jsonObject.getString("url_show_message"));
				editor.putString("url_getjson_shipin", jsonObject.getString("url_getjson_shipin"));
				editor.putString("url_getjson_baoliao", jsonObject.getString("url_getjson_baoliao"));
				
				
				editor.putString("url_post_wxcode", jsonObject.getString("url_post_wxcode"));
				editor.putString("url_post_tuijianmacheck", jsonObject.getString("url_post_tuijianmacheck"));
				editor.putString("url_get_user_jifen", jsonObject.getString("url_get_user_jifen"));
				
		        // commit writes the whole batch synchronously.
		        editor.commit();  
			}catch(Exception e)
			{
				System.out.println("AppContext->SetConfig1-->"+e.toString());
			}
			
		}catch(Exception ee)
		{
			System.out.println("AppContext->SetConfig2-->"+ee.toString());
		}
	}
	
	public String GetUrlMessage(List<NameValuePair> params,String url)
	{
		// The empty string stands for every failure: null params, a status other than 200, or an
		// exception.
		String result="";
		HttpClient httpClient=new DefaultHttpClient();
		HttpPost httpPost=new HttpPost(url);
		if (params != null)
		{
			try
			{
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				
				httpPost.setEntity(entity);
				HttpResponse httpResp=httpClient.execute(httpPost); 
				// The body is read only for status 200; any other status leaves the result empty
				// without logging.
				if(httpResp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
				{ 
					result=EntityUtils.toString(httpResp.getEntity(),"UTF-8"); 
				}
			}catch(Exception e)
			{
				System.out.println("AppContext-->GetUrlMessage-->"+url+"--错误"+e.toString());
			}
		}
		// Each call builds its own client and shuts down its connection manager, so no connections
		// are reused between calls.
		httpClient.getConnectionManager().shutdown();
		return result;
	}
	
	public String getProvidersName() {
	    TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    // Returns the device identifier from TelephonyManager, not a carrier name.
	    return telephonyManager.getDeviceId();
	}
}
