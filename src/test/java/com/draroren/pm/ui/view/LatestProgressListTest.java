package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class LatestProgressListTest extends ProjectScreenTest {

	@Test
	public void listsTheNewestProgressAndOpensItsPage() {
		LatestProgressListActivity activity = open(LatestProgressListActivity.class);
		waitForText(activity, "市政公用");
		waitForText(activity, "已完成桩基40根");
		clickRow(activity, R.id.latest_progress_list_item_layout_list, 1);
		Intent detail = nextStarted(activity);
		assertEquals(ProjectItemNewDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("http://api.example/index.php?s=/Jmobile/NewProgress/detail/user_id/1/new_progress_id/2/token/t",
				detail.getStringExtra("url"));
	}
}
