/*
 * Lets the user write a message and send it to the endpoint stored under the url_post_liuyan
 * preference key, with ltype 1 and the device id from AppContext. The submit click checks the
 * text, shows a blocking progress dialog and sends the form on a background thread. The result
 * comes back to the main thread through handler, which closes the dialog and either finishes the
 * screen on success or shows a failure toast.
 */
package com.galberex.xxtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galberex.classs.AppContext;
import com.galberex.classs.StringUtils;
import com.galberex.classs.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发留言
 */
public class AppSendMessage extends Activity {
	private TextView textView_back, textView_submit;
	private EditText editText_content;
	/**
	 * Copied from the input at click time; the background thread reads this field rather than the
	 * view.
	 */
	private String contentString;
	private AppContext appContext;
	private ProgressDialog progressDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_send_message);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.hong_2));
		}
		appContext = new AppContext(this);
		textView_back = (TextView) findViewById(R.id.textView_back);
		textView_back.setOnClickListener(UIHelper.finish(AppSendMessage.this));
		textView_submit = (TextView) findViewById(R.id.textView_submit);
		textView_submit.setOnClickListener(new MySubmit());
		editText_content = (EditText) findViewById(R.id.editText_content);
	}

	private class MySubmit implements OnClickListener {
		@Override
		public void onClick(View v) {
			contentString = editText_content.getText().toString();
			// Empty input only gets a toast and nothing is sent; StringUtils.isEmpty decides what
			// counts as empty.
			if (StringUtils.isEmpty(contentString)) {
				UIHelper.ToastMessage(AppSendMessage.this, "内容不能为空");
			} else {
				progressDialog = ProgressDialog.show(AppSendMessage.this,
						"正在提交数据", "Please wait...");
				new Thread() {
					@Override
					public void run() {
						try {
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair(
									"userDeviceid", appContext
											.getProvidersName()));
							nameValuePairs.add(new BasicNameValuePair("ltext",
									contentString));
							nameValuePairs.add(new BasicNameValuePair("ltype",
									"1"));
							String result = appContext.GetUrlMessage(
									nameValuePairs,
									appContext
											.GetSharedStr("url_post_liuyan"));
							// Only the exact reply "ok" counts as success; any other text, or an
							// exception, sends what 2. The arg1, arg2 and obj values of 1 are not
							// read by handler.
							if ("ok".equals(result)) {
								Message msg = handler.obtainMessage(1, 1, 1, 1);
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage(2, 1, 1, 1);
								handler.sendMessage(msg);
							}

						} catch (Exception e) {
							Message msg = handler.obtainMessage(2, 1, 1, 1);
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Runs on the main thread. Both branches dismiss the dialog shown at submit; success also
	 * clears the field and closes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UIHelper.ToastMessage(AppSendMessage.this, "留言成功");
				editText_content.setText("");
				progressDialog.dismiss();
				finish();
				break;
			case 2:
				UIHelper.ToastMessage(AppSendMessage.this, "留言失败，请稍后再试");
				progressDialog.dismiss();
				break;
			}
		}
	};
}
