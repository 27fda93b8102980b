package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProjectStageHistoryTest extends ProjectScreenTest {

	@Test
	public void listsTheStagesProgressUpdatesAndCallsTheirWriter() {
		ProjectStageHistoryActivity activity = open(ProjectStageHistoryActivity.class, "project_id", "1",
				"project_item_id", "3");
		waitForText(activity, "北段路基已完成");
		clickRow(activity, R.id.project_stage_history_list_layout_list, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = nextStarted(activity);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
	}
}
