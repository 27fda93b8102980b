package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class MineTaskChangeStatusTest extends NodeScreenTest {

	@Test
	public void sendsThePickedStatusWithARemark() {
		final MineTaskChangeStatusActivity activity = open(MineTaskChangeStatusActivity.class, "project_id", "1",
				"project_item_id", "2", "status_id", "3");
		assertEquals("当前状态：延期", text(activity, R.id.mine_task_change_status_layout_status));
		clickRow((GridView) activity.findViewById(R.id.mine_task_change_status_layout_grid), 1);
		assertEquals("当前状态：正在进行", text(activity, R.id.mine_task_change_status_layout_status));
		((EditText) activity.findViewById(R.id.mine_task_change_status_layout_node_remark)).setText("燃气公司已进场");
		activity.findViewById(R.id.mine_task_change_status_layout_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(2018, shadowOf(activity).getResultCode());
		JSONObject node = server.store.row("nodes", "id", "2");
		assertEquals("2", node.getString("status"));
		assertEquals("燃气公司已进场", node.getString("remark_info"));
	}
}
