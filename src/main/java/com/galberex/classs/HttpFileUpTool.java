package com.galberex.classs;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 上传图片: one multipart POST of a report's picture.
 */
public class HttpFileUpTool {

	/**
	 * Sends the report id (the reply to the report's post) as "qid" and the picture as "file"
	 * under fileName. Gives the server's reply.
	 */
	public static String post(String url, String qid, String fileName, File file) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(MultipartEntityBuilder.create()
				.addTextBody("qid", qid)
				.addBinaryBody("file", file, ContentType.create("image/jpeg"), fileName)
				.build());
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResp = httpClient.execute(httpPost);
			return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
