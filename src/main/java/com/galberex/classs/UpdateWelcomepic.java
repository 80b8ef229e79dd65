/*
 * Refreshes the locally stored welcome picture on a background thread. The task fetches the config
 * again from the url_config address that AppContext.SetConfig stored. It compares the file name in
 * that config's url_welcome_pic with the one last recorded in MyConfig, and downloads the picture
 * when the names differ or the recorded file is missing from app storage. Only once a bitmap has
 * been decoded does it save the image and then record the new URL, so the next check matches it.
 */
package com.galberex.classs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class UpdateWelcomepic {
	
	private Context mContext;
	private AppContext appContext;
	 
	public UpdateWelcomepic(Context context)
	{
		mContext = context;
		appContext = new AppContext(mContext);
	}
	
	public Runnable runnable = new Runnable()
	{
		public void run()
		{
			//下载函数
			String httpUrl = appContext.GetSharedStr("url_config");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	 
	    	try
	    	{
		         String result = appContext.GetUrlMessage(params,httpUrl);
				 JSONObject jsonObject = new JSONObject(result);
				 
		    	 String picname = FileUtils.getFileName(appContext.GetSharedStr("url_welcome_pic"));
				 String filepath = mContext.getFilesDir() + File.separator + picname;
				 File file = new File(filepath);
					
			     if(!file.exists() || picname.equals(FileUtils.getFileName(jsonObject.getString("url_welcome_pic"))) == false )
				 {
			    	 Bitmap bitmap = AppContext.getHttpBitmap(jsonObject.getString("url_welcome_pic"));
			    	 if(bitmap !=null)
			    	 {
			    		 	
			    		 ImageUtils.saveImage(mContext, FileUtils.getFileName(jsonObject.getString("url_welcome_pic")), bitmap);
							
		    			 SharedPreferences preferences = mContext.getSharedPreferences("MyConfig",Context.MODE_PRIVATE);
							
		    			 SharedPreferences.Editor editor = preferences.edit();
		    			 editor.putString("url_welcome_pic", jsonObject.getString("url_welcome_pic")); 
		    			 editor.commit(); 
			    	 }
				 }
	    		
	    	}
	    	catch (Exception e)
	    	{  
	    	}
		}
	}; 
  
	public void CheckWelcompic()
	{
		// Each call starts a new thread and returns at once; any failure inside the task is
		// swallowed without a trace.
		new Thread(runnable).start(); 
	}
 
}
