/*
 * Builds the settings screen as four rows that each start an action on tap: sharing the app's
 * download link, the recommendation-code screen, the feedback screen and an update check. The
 * share text takes its link from the shared string url_app_tuiguang at the moment of the tap.
 */
package com.galberex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galberex.classs.AppContext;
import com.galberex.classs.UpdateSoftCla;
import com.galberex.xxtv.AppSendMessage;
import com.galberex.xxtv.AppTuijian;
import com.galberex.xxtv.R;

public class FraSetting extends Fragment{

	private AppContext appContext;//获取系统变量
	/**
	 * Shared by the first three listeners and replaced on each of their clicks, so it holds only
	 * the latest launched intent.
	 */
	private Intent intent;
	
	private RelativeLayout relativeLayout2,relativeLayout3,relativeLayout4,relativeLayout6;
	private UpdateSoftCla mUpdateManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = new AppContext(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_setting, container, false);
		relativeLayout2=(RelativeLayout) view.findViewById(R.id.relativeLayout_2);
		relativeLayout2.setOnClickListener(new Fenxiang());//分享给好友
		relativeLayout3=(RelativeLayout) view.findViewById(R.id.relativeLayout_3);
		relativeLayout3.setOnClickListener(new Tuijianma());//推荐码
		relativeLayout4=(RelativeLayout) view.findViewById(R.id.relativeLayout_4);
		relativeLayout4.setOnClickListener(new SendMessage());//意见反馈
		relativeLayout6=(RelativeLayout) view.findViewById(R.id.relativeLayout_6);
		relativeLayout6.setOnClickListener(new JianceBanben());//检测版本
		return view;
	}
	
	/**
	 * 分享给好友
	 * @ClassName: Fenxiang
	 */
	private class Fenxiang implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A plain-text ACTION_SEND intent wrapped in a chooser, so the user picks the target
			// app each time.
			intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain"); //纯文本
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT, "《直播新乡》手机客户端下载地址："+appContext.GetSharedStr("url_app_tuiguang"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "分享"));
		}
	}
	
	/**
	 * 推荐码
	 * @ClassName: Tuijianma
	 */
	private class Tuijianma implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Opens AppTuijian with no extras, as the feedback row does for its screen.
			intent=new Intent(getActivity(),AppTuijian.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 意见反馈
	 * @ClassName: SendMessage
	 */
	private class SendMessage implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			intent=new Intent(getActivity(),AppSendMessage.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 检测版本
	 * @ClassName: JianceBanben
	 */
	private class JianceBanben implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The checker is rebuilt on every tap from the current activity before
			// checkUpdateInfo(1) runs.
			mUpdateManager = new UpdateSoftCla(getActivity());
            //检测软件更新
			mUpdateManager.checkUpdateInfo(1);
		}
	}
	
	//生命周期
	public void onDestroy() {
		super.onDestroy();
	}
}
