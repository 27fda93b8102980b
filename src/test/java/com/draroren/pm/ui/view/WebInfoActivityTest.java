package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebInfoActivityTest extends WorkTest {

	@Test
	public void loadsThePageAndOpensWhatTheBridgeNames() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebInfoActivity.class).putExtra("title", "查阅")
				.putExtra("url", "http://api.example/index.php?s=/Jmobile/Approval/start_me_detail/work_id/3");
		WebInfoActivity activity = Robolectric.buildActivity(WebInfoActivity.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.web_view);
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/work_id/3/user_id/1/token/"));
		WebInfoFragment page = (WebInfoFragment) shadowOf(webView).getJavascriptInterface("jstojava");

		page.to_approval("1", "2");
		assertOpens(activity, RejectMarkingActivity.class, "id", "1");
		page.to_edit("2");
		assertOpens(activity, WorkStatusEditActivity.class, "id", "2");
		page.to_project("1", "东环路改造工程");
		assertOpens(activity, ProjectDetailActivity.class, "title", "东环路改造工程");
		page.to_feedback("2");
		assertOpens(activity, ProblemToFeedbackActivity.class, "id", "2");
		page.to_pass_on("2");
		assertOpens(activity, PhoneBookActivity.class, "from", "WebToPassOn");
		page.to_feedback_detail("2");
		assertTrue(nextStarted(activity).getStringExtra("url").contains("/Difficulties/feedback_detail/user_id/1/"));
		page.toActivity("http://api.example/index.php?s=/Jmobile/Policy/detail", "政策", "1");
		assertOpens(activity, WebInfoActivity.class, "flag", "condition");
		page.toCall("13800000003");
		confirmDialog();
		assertEquals("tel:13800000003", nextStarted(activity).getDataString());
		page.showToastToWeb("已保存");
		assertEquals("已保存", toast());

		page.to_report("3");
		confirmDialog();
		waitFor(activity::isFinishing);
		assertEquals("1", server.store.row("approvals", "id", "3").getString("reported"));
		page.finishActivity("已发表");
		confirmDialog();
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	private static void assertOpens(WebInfoActivity activity, Class<?> screen, String extra, String value) {
		Intent next = nextStarted(activity);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(extra));
	}
}
