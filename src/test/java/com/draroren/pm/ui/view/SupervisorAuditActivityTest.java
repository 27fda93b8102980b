package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupervisorAuditActivityTest extends WorkTest {

	@Test
	public void listsApprovalsCancelsOneAndReloadsOnBroadcast() {
		signIn();
		SupervisorAuditActivity activity = Robolectric.buildActivity(SupervisorAuditActivity.class).setup().get();
		ListView waiting = activity.findViewById(R.id.waiting_approval_layout_list);
		clickRow(waiting, "东环路管线迁移进展");
		assertTrue(nextStarted(activity).getStringExtra("url").contains("/waitting_me_detail/work_id/1"));

		activity.findViewById(R.id.supervisor_audit_layout_i_launched).performClick();
		ListView launched = activity.findViewById(R.id.i_launched_layout_list);
		row(launched, "海河大桥桩基开工").findViewById(R.id.i_launched_item_layout_revoke).performClick();
		confirmDialog();
		waitFor(() -> screenText(launched).contains("已撤销"));
		assertEquals("3", server.store.row("approvals", "id", "2").getString("status"));

		server.store.row("approvals", "id", "1").put("title", "东环路管线迁移完成");
		activity.sendBroadcast(new Intent("action.RefreshData"));
		waitFor(() -> screenText(waiting).contains("东环路管线迁移完成"));
		server.store.row("approvals", "id", "3").put("title", "滨河公园二期通过验收");
		activity.sendBroadcast(new Intent("action.RefreshIData"));
		waitFor(() -> screenText(launched).contains("滨河公园二期通过验收"));
	}
}
