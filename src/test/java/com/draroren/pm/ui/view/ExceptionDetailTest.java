package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ExceptionDetailTest extends NodeScreenTest {

	@Test
	public void showsTheAbnormalNodeAndUpdatesItsRemark() {
		final ExceptionDetailActivity activity = open(ExceptionDetailActivity.class, "project_id", "1",
				"project_item_id", "2", "title", "管线迁移");
		waitForText(activity, "燃气管线产权单位未配合迁移");
		assertEquals("延期", text(activity, R.id.exception_detail_layout_project_status));
		assertEquals("张伟", text(activity, R.id.exception_detail_layout_project_responsible_name));
		// The screen opens no photo picker (nothing starts its request 2014): the remark is edited, then the update is sent.
		((EditText) activity.findViewById(R.id.exception_detail_layout_summary_edit)).setText("已协调燃气公司");
		activity.findViewById(R.id.exception_detail_layout_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		JSONObject node = server.store.row("nodes", "id", "2");
		assertEquals("已协调燃气公司", node.getString("remark_info"));
		assertEquals(2, server.store.rows("node_history", "project_item_id", "2").size());
	}

	@Test
	public void thePhoneRowOfANodeThatFailedToLoadDoesNotCrashTheScreen() {
		ExceptionDetailActivity activity = open(ExceptionDetailActivity.class, "project_id", "1",
				"project_item_id", "99", "title", "管线迁移");
		waitForAnswers(); // no such node: the detail stays unloaded
		activity.findViewById(R.id.exception_detail_layout_project_responsible_tel_layout).performClick();
		assertFalse(activity.isFinishing());
	}
}
