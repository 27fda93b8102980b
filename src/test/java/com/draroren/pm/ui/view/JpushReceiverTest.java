package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class JpushReceiverTest extends NodeScreenTest {

	private Intent open(String extra) {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(push);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedGoodNewsNotificationOpensItsDetail() {
		Intent detail = open("{\"type\":\"1\",\"project_id\":\"3\",\"project_item_id\":\"6\",\"title\":\"竣工验收\"}");
		assertEquals(GoodNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("project_item_id"));
		assertEquals("竣工验收", detail.getStringExtra("title"));
	}

	@Test
	public void openedProjectNotificationOpensTheProject() {
		Intent project = open("{\"type\":\"2\",\"project_id\":\"2\",\"project_item_id\":\"\",\"title\":\"海河大桥\"}");
		assertEquals(ProjectDetailActivity.class.getName(), project.getComponent().getClassName());
		assertEquals("2", project.getStringExtra("id"));
	}
}
