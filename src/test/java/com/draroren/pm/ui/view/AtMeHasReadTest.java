package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;

public class AtMeHasReadTest extends NodeScreenTest {

	@Test
	public void listsReadItemsAndOpensTheirGoodNews() {
		server.store.row("fans", "id", "1").put("is_read", "1"); // before read item 3 in the table, but newer
		AtMeHasReadActivity activity = open(AtMeHasReadActivity.class);
		waitForText(activity, "施工图设计");
		ListView list = (ListView) activity.findViewById(R.id.at_me_has_read_list_layout_list);
		assertEquals(2, rowCount(list));
		assertTrue(screenText(list.getChildAt(list.getHeaderViewsCount())).contains("2026-05-21 09:30"));
		clickRow(list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(GoodNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("project_item_id"));
	}
}
