package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.AdapterView;

import com.draroren.pm.R;

import org.junit.Test;

public class GoodNewsReadListTest extends NodeScreenTest {

	@Test
	public void listsTheGoodNewsTheUserHasCommentedOn() {
		// User 2 has commented on node 1 (施工图设计) only.
		signInAs("2");
		GoodNewsReadListActivity activity = openAsSignedIn(GoodNewsReadListActivity.class, "project_id", "", "title", "已读");
		waitForText(activity, "施工图设计");
		assertFalse(screenText(activity.getWindow().getDecorView()).contains("竣工验收"));
		clickRow((AdapterView<?>) activity.findViewById(R.id.good_news_list_item_layout_list), 0);
		Intent detail = nextStarted(activity);
		assertEquals(GoodNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("project_item_id"));
	}
}
