package com.galberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galberex.xxtv.AppBaoliaoAdd;
import com.galberex.xxtv.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: submitting a report with pictures from the camera and the album. */
public class BaoliaoAddTest extends AppTest {

	private static String picked;

	/**
	 * The media provider: Android scans a camera's file URI with it (this one leaves it a file URI),
	 * and the album answers a picked picture's path from it.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return out;
		}
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(p);
			cursor.addRow(new Object[] { picked });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void showsThePointsRefusesNoContentThenPostsTheTextAndEachPicture() throws Exception {
		config("url_post_baoliao", "url_post_baoliao_pic", "url_get_user_jifen");
		replies.put("url_get_user_jifen", "12");
		replies.put("url_post_baoliao", "7");
		replies.put("url_post_baoliao_pic", "ok");
		AppBaoliaoAdd add = Robolectric.buildActivity(AppBaoliaoAdd.class).setup().get();
		TextView points = add.findViewById(R.id.textView_1);
		waitFor(() -> "您目前积分：12".equals(points.getText().toString()));
		assertEquals(DEVICE, requests("url_get_user_jifen").get(0).get("userDeviceid"));

		add.findViewById(R.id.textView_submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(requests("url_post_baoliao").isEmpty());

		// the add cell, then the camera; the shot is written where the camera was told to
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		GridView grid = add.findViewById(R.id.gridView_1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Android hands the EXTRA_OUTPUT file to the camera as ClipData
		Uri shot = shadowOf(add).getNextStartedActivityForResult().intent.getClipData().getItemAt(0).getUri();
		Files.copy(Path.of("src/main/res/drawable/logo.png"), Path.of(shot.getPath()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		add.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(2, grid.getAdapter().getCount());

		// from the album: a picture is added, anything else is refused
		Intent album = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		picked = app.getFilesDir() + "/album.png";
		Files.copy(Path.of("src/main/res/drawable/logo.png"), Path.of(picked));
		add.onActivityResult(0, Activity.RESULT_OK, album);
		assertEquals(3, grid.getAdapter().getCount());
		picked = app.getFilesDir() + "/notes.txt";
		add.onActivityResult(0, Activity.RESULT_OK, album);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// showing a picture closes the file it read
		int open = new java.io.File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			grid.getAdapter().getView(1, null, grid);
		}
		assertTrue(new java.io.File("/proc/self/fd").list().length < open + 10);

		((EditText) add.findViewById(R.id.editText_title)).setText("标题");
		((EditText) add.findViewById(R.id.editText_phone)).setText("13800000000");
		((EditText) add.findViewById(R.id.editText_content)).setText("内容");
		add.findViewById(R.id.textView_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> post = requests("url_post_baoliao").get(0);
		assertEquals("标题", post.get("qtitle"));
		assertEquals("13800000000", post.get("qphone"));
		assertEquals("内容", post.get("qcondent"));
		assertEquals(DEVICE, post.get("userDeviceid"));
		assertEquals(2, requests("url_post_baoliao_pic").size());
		String uploads = requests("url_post_baoliao_pic").toString();
		assertTrue(uploads.matches("(?s)(.*name=\"qid\".*?\r\n\r\n7\r\n.*){2}"));
		assertTrue(uploads.contains("filename=\"" + shot.getLastPathSegment() + "\""));
	}
}
