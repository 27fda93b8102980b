package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ExceptionListTest extends NodeScreenTest {

	@Test
	public void listsAbnormalNodesByLevelAndOpensOne() {
		ExceptionListActivity activity = open(ExceptionListActivity.class);
		waitForText(activity, "管线迁移");
		final ListView list = (ListView) activity.findViewById(R.id.exception_list_item_layout_list);
		// 管线迁移 is of level 2 (重要): the 非常重要 filter leaves nothing, 重要 brings it back.
		activity.findViewById(R.id.exception_list_layout_very_important_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(list) == 0;
			}
		});
		activity.findViewById(R.id.exception_list_layout_important_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(list) == 1;
			}
		});
		clickRow(list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(ExceptionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("project_id"));
		assertEquals("2", detail.getStringExtra("project_item_id"));
		assertEquals("管线迁移", detail.getStringExtra("title"));
	}
}
