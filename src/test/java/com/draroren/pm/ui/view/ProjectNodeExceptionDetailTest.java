package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class ProjectNodeExceptionDetailTest extends NodeScreenTest {

	@Test
	public void showsTheAbnormalNodeAndOpensItsPolicies() {
		ProjectNodeExceptionDetailActivity activity = open(ProjectNodeExceptionDetailActivity.class, "project_id", "1",
				"project_item_id", "2", "title", "管线迁移");
		waitForText(activity, "燃气管线产权单位未配合迁移");
		assertEquals("延期", text(activity, R.id.mine_task_exception_detail_layout_project_status));
		assertEquals("燃气管线迁移滞后", text(activity, R.id.mine_task_exception_detail_layout_summary));
		activity.findViewById(R.id.right_btn).performClick();
		Intent policies = nextStarted(activity);
		assertEquals(PolicyListActivity.class.getName(), policies.getComponent().getClassName());
		assertEquals("2", policies.getStringExtra("project_item_id"));
	}
}
