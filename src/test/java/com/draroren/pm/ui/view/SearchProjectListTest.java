package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;

public class SearchProjectListTest extends ProjectScreenTest {

	@Test
	public void findsProjectsByNameAndOpensOne() {
		SearchProjectListActivity activity = open(SearchProjectListActivity.class, "type_id", "1");
		search(activity, R.id.search_edit, "大桥");
		waitForText(activity, "海河大桥");
		clickRow(activity, R.id.good_news_list_item_layout_list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
	}

	@Test
	public void aBlankKeywordSearchesNothing() {
		SearchProjectListActivity activity = open(SearchProjectListActivity.class, "type_id", "1");
		search(activity, R.id.search_edit, "  ");
		waitForAnswers();
		assertTrue(((ListView) activity.findViewById(R.id.good_news_list_item_layout_list)).getAdapter().isEmpty());
	}
}
