package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class SearchDataStatisticsListTest extends ProjectScreenTest {

	@Test
	public void findsExpropriationProjectsByName() {
		SearchDataStatisticsListActivity activity = open(SearchDataStatisticsListActivity.class);
		search(activity, R.id.search_edit, "东环");
		waitForText(activity, "东环路改造工程");
		clickRow(activity, R.id.data_statistics_list_item_layout_list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(ExpropriationDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}
}
