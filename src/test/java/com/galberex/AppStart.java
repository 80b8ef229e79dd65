package com.galberex;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galberex.xxtv.AppMain;
import com.galberex.xxtv.R;
import com.galberex.zikongjian.X5WebView;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not part of the test run: runs the stand-in backend (stubs/StationServer.java) on
 * port 80, opens AppMain under Robolectric, the app's host here, against it and prints what the
 * first screen shows. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Process backend = new ProcessBuilder("java", "stubs/StationServer.java").inheritIO().start();
		try {
			for (int i = 0; i < 100; i++) {
				try (Socket socket = new Socket("127.0.0.1", 80)) {
					break;
				} catch (IOException e) {
					Thread.sleep(200);
				}
			}
			AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
			AppTest.waitFor(() -> main.findViewById(R.id.fra_web_webView) != null);
			X5WebView home = main.findViewById(R.id.fra_web_webView);
			StringBuilder tabs = new StringBuilder();
			ViewGroup bar = main.findViewById(R.id.linearLayout_tab);
			for (int i = 0; i < bar.getChildCount(); i++) {
				tabs.append(' ').append(((TextView) bar.getChildAt(i)).getText());
			}
			System.out.println("Tabs:" + tabs);
			System.out.println("Home: " + ((TextView) main.findViewById(R.id.textView_1)).getText() + " "
					+ ((TextView) main.findViewById(R.id.textView_2)).getText() + " "
					+ ((TextView) main.findViewById(R.id.textView_3)).getText());
			System.out.println("Page: " + AppTest.loaded(home));
		} finally {
			backend.destroy();
		}
	}
}
