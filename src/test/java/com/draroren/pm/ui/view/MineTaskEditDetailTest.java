package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Callable;

public class MineTaskEditDetailTest extends NodeScreenTest {

	private MineTaskEditDetailActivity openTask() {
		MineTaskEditDetailActivity activity = open(MineTaskEditDetailActivity.class, "project_id", "1",
				"project_item_id", "2", "title", "管线迁移");
		waitForText(activity, "燃气管线迁移滞后");
		return activity;
	}

	@Test
	public void changesTheStatusAfterConfirming() {
		final MineTaskEditDetailActivity activity = openTask();
		assertEquals("延期", text(activity, R.id.mine_task_edit_detail_layout_project_status));
		activity.findViewById(R.id.mine_task_edit_detail_layout_project_update_status).performClick();
		Dialog picker = ShadowAlertDialog.getLatestDialog();
		clickRow((ListView) picker.findViewById(R.id.type_list), 3); // 已完成
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已完成".equals(text(activity, R.id.mine_task_edit_detail_layout_project_status));
			}
		});
		JSONObject node = server.store.row("nodes", "id", "2");
		assertEquals("4", node.getString("status"));
		LocalDate today = LocalDate.now(); // it ran from 2026-06-01 and was expected by 2026-08-30
		assertEquals("" + ChronoUnit.DAYS.between(LocalDate.parse("2026-06-01"), today), node.getString("delay_day"));
		assertEquals("" + ChronoUnit.DAYS.between(LocalDate.parse("2026-08-30"), today), node.getString("miss_time"));
		assertEquals("1", server.store.row("tasks", "project_item_id", "2").getString("status"));
	}

	@Test
	public void opensTheStatusChangeWithTheCurrentStatus() {
		MineTaskEditDetailActivity activity = openTask();
		activity.findViewById(R.id.mine_task_edit_detail_layout_change_status).performClick();
		Intent change = nextStarted(activity);
		assertEquals(MineTaskChangeStatusActivity.class.getName(), change.getComponent().getClassName());
		assertEquals("3", change.getStringExtra("status_id"));
		assertEquals("2", change.getStringExtra("project_item_id"));
	}

	@Test
	public void statusChangeAndPhoneTapsOnANodeThatFailedToLoadDoNothing() {
		MineTaskEditDetailActivity activity = open(MineTaskEditDetailActivity.class, "project_id", "1",
				"project_item_id", "99", "title", "管线迁移");
		waitForAnswers();
		activity.findViewById(R.id.mine_task_edit_detail_layout_change_status).performClick();
		activity.findViewById(R.id.mine_task_edit_detail_layout_project_responsible_tel_layout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
