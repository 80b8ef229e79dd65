/*
 * Checks and saves a referral code for this device. A lookup runs once when the screen opens and
 * again after the user enters a code and confirms the dialog. Each run shows a progress dialog and
 * posts the device id and the uma field to the url_post_tuijianmacheck preference endpoint on a
 * background thread, then parses a JSON reply. The reply's status, sent to handler as what 1 to 3
 * (4 on any exception), decides whether the form is hidden with the saved code shown, the code
 * already on record is shown, or the form is made visible.
 */
package com.galberex.xxtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberex.classs.AppContext;
import com.galberex.classs.StringUtils;
import com.galberex.classs.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 填写推荐码
 */
public class AppTuijian extends Activity {
	private Button login_but;
	private ImageView image_phone,imgline;
	private TextView textView_back,strtishi;
	private EditText editText_content;
	private AppContext appContext;
	/**
	 * Set only by MyClick, so the lookup started from onCreate runs before this field has been
	 * assigned.
	 */
	private String contentString;
	private ProgressDialog progressDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_tuijian);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.hong_2));
		}
		appContext = new AppContext(this);

		textView_back = (TextView) findViewById(R.id.textView_back);
		textView_back.setOnClickListener(UIHelper.finish(AppTuijian.this));
		strtishi=(TextView)findViewById(R.id.strtishi);

		imgline=(ImageView)findViewById(R.id.imgline);
		image_phone=(ImageView)findViewById(R.id.image_phone);

		login_but=(Button)findViewById(R.id.login_but);
		login_but.setOnClickListener(new MyClick());

		editText_content=(EditText)findViewById(R.id.editText_content);
		// Initial lookup: the reply tells whether this device already has a code and so whether
		// the entry form should be shown.
		Mysubmit();
	}

	private class MyClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			contentString = editText_content.getText().toString();
			if (StringUtils.isEmpty(contentString)) {
				UIHelper.ToastMessage(AppTuijian.this, "推荐码不能为空");
			} else {
				MyDialog();
			}
		}
	}


	/**
	 * Submission needs an explicit confirm; cancel only closes the dialog.
	 */
	private void MyDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(AppTuijian.this);
		builder.setMessage("确定提交吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Mysubmit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void Mysubmit(){
		progressDialog = ProgressDialog.show(AppTuijian.this,
				"正在查询", "请等待...");
		new Thread() {
			@Override
			public void run() {
				// Built before the try so the catch block can still send what 4 with it.
				Message msg = new Message();
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("userDeviceid", appContext
							.getProvidersName()));
					nameValuePairs.add(new BasicNameValuePair("uma", contentString));
					String result = appContext.GetUrlMessage(nameValuePairs,appContext.GetSharedStr("url_post_tuijianmacheck"));
					JSONObject jsonObject = new JSONObject(result);
					int status = StringUtils.toInt(jsonObject.get("status"));
					// uma is read before the status branch, so a reply without it throws and ends
					// as what 4 even when status is valid.
					msg.obj=jsonObject.getString("uma");
					// Status 1 maps to what 1, 2 to what 2, and any other value, for example 0, to
					// what 3.
					if (status == 1) {
						msg.what = 1;
					} else if (status == 2) {
						msg.what = 2;
					} else {
						msg.what = 3;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 4;
					handler.sendMessage(msg);
					System.out.print("Mysubmit-->"+appContext.getProvidersName()+e.toString());
				}
			}
		}.start();
	}

	/**
	 * Every branch dismisses the progress dialog. Case 1 hides the form controls and shows the
	 * saved code from msg.obj; case 2 shows the code without changing visibility; case 3 makes the
	 * form visible so a code can be entered; case 4 only shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UIHelper.ToastMessage(AppTuijian.this, "保存成功");
				editText_content.setText("");
				progressDialog.dismiss();

				login_but.setVisibility(View.GONE);
				editText_content.setVisibility(View.GONE);
				imgline.setVisibility(View.GONE);
				image_phone.setVisibility(View.GONE);
				strtishi.setText("保存成功，填写推荐码为："+ msg.obj.toString());
				break;
			case 2:
				editText_content.setText("");
				progressDialog.dismiss();
				strtishi.setText("您填写的推荐码为："+ msg.obj.toString());
				break;
			case 3:
				progressDialog.dismiss();
				login_but.setVisibility(View.VISIBLE);
				editText_content.setVisibility(View.VISIBLE);
				imgline.setVisibility(View.VISIBLE);
				image_phone.setVisibility(View.VISIBLE);
				break;
			case 4:
				UIHelper.ToastMessage(AppTuijian.this, "系统繁忙，稍后再试");
				progressDialog.dismiss();
				break;
			}
		}
	};
}
