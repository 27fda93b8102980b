package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;

public class MineTaskListTest extends NodeScreenTest {

	@Test
	public void listsMyTasksOfTheFirstProjectAndOpensOne() {
		MineTaskListActivity activity = open(MineTaskListActivity.class);
		waitForText(activity, "延期\n管线迁移"); // the task's state by its name
		ListView list = (ListView) activity.findViewById(R.id.mine_task_list_item_layout_list);
		assertEquals(2, rowCount(list));
		clickRow(list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(MineTaskEditDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("project_id"));
		assertEquals("2", detail.getStringExtra("project_item_id"));
		assertEquals("管线迁移", detail.getStringExtra("title"));
	}
}
