package com.galberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.galberex.xxtv.AppMain;
import com.galberex.xxtv.AppSendMessage;
import com.galberex.xxtv.AppTuijian;
import com.galberex.xxtv.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 13: the settings tab and the version check. */
public class SettingsTest extends AppTest {
	private AppMain main;

	private void openSettings(String apkVersion) throws Exception {
		config("url_app_tuiguang", "apk_down_url");
		app.getSharedPreferences("MyConfig", Context.MODE_PRIVATE).edit().putString("apk_version", apkVersion)
				.putString("apk_name", "xxtv.apk").commit();
		main = start();
		((ViewGroup) main.findViewById(R.id.linearLayout_tab)).getChildAt(4).performClick();
		waitFor(() -> main.findViewById(R.id.relativeLayout_2) != null);
	}

	private String nextScreen() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShareTheLinkAndOpenTheCodeAndFeedbackScreens() throws Exception {
		openSettings("1");
		main.findViewById(R.id.relativeLayout_2).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("《直播新乡》手机客户端下载地址：" + URL + "url_app_tuiguang", share.getStringExtra(Intent.EXTRA_TEXT));

		main.findViewById(R.id.relativeLayout_3).performClick();
		assertEquals(AppTuijian.class.getName(), nextScreen());
		main.findViewById(R.id.relativeLayout_4).performClick();
		assertEquals(AppSendMessage.class.getName(), nextScreen());
	}

	@Test
	public void theSameVersionIsUpToDate() throws Exception {
		openSettings("1");
		main.findViewById(R.id.relativeLayout_6).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = "new version".getBytes();
		replies.put("apk_down_url", apk);
		openSettings("2");
		main.findViewById(R.id.relativeLayout_6).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("xxtv.apk", install.getData().getLastPathSegment());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
