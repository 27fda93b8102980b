package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;

import com.draroren.pm.R;

import org.junit.Test;

public class GoodNewsListTest extends NodeScreenTest {

	@Test
	public void listsTheFirstProjectsGoodNewsAndOpensOne() {
		GoodNewsListActivity activity = open(GoodNewsListActivity.class);
		waitForText(activity, "施工图设计");
		clickRow((AdapterView<?>) activity.findViewById(R.id.good_news_list_item_layout_list), 0);
		Intent detail = nextStarted(activity);
		assertEquals(GoodNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("project_id"));
		assertEquals("1", detail.getStringExtra("project_item_id"));
		assertEquals("施工图设计", detail.getStringExtra("title"));
	}

	@Test
	public void readListOpensForTheSelectedProject() {
		GoodNewsListActivity activity = open(GoodNewsListActivity.class);
		waitForText(activity, "施工图设计");
		activity.findViewById(R.id.right_btn).performClick();
		Intent read = nextStarted(activity);
		assertEquals(GoodNewsReadListActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("1", read.getStringExtra("project_id"));
		assertEquals("东环路改造工程", read.getStringExtra("title"));
	}
}
