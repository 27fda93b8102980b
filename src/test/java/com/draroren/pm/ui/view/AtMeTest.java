package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;

public class AtMeTest extends NodeScreenTest {

	@Test
	public void listsUnreadItemsAndOpensTheirGoodNews() {
		AtMeActivity activity = open(AtMeActivity.class);
		waitForText(activity, "竣工验收");
		ListView list = (ListView) activity.findViewById(R.id.at_me_list_layout_list);
		assertEquals(2, rowCount(list));
		clickRow(list, 0); // the newest: 王强 applauded 竣工验收
		Intent detail = nextStarted(activity);
		assertEquals(GoodNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("project_item_id"));
		// Reading the good news marks the item read.
		waitForText(launch(detail), "项目顺利通过竣工验收");
		assertEquals("1", server.store.row("fans", "id", "2").getString("is_read"));
	}
}
