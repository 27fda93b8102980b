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
		clickRow(activity, R.id.latest_progress_list_item_layout_list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(ProjectItemNewDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id")); // progress 3's project: its page goes on with it
		assertEquals("http://api.example/index.php?s=/Jmobile/NewProgress/detail/user_id/1/new_progress_id/3/token/t",
				detail.getStringExtra("url"));
	}
}
