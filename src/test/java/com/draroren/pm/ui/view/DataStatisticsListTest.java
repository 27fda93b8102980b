package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class DataStatisticsListTest extends ProjectScreenTest {

	@Test
	public void listsTheProjectsWithExpropriationsAndOpensOne() {
		DataStatisticsListActivity activity = open(DataStatisticsListActivity.class);
		waitForText(activity, "交通设施");
		waitForText(activity, "海河大桥");
		clickRow(activity, R.id.data_statistics_list_item_layout_list, 1);
		Intent detail = nextStarted(activity);
		assertEquals(ExpropriationDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("海河大桥", detail.getStringExtra("title"));
	}
}
