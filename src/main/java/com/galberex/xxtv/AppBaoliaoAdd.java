/*
 * Lets the user enter text, attach photos from the gallery or camera, and submit them. The grid
 * starts with one placeholder item; tapping it opens a source chooser. onActivityResult
 * downsamples the chosen image, saves it as a JPEG under FILE_SAVEPATH, and records it both in
 * files (name to File, for upload) and in gritems (for display). Submitting and the GetUserJifen
 * lookup run on worker threads and report back through handler, which updates views on the main
 * thread. The text post must return a reply before any file is sent, because that reply is passed
 * to each upload.
 */
package com.galberex.xxtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberex.adapters.PaiGridViewAdapter;
import com.galberex.classs.AppContext;
import com.galberex.classs.HttpFileUpTool;
import com.galberex.classs.StringUtils;
import com.galberex.classs.UIHelper;
import com.galberex.items.SDCardImageData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppBaoliaoAdd extends Activity {
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/xxtv/images/";
	private File file;
	private TextView textView_submit;
	private TextView textView1;
	private EditText editText_title;
	private EditText editText_content;
	private EditText editText_phone;
	private Bitmap myBitmap;
	private String origFileName;
	private AppContext appContext;
	private GridView gridView;
	private PaiGridViewAdapter paiGridViewAdapter;
	private List<SDCardImageData> gritems = new ArrayList<SDCardImageData>();
	private ProgressDialog progressDialog;
	/**
	 * Maps each saved image's file name to its File. It is filled by onActivityResult, read by the
	 * submit thread, and emptied after a successful post.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	private Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.fra_baoliao_add, null);
		setContentView(view);
		textView_submit = (TextView) view.findViewById(R.id.textView_submit);
		textView_submit.setOnClickListener(new MySubmit());
		editText_title = (EditText) view.findViewById(R.id.editText_title);
		editText_content = (EditText) view.findViewById(R.id.editText_content);
		editText_phone = (EditText) view.findViewById(R.id.editText_phone);
		gridView = (GridView) view.findViewById(R.id.gridView_1);
		textView1 = (TextView) view.findViewById(R.id.textView_1);
		appContext = new AppContext(this);
		initGridview();
		GetUserJifen();
	}

	private class MySubmit implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the content field is required; title and phone may be empty and are then sent
			// as empty strings.
			if (StringUtils.isEmpty(editText_content.getText().toString())) {
				UIHelper.ToastMessage(AppBaoliaoAdd.this, "内容不能为空");
			} else {
				progressDialog = ProgressDialog
						.show(AppBaoliaoAdd.this, "", "正在提交.请稍等...", true);
				params.put("title", editText_title.getText().toString());
				params.put("title", editText_content.getText().toString());
				// The network calls run off the main thread. Results reach handler as what 0
				// (success) or 1 (failure), so the dialog and views are touched only on the UI
				// thread.
				new Thread() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("qtitle",
								editText_title.getText().toString()));
						params.add(new BasicNameValuePair("qphone",
								editText_phone.getText().toString()));
						params.add(new BasicNameValuePair("qcondent",
								editText_content.getText().toString()));
						params.add(new BasicNameValuePair("userDeviceid",
								appContext.getProvidersName()));
						try {
							String result = appContext.GetUrlMessage(params,
									appContext
											.GetSharedStr("url_post_baoliao"));
							// A non-empty reply counts as success and is passed as the second
							// argument to every file upload. An empty reply skips the uploads and
							// reports failure.
							if (!StringUtils.isEmpty(result)) {
								if (files != null) {
									for (Map.Entry<String, File> file : files
											.entrySet()) {
										// Files are sent one at a time in map order. An exception
										// from any upload jumps to the catch below and reports
										// failure, even though the text was already posted.
										HttpFileUpTool.post(
												appContext
														.GetSharedStr("url_post_baoliao_pic"),
												result, file.getKey(),
												file.getValue());
									}
								}
								Message msg = handler.obtainMessage(0, 0, 0, 0);
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage(1, 0, 0, 0);
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							Message msg = handler.obtainMessage(1, 0, 0, 0);
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
	}

	private void initGridview() {
		// Placeholder at position 0 with an empty file path. The item click listener reacts only
		// to that position, so tapping an added photo does nothing.
		SDCardImageData item1 = new SDCardImageData();
		item1.setFile("");
		gritems.add(item1);
		paiGridViewAdapter = new PaiGridViewAdapter(AppBaoliaoAdd.this,
				gritems, R.layout.gridview_itemx);
		gridView.setAdapter(paiGridViewAdapter);
		gridView.setOnItemClickListener(new ItemClickListener());
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				CharSequence[] items = {
						getString(R.string.img_from_album),
						getString(R.string.img_from_camera) };
				imageChooseItem(items);
			}
		}

	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("选择图片").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 判断存储卡是否可以用，可用进行存储
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {

							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}

						} else {
							UIHelper.ToastMessage(AppBaoliaoAdd.this,
									"无法保存，请检查SD卡是否挂载");
							return;
						}

						// 释放图片
						destroyBitmap();
						// Item 0 is the first entry of the items array and uses request code 0;
						// item 1 uses request code 1. onActivityResult branches on these codes.
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 0);
						} else if (item == 1) {
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							// The name is a yyyyMMddHHmmss timestamp followed by a number from 0
							// to 99, so two shots in the same second collide only if the random
							// part repeats. origFileName later keys the files map.
							origFileName = timeStamp
									+ (int) (Math.random() * 100) + ".jpg";
							String protraitPath = FILE_SAVEPATH + origFileName;
							file = new File(protraitPath);
							Uri cropUri = Uri.fromFile(file);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full image to this file
							// rather than return it in the result intent; onActivityResult reads
							// it back through the file field.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();

	}

	/**
	 * Posts the device id to url_get_user_jifen on a worker thread and passes a non-empty reply to
	 * handler as what 2. Failures and empty replies leave textView1 unchanged.
	 */
	private void GetUserJifen() {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("userDeviceid",
							appContext.getProvidersName()));
					String result = appContext.GetUrlMessage(nameValuePairs,
							appContext.GetSharedStr("url_get_user_jifen"));
					if (!StringUtils.isEmpty(result)) {
						Message msg = handler.obtainMessage(2, 0, 0, result);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there. Cases 0 and 1 expect progressDialog, which only the submit path creates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Toast.makeText(AppBaoliaoAdd.this, "发布成功", Toast.LENGTH_SHORT)
						.show();
				editText_title.setText("");
				editText_content.setText("");
				// Resets the form to its starting state, with one placeholder item and no pending
				// files, before the activity closes.
				files.clear();
				params.clear();
				gritems.clear();
				SDCardImageData item1 = new SDCardImageData();
				item1.setFile("");
				gritems.add(item1);
				paiGridViewAdapter.notifyDataSetChanged();
				finish();
				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(AppBaoliaoAdd.this, "发布失败,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				textView1.setText("您目前积分：" + msg.obj.toString());
			default:
				break;
			}
		}
	};

	private void destroyBitmap() {
		// Frees the previous decoded image before a new one is chosen. Nulling the field keeps a
		// second call from recycling it again.
		if (myBitmap != null && !myBitmap.isRecycled()) {
			myBitmap.recycle();
			myBitmap = null;
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			try {
				// A cancelled pick returns null data, so getData throws; the empty catch below
				// absorbs it and nothing is added.
				Uri uri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, projection, null,
						null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					cursor.close();

					// Only paths ending in lowercase jpg, gif or png are accepted; any other
					// ending shows alert.
					if (path.endsWith("jpg") || path.endsWith("gif")
							|| path.endsWith("png")) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first decode only fills options.outWidth and outHeight without
						// allocating pixels, so myBitmap is null until the second decode.
						options.inJustDecodeBounds = true;
						myBitmap = BitmapFactory.decodeFile(path, options);
						options.inJustDecodeBounds = false;
						// Scales the width toward about 300 pixels. A 1200-wide image gives be = 4
						// and decodes at 300 wide. Anything under 300 wide gives 0, which is
						// raised to 1 (full size). BitmapFactory rounds non-powers of two down, so
						// 1000 wide gives 3, which is used as 2, about 500 wide.
						int be = (int) (options.outWidth / 300f);
						if (be <= 0)
							be = 1;
						options.inSampleSize = be;
						myBitmap = BitmapFactory.decodeFile(path,
								options);
						String timeStamp = new SimpleDateFormat(
								"yyyyMMddHHmmss").format(new Date());
						String picname = timeStamp
								+ (int) (Math.random() * 100) + ".jpg";
						String picpath = FILE_SAVEPATH + picname;
						// The downsampled bitmap is written as a new JPEG copy, even for a gif or
						// png source. That copy, not the gallery file, is what gets uploaded.
						saveJPGE_After(myBitmap, picpath);
						files.put(picname, new File(picpath));
						SDCardImageData item = new SDCardImageData();
						item.setFile(picpath);
						gritems.add(item);
						paiGridViewAdapter.notifyDataSetChanged();
					} else {
						alert();
					}
				} else {
					alert();
				}
			} catch (Exception e) {
			}

		} else {
			try {
				// Any other request code lands here, but only code 1 with an existing output file
				// is processed. A cancelled capture that left no file adds nothing.
				if (requestCode == 1 && file != null && file.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					myBitmap = BitmapFactory
							.decodeFile(file.getPath(), options);
					options.inJustDecodeBounds = false;
					int be = (int) (options.outWidth / 300f);
					if (be <= 0)
						be = 1;
					options.inSampleSize = be;
					myBitmap = BitmapFactory
							.decodeFile(file.getPath(), options);

					// Overwrites the camera's full-size file in place with the downsampled JPEG,
					// so the later upload sends the smaller version.
					saveJPGE_After(myBitmap, file.getPath());

					files.put(origFileName, file);
					SDCardImageData item = new SDCardImageData();
					item.setFile(file.getPath());
					gritems.add(item);
					paiGridViewAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void saveJPGE_After(Bitmap bitmap, String fileName) {
		File file = new File(fileName);

		// try-with-resources closes the stream whether or not compression succeeds; flush runs
		// only when compress reports success. Quality 100 is the highest JPEG setting.
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		editText_title.setCursorVisible(false);
		imm.hideSoftInputFromWindow(editText_title.getWindowToken(), 0);
		return false;
	}

}
