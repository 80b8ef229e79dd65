package com.galberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberex.classs.FileUtils;
import com.galberex.xxtv.AppBaoliaoAdd;
import com.galberex.xxtv.AppMain;
import com.galberex.xxtv.AppNewsView;
import com.galberex.xxtv.R;
import com.galberex.zikongjian.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Jobs 4 and 5: the video and report lists, their paging, cache and failures. */
public class ListTest extends AppTest {
	private AppMain main;

	private PullToRefreshListView openTab(int tab) throws Exception {
		main = start();
		((ViewGroup) main.findViewById(R.id.linearLayout_tab)).getChildAt(tab).performClick();
		waitFor(() -> main.findViewById(R.id.listView_1) != null);
		return main.findViewById(R.id.listView_1);
	}

	private static String rows(int from, int count, String imgurl) {
		StringBuilder json = new StringBuilder("[");
		for (int i = from; i < from + count; i++) {
			json.append(i == from ? "" : ",").append("{\"ntitle\":\"t").append(i).append("\",\"ntime\":\"d").append(i)
					.append("\",\"linkurl\":\"http://config.example/n").append(i).append('"')
					.append(imgurl == null ? "" : ",\"imgurl\":\"" + imgurl + "\"").append('}');
		}
		return json.append(']').toString();
	}

	private static void pull(View list) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			list.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
		}
	}

	/** A load has ended once its page is in the cache; only then may the next one reach the network. */
	private void waitForCache(String name, String json) throws Exception {
		waitFor(() -> json.equals(FileUtils.read(app, name)));
	}

	/** Scrolls the list to its footer and ends the scroll, as a fling would. */
	private static void scrollToFooter(PullToRefreshListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		java.lang.reflect.Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void videoListShowsRowsThumbnailsPagesAndPullsToRefresh() throws Exception {
		config("url_getjson_shipin");
		replies.put("url_getjson_shipin", rows(0, 20, "http://config.example/t.png"));
		replies.put("/t.png", Files.readAllBytes(Path.of("src/main/res/drawable/logo.png")));
		PullToRefreshListView list = openTab(2);
		waitFor(() -> list.getCount() == 22);
		assertEquals("1", requests("url_getjson_shipin").get(0).get("fenlei"));
		assertEquals("0", requests("url_getjson_shipin").get(0).get("page"));
		assertEquals("20", requests("url_getjson_shipin").get(0).get("pagesize"));
		assertEquals(DEVICE, requests("url_getjson_shipin").get(0).get("userDeviceid"));
		assertEquals(1, list.getTag());
		waitForCache("xxtv-shipin-list-1-0", rows(0, 20, "http://config.example/t.png"));

		// the thumbnail comes from the server in place of the loading picture
		waitFor(() -> !requests("/t.png").isEmpty());
		ImageView thumb = list.getChildAt(1).findViewById(R.id.imageView_1);
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 72);

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(AppNewsView.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://config.example/n0", opened.getStringExtra("newsUrl"));

		// at the footer the next page is asked; a short page ends the paging
		replies.put("url_getjson_shipin", rows(20, 5, ""));
		scrollToFooter(list);
		assertEquals(2, list.getTag());
		waitFor(() -> list.getCount() == 27);
		assertEquals("1", requests("url_getjson_shipin").get(1).get("page"));
		assertEquals(3, list.getTag());
		assertEquals("t24", ((TextView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.textView_title)).getText());
		// a row with no picture shows none, though its view showed one before
		assertNull(((ImageView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.imageView_1)).getDrawable());
		waitForCache("xxtv-shipin-list-1-1", rows(20, 5, ""));

		// back at the top, pulled down past the header and let go: the first page is asked again
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(list);
		waitFor(() -> requests("url_getjson_shipin").size() == 3);
		assertEquals("0", requests("url_getjson_shipin").get(2).get("page"));
	}

	@Test
	public void aCachedPageShowsFirstAndTheNetworkOnlyRefreshesTheCache() throws Exception {
		config("url_getjson_shipin");
		FileUtils.write(app, "xxtv-shipin-list-1-0", rows(7, 1, ""));
		replies.put("url_getjson_shipin", rows(0, 1, ""));
		PullToRefreshListView list = openTab(2);
		waitFor(() -> rows(0, 1, "").equals(FileUtils.read(app, "xxtv-shipin-list-1-0")));
		assertEquals(3, list.getCount());
		assertEquals("t7", ((TextView) list.getChildAt(1).findViewById(R.id.textView_title)).getText());
	}

	/**
	 * A failed next page and one that is no list end the loading, keep the rows, and let the next
	 * scroll ask again; a failed refresh with no cached page folds the header back.
	 */
	private void failuresEndTheLoading(int tab, String key, String cache) throws Exception {
		config(key);
		replies.put(key, rows(0, 20, ""));
		PullToRefreshListView list = openTab(tab);
		waitFor(() -> list.getCount() == 22);
		waitForCache(cache + "0", rows(0, 20, ""));
		TextView more = main.findViewById(R.id.listview_foot_more);
		View progress = main.findViewById(R.id.listview_foot_progress);
		for (String reply : new String[] { null, "oops" }) {
			if (reply == null) {
				replies.remove(key);
			} else {
				replies.put(key, reply);
			}
			int asked = requests(key).size();
			scrollToFooter(list);
			waitFor(() -> requests(key).size() == asked + 1 && progress.getVisibility() == View.GONE);
			assertEquals(main.getString(R.string.load_finish), more.getText().toString());
			assertEquals(22, list.getCount());
			assertEquals(1, list.getTag());
		}
		assertEquals("1", requests(key).get(2).get("page"));
		waitForCache(cache + "1", "oops");

		app.deleteFile(cache + "0");
		replies.remove(key);
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(list);
		assertEquals(0, list.getChildAt(0).getPaddingTop());
		waitFor(() -> requests(key).size() == 4 && list.getChildAt(0).getPaddingTop() < 0);
	}

	@Test
	public void failuresOfTheVideoListEndTheLoading() throws Exception {
		failuresEndTheLoading(2, "url_getjson_shipin", "xxtv-shipin-list-1-");
	}

	@Test
	public void failuresOfTheReportListEndTheLoading() throws Exception {
		failuresEndTheLoading(3, "url_getjson_baoliao", "xxtv-baoliao-list-");
	}

	@Test
	public void reportListOpensRowsAndTheFormAndKeepsRowsWhenARefreshFails() throws Exception {
		config("url_getjson_baoliao");
		replies.put("url_getjson_baoliao", rows(0, 2, null));
		PullToRefreshListView list = openTab(3);
		waitFor(() -> list.getCount() == 4);
		waitForCache("xxtv-baoliao-list-0", rows(0, 2, null));
		assertEquals("0", requests("url_getjson_baoliao").get(0).get("page"));
		assertEquals("20", requests("url_getjson_baoliao").get(0).get("pagesize"));
		assertEquals(3, list.getTag());

		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("http://config.example/n1", opened.getStringExtra("newsUrl"));
		assertEquals("t1", opened.getStringExtra("newsTitle"));

		main.findViewById(R.id.textView_add).performClick();
		assertEquals(AppBaoliaoAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the page is cached now; a failed network answer leaves the list as it is
		replies.remove("url_getjson_baoliao");
		pull(list);
		waitFor(() -> requests("url_getjson_baoliao").size() == 2);
		assertEquals(4, list.getCount());
		assertEquals(rows(0, 2, null), FileUtils.read(app, "xxtv-baoliao-list-0"));
	}
}
