package com.galberex.xxtv;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: registers the app with WeChat for sharing when it starts.
 */
public class APPAplication extends Application {
	public static IWXAPI iwxapi;

	@Override
	public void onCreate() {
		super.onCreate();
		iwxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
		iwxapi.registerApp(getString(R.string.wx_app_id));
	}
}
