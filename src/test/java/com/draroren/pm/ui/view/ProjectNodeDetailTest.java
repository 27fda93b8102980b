package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProjectNodeDetailTest extends NodeScreenTest {

	@Test
	public void showsTheNodeAndOpensItsHistory() {
		ProjectNodeDetailActivity activity = open(ProjectNodeDetailActivity.class, "project_id", "2",
				"project_item_id", "4", "title", "桩基施工");
		waitForText(activity, "已完成桩基40根");
		assertEquals("正在进行", text(activity, R.id.mine_task_detail_layout_project_status));
		assertEquals("张伟", text(activity, R.id.mine_task_detail_layout_project_responsible_name));
		View panel = activity.findViewById(R.id.mine_task_detail_layout_caozuo_layout);
		assertEquals(View.GONE, panel.getVisibility());
		activity.findViewById(R.id.mine_task_detail_layout_more_operation_layout).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.textView).performClick();
		Intent history = nextStarted(activity);
		assertEquals(ProjectStageProHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("4", history.getStringExtra("project_item_id"));
	}

	@Test
	public void aPhoneTapAfterAFailedLoadDoesNothing() {
		ProjectNodeDetailActivity activity = open(ProjectNodeDetailActivity.class, "project_id", "2",
				"project_item_id", "999");
		waitForAnswers();
		activity.findViewById(R.id.mine_task_detail_layout_project_responsible_tel_layout).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
