package com.galberex.xxtv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galberex.classs.AppContext;
import com.galberex.classs.UpdateWelcomepic;
import com.galberex.fragments.FraBaoliaoList;
import com.galberex.fragments.FraMain;
import com.galberex.fragments.FraSetting;
import com.galberex.fragments.FraShipinList;
import com.galberex.fragments.FraWeb;
import com.galberex.fragments.FraXinwen;
import com.galberex.servers.MessageService;

/**
 * 主界面: five tabs along the bottom. The fragments read their URLs from the config when they are
 * made, so the first tab is shown once the config has been loaded (or has failed, and the last
 * stored one serves).
 */
public class AppMain extends FragmentActivity {
	private AppContext appContext;
	private Fragment[] fragments = new Fragment[5];
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are made again from the config, so the ones a re-creation would give back are not
		// restored beside them.
		super.onCreate(null);
		setContentView(R.layout.app_main);
		appContext = new AppContext(this);
		startService(new Intent(this, MessageService.class));
		new Thread() {
			public void run() {
				appContext.SetConfig();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LinearLayout tabs = (LinearLayout) findViewById(R.id.linearLayout_tab);
			for (int i = 0; i < tabs.getChildCount(); i++) {
				tabs.getChildAt(i).setOnClickListener(new MyTabClick(i));
			}
			ShowTab(0);
			new UpdateWelcomepic(AppMain.this).CheckWelcompic();
		}
	};

	private class MyTabClick implements View.OnClickListener {
		private int index;

		public MyTabClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			ShowTab(index);
		}
	}

	/**
	 * A tab's fragment is made on its first showing and kept, hidden, while another tab is shown.
	 */
	private void ShowTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new FraMain() : index == 1 ? new FraXinwen()
					: index == 2 ? new FraShipinList() : index == 3 ? new FraBaoliaoList() : new FraSetting();
			ft.add(R.id.frameLayout_main, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		current = index;
	}

	/**
	 * Back first goes back in the web page on screen, and leaves the app only when that page has
	 * nothing to go back to.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (current == 1 && ((FraXinwen) fragments[1]).onKeyDown(keyCode, event)) {
			return true;
		}
		if (current == 0) {
			// FraMain's pager adds its FraWeb pages to FraMain's own manager under FragmentPagerAdapter's tags.
			ViewPager pager = (ViewPager) findViewById(R.id.viewPager_1);
			Fragment page = fragments[0].getChildFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.viewPager_1 + ":" + pager.getCurrentItem());
			if (page != null && ((FraWeb) page).onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
