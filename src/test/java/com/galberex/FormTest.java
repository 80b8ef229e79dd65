package com.galberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberex.xxtv.AppSendMessage;
import com.galberex.xxtv.AppTuijian;
import com.galberex.xxtv.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the referral code and the feedback forms. */
public class FormTest extends AppTest {

	private AppTuijian openTuijian(String reply) throws Exception {
		config("url_post_tuijianmacheck");
		replies.put("url_post_tuijianmacheck", reply);
		AppTuijian code = Robolectric.buildActivity(AppTuijian.class).setup().get();
		// the check on open ends by closing its progress dialog
		waitFor(() -> !((android.app.ProgressDialog) ShadowAlertDialog.getLatestDialog()).isShowing());
		return code;
	}

	@Test
	public void aNewCodeIsEnteredConfirmedAndSaved() throws Exception {
		AppTuijian code = openTuijian("{\"status\":0,\"uma\":\"\"}");
		assertEquals(DEVICE, requests("url_post_tuijianmacheck").get(0).get("userDeviceid"));
		View button = code.findViewById(R.id.login_but);
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		assertEquals("推荐码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, requests("url_post_tuijianmacheck").size());

		((EditText) code.findViewById(R.id.editText_content)).setText("A8");
		button.performClick();
		replies.put("url_post_tuijianmacheck", "{\"status\":1,\"uma\":\"A8\"}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView tip = code.findViewById(R.id.strtishi);
		waitFor(() -> "保存成功，填写推荐码为：A8".equals(tip.getText().toString()));
		assertEquals("A8", requests("url_post_tuijianmacheck").get(1).get("uma"));
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void aStoredCodeIsShownAndAFailedCheckSaysBusy() throws Exception {
		AppTuijian code = openTuijian("{\"status\":\"2\",\"uma\":\"B9\"}");
		assertEquals("您填写的推荐码为：B9", ((TextView) code.findViewById(R.id.strtishi)).getText().toString());
		assertEquals(View.GONE, code.findViewById(R.id.login_but).getVisibility());

		openTuijian("busy");
		assertEquals("系统繁忙，稍后再试", ShadowToast.getTextOfLatestToast());
	}

	private AppSendMessage sendFeedback(String text, String reply) throws Exception {
		config("url_post_liuyan");
		replies.put("url_post_liuyan", reply);
		AppSendMessage feedback = Robolectric.buildActivity(AppSendMessage.class).setup().get();
		((EditText) feedback.findViewById(R.id.editText_content)).setText(text);
		feedback.findViewById(R.id.textView_submit).performClick();
		return feedback;
	}

	@Test
	public void feedbackIsSentWithTypeOneAndOnlyOkCounts() throws Exception {
		sendFeedback("", "ok");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		AppSendMessage sent = sendFeedback("意见", "ok");
		waitFor(sent::isFinishing);
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> post = requests("url_post_liuyan").get(0);
		assertEquals("意见", post.get("ltext"));
		assertEquals("1", post.get("ltype"));
		assertEquals(DEVICE, post.get("userDeviceid"));

		AppSendMessage refused = sendFeedback("意见", "error");
		waitFor(() -> "留言失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		assertTrue(requests("url_post_liuyan").size() == 2);
	}
}
