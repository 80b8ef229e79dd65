package com.galberex.zikongjian;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galberex.xxtv.R;

/**
 * 分享弹窗: the two WeChat targets, Moments (pengyouquan) and a friend (weixinghaoyou), both handed
 * to the listener. The activity's window is dimmed until the popup closes.
 */
public class RewritePopwindow extends PopupWindow {

	public RewritePopwindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.rewrite_popwindow, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.pengyouquan).setOnClickListener(itemsOnClick);
		getContentView().findViewById(R.id.weixinghaoyou).setOnClickListener(itemsOnClick);
		// A background lets a touch outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
		backgroundAlpha(context, 0.5f);
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
	}

	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}
}
