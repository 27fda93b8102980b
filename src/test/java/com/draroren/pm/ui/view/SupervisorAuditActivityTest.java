package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupervisorAuditActivityTest extends WorkTest {

	private SupervisorAuditActivity activity;

	private ListView openWaitingList() {
		signIn();
		activity = Robolectric.buildActivity(SupervisorAuditActivity.class).setup().get();
		return activity.findViewById(R.id.waiting_approval_layout_list);
	}

	@Test
	public void listsApprovalsCancelsOneAndReloadsOnBroadcast() {
		ListView waiting = openWaitingList();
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

	@Test
	public void theRefreshHeaderIsHiddenAtRestAndAPullDownReloads() {
		ListView waiting = openWaitingList();
		row(waiting, "东环路管线迁移进展");
		assertEquals(0, waiting.getChildAt(0).getHeight());

		server.store.row("approvals", "id", "1").put("title", "东环路管线迁移完成");
		long time = SystemClock.uptimeMillis();
		for (int y = 0; y <= 300; y += 20) {
			waiting.dispatchTouchEvent(MotionEvent.obtain(time, time + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, 10 + y, 0));
		}
		waiting.dispatchTouchEvent(MotionEvent.obtain(time, time + 320, MotionEvent.ACTION_UP, 50, 310, 0));
		waitFor(() -> screenText(waiting).contains("东环路管线迁移完成"));
	}
}
